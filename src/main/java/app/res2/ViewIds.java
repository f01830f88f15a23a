/*
 * Holds integer ids as public static non-final fields. Because none is final, each reference is
 * read at run time rather than inlined as a constant, and any code can reassign it.
 */
package app.res2;

public abstract class ViewIds {

    public static int action_setting = 2131296358;
    public static int action_sort = 2131296359;
    public static int navigation_tool = 2131297222;
    /**
     * Declaration order carries no meaning: navigation_sort follows navigation_tool although its
     * value is smaller.
     */
    public static int navigation_sort = 2131297220;
    public static int modify_time = 2131297153;
    public static int taken_time = 2131297767;
    public static int sort_by_name = 2131297688;
    public static int common_permission_empty = 2131296597;

    public static int fastScroller = 2131296806;
    public static int main_frame = 2131297099;
    public static int actionbar_edit = 2131296369;
    public static int actionbar_preview = 2131296371;
    public static int actionbar_search = 2131296374;
    public static int actionbar_scan_mode = 2131296373;
    public static int coordinator_layout = 2131296619;
    public static int recycler_view = 2131297499;
    public static int footer_view = 2131296868;
    public static int footer_layout = 2131296867;
    public static int viewAnchor = 2131297912;

}
