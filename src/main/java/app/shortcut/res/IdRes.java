/*
 * Maps view and menu-item names to integer resource IDs. The fields are static and not final, so
 * they are not compile-time constants: they can be reassigned at run time and cannot serve as
 * switch case labels.
 */
package app.shortcut.res;

public abstract class IdRes {
    public static int action_add = 2131296322;
    public static int action_setting = 2131296358;
    public static int actionbar_edit = 2131296369;
    public static int actionbar_preview = 2131296371;
    public static int actionbar_scan_mode = 2131296373;
    public static int actionbar_search = 2131296374;
    public static int add_folder_fab = 2131296398;
    public static int common_permission_empty = 2131296597;
    public static int content = 2131296611;
    public static int coordinator_layout = 2131296619;
    public static int coordinator_layout_label_file = 2131296620;
    public static int fastScroller = 2131296806;
    public static int navigation_sort = 2131297220;
    public static int navigation_tool = 2131297222;
    public static int recycler_view = 2131297499;
}
