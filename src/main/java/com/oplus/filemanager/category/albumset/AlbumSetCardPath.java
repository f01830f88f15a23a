/*
 * Holds one public static int that is not final, so any code may reassign it.
 */
package com.oplus.filemanager.category.albumset;

public abstract class AlbumSetCardPath {
    public static int album_set_card_case_path = 2131820595;
}
