/*
 * Two public, non-final static ints named after the normal menu and the picker menu.
 */
package com.oplus.filemanager.category.albumset;

public abstract class AlbumSetMenus {
    public static int album_set_menu = 2131623938;
    public static int picker_album_set_menu = 2131623980;
}
