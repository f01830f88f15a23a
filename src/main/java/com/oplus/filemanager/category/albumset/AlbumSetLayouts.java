/*
 * Four public static int values named after layouts. Because they are not final, they are not
 * constant expressions and cannot be used as switch case labels.
 */
package com.oplus.filemanager.category.albumset;

public abstract class AlbumSetLayouts {
    public static int album_recycler_item = 2131492923;
    public static int album_set_activity = 2131492924;
    public static int album_set_fragment = 2131492925;
    public static int album_set_grid_item = 2131492926;
}
