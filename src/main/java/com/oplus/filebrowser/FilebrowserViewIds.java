/*
 * Holds int identifiers for file browser views, from action bar buttons and the add-folder button
 * to the list, header and fast scroller, one public static field each.
 */
package com.oplus.filebrowser;

/**
 * Being abstract, the class cannot be instantiated directly, and every member is static. The
 * fields are not final, so they are not inlined as compile-time constants: callers read the
 * current value, and any code may reassign it.
 */
public abstract class FilebrowserViewIds {
    public static int action_add = 2131296322;

    public static int action_cancel = 2131296330;

    public static int action_select_all = 2131296356;

    public static int action_setting = 2131296358;

    public static int actionbar_edit = 2131296369;

    public static int actionbar_preview = 2131296371;

    public static int actionbar_scan_mode = 2131296373;

    public static int actionbar_search = 2131296374;

    public static int add_folder_fab = 2131296398;

    public static int common_permission_empty = 2131296597;

    public static int content = 2131296611;

    public static int coordinator_layout = 2131296619;

    public static int fastScroller = 2131296806;

    public static int file_list_item_icon = 2131296822;

    public static int file_list_item_title = 2131296831;

    public static int header_layout = 2131296921;

    public static int icon_layout = 2131296941;

    public static int jump_mark = 2131297017;

    public static int label_view = 2131297033;

    public static int mark_file_list_item_detail = 2131297111;

    public static int navigation_new_folder = 2131297216;

    public static int navigation_sort = 2131297220;

    public static int navigation_tool = 2131297222;

    public static int recycler_view = 2131297499;
}
