/*
 * Collects view identifiers as public static int fields and assigns each one a plain int literal
 * in the static initializer, which runs once when the class is first accessed. The class has no
 * methods, and callers read the fields directly by name.
 */
package app.addfile;

/**
 * Abstract, with a public no-argument constructor, so only a subclass can create an instance, and
 * since every member is static an instance adds nothing.
 */
public  abstract class ViewIds {
    /**
     * None of these fields is final, so every reader sees the value stored last, whether by this
     * initializer or by a later assignment.
     */
    public static int actionbar_search;
    public static int tab_layout;
    public static int viewPager;
    public static int appbar;
    public static int coordinator_layout;
    public static int toolbar;
    public static int select_arraw_up;
    public static int vertical_line;
    public static int select_title_content;
    public static int status_tips;
    public static int save;
    public static int cancel;
    public static int select_body_content;
    public static int button_divider;
    public static int add_file_list_root;
    public static int add_file_recycle_view;
    public static int file_list_item_icon;
    public static int file_list_item_title;
    public static int mark_file_list_item_detail;
    public static int btn_add_file;
    public static int select_root_view;
    public static int actionbar_search_tmp;
    public static int close;
    public static int content_layout;
    public static int dialog_layout;
    public static int listview_scrollchoice_checkbox;
    public static int rl_item_title;
    public static int view_pager_wrapper;

    public ViewIds() {
    }

    static {
        actionbar_search = 2131296374;
        tab_layout = 2131297748;
        viewPager = 2131297913;
        appbar = 2131296435;
        // Same value as MoveViewIds.coordinator_layout, so both names give one identifier.
        coordinator_layout = 2131296619;
        toolbar = 2131297811;
        select_arraw_up = 2131297611;
        vertical_line = 2131297908;
        select_title_content = 2131297621;
        status_tips = 2131297730;
        save = 2131297555;
        cancel = 2131296511;
        select_body_content = 2131297612;
        button_divider = 2131296502;
        add_file_list_root = 2131296395;
        add_file_recycle_view = 2131296396;
        file_list_item_icon = 2131296822;
        file_list_item_title = 2131296831;
        mark_file_list_item_detail = 2131297111;
        btn_add_file = 2131296487;
        select_root_view = 2131297620;
        actionbar_search_tmp = 2131296375;
        close = 2131296578;
        content_layout = 2131296615;
        dialog_layout = 2131296719;
        listview_scrollchoice_checkbox = 2131297067;
        rl_item_title = 2131297533;
        view_pager_wrapper = 2131297920;
    }
}
