/*
 * Public, non-final static ints named after views in the document screens. All readers share these
 * mutable fields.
 */
package com.oplus.filemanager.category.document;

public abstract class DocumentViewIds {
    public static int action_cancel = 2131296330;
    public static int action_select_all = 2131296356;
    public static int action_setting = 2131296358;
    public static int actionbar_edit = 2131296369;
    public static int actionbar_preview = 2131296371;
    public static int actionbar_scan_mode = 2131296373;
    public static int actionbar_search = 2131296374;
    public static int common_permission_empty = 2131296597;
    public static int coordinator_layout = 2131296619;
    /**
     * create_file_fab has no namesake in the other ViewIds classes. Fields such as
     * fragment_container_view and root_view hold the same numbers as in ApkViewIds.
     */
    public static int create_file_fab = 2131296668;
    public static int fastScroller = 2131296806;
    public static int fragment_container_view = 2131296873;
    public static int navigation_sort = 2131297220;
    public static int navigation_tool = 2131297222;
    public static int recycler_view = 2131297499;
    public static int root_view = 2131297545;
    public static int viewPager = 2131297913;
    public static int view_pager_wrapper = 2131297920;
}
