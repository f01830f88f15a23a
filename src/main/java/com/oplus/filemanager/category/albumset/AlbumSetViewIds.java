/*
 * Public, non-final static ints named after views in the album screens. Every reader shares the
 * same mutable fields.
 */
package com.oplus.filemanager.category.albumset;

public abstract class AlbumSetViewIds {
    /**
     * action_setting, recycler_view and several others hold the same numbers as same-named fields
     * in the other ViewIds classes. Each is still a separate field, so reassigning one leaves the
     * others unchanged.
     */
    public static int action_setting = 2131296358;
    public static int actionbar_edit = 2131296369;
    public static int actionbar_preview = 2131296371;
    public static int actionbar_scan_mode = 2131296373;
    public static int actionbar_search = 2131296374;
    public static int album_content = 2131296401;
    public static int album_icon = 2131296402;
    public static int album_name = 2131296403;
    public static int album_num = 2131296404;
    public static int common_permission_empty = 2131296597;
    public static int coordinator_layout = 2131296619;
    public static int divider_line = 2131296734;
    public static int fastScroller = 2131296806;
    public static int file_list_item_icon = 2131296822;
    public static int file_list_item_icon_container = 2131296823;
    public static int main_frame = 2131297099;
    public static int recycler_view = 2131297499;
}
