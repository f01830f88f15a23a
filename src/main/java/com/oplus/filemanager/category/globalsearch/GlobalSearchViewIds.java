/*
 * Public, non-final static ints named after views in the search screens, from list items and
 * filter panels to history chips, permission cards and tabs. Every reader shares these mutable
 * fields, so none can be used as a switch case label.
 */
package com.oplus.filemanager.category.globalsearch;

public abstract class GlobalSearchViewIds {
    public static int Guideline = 2131296263;
    /**
     * action_cancel and action_select_all repeat the numbers of their namesakes in ApkViewIds and
     * DocumentViewIds, yet each class keeps its own field.
     */
    public static int action_cancel = 2131296330;
    public static int action_select_all = 2131296356;
    public static int actionbar_search_view = 2131296376;
    public static int appbar_layout = 2131296436;
    public static int arrow = 2131296438;
    public static int bounce_layout = 2131296484;
    /**
     * button_grant, button_ignore and button_layout hold three consecutive but distinct numbers,
     * so each names its own element.
     */
    public static int button_grant = 2131296503;
    public static int button_ignore = 2131296504;
    public static int button_layout = 2131296505;
    public static int card_discription = 2131296515;
    public static int card_parent_layout = 2131296517;
    public static int card_view = 2131296519;
    public static int category_title = 2131296529;
    public static int center_icon = 2131296537;
    /**
     * coordinator_layout, fastScroller and recycler_view carry the same numbers as in the category
     * ViewIds classes.
     */
    public static int coordinator_layout = 2131296619;
    public static int deep_search_tips_title = 2131296687;
    public static int divider_line = 2131296734;
    public static int fastScroller = 2131296806;
    public static int file_count = 2131296810;
    public static int file_list_item_detail = 2131296818;
    /**
     * The three file_list_item_divider_line fields differ only by suffix (none, _1, _2) and hold
     * distinct numbers, so each refers to its own element.
     */
    public static int file_list_item_divider_line = 2131296819;
    public static int file_list_item_divider_line_1 = 2131296820;
    public static int file_list_item_divider_line_2 = 2131296821;
    /**
     * The file_list_item_ group runs from icon to title in name order, with values rising
     * alongside; file_list_item_icon matches AlbumSetViewIds.
     */
    public static int file_list_item_icon = 2131296822;
    public static int file_list_item_pc_name = 2131296824;
    public static int file_list_item_source = 2131296825;
    public static int file_list_item_source_img = 2131296826;
    public static int file_list_item_source_img_layout = 2131296827;
    public static int file_list_item_source_layout = 2131296828;
    public static int file_list_item_source_package = 2131296829;
    public static int file_list_item_time = 2131296830;
    public static int file_list_item_title = 2131296831;
    /**
     * filter_container and filtrate_container are different fields with different numbers, as are
     * filter_expend, filtrate and filtrate_line.
     */
    public static int filter_container = 2131296845;
    public static int filter_expend = 2131296846;
    public static int filtrate = 2131296847;
    public static int filtrate_container = 2131296848;
    public static int filtrate_line = 2131296849;
    public static int fragment_container = 2131296872;
    public static int item_layout = 2131296987;
    public static int jump_mark = 2131297017;
    public static int label_img = 2131297025;
    public static int label_name = 2131297026;
    public static int listview_scrollchoice_checkbox = 2131297067;
    public static int loading_layout = 2131297078;
    public static int more_btn = 2131297161;
    public static int navigation_tool = 2131297222;
    public static int permission_root_layout = 2131297326;
    public static int pin_iv = 2131297338;
    public static int pull_down_refresh_root = 2131297467;
    public static int pull_up_refresh_loading_view = 2131297468;
    public static int recycler_view = 2131297499;
    public static int result = 2131297518;
    public static int result_layout = 2131297520;
    public static int rl_item_title = 2131297533;
    public static int rootScrollView = 2131297540;
    /**
     * root_view, viewPager and view_pager_wrapper match the numbers of same-named fields in
     * ApkViewIds and DocumentViewIds.
     */
    public static int root_view = 2131297545;
    /**
     * The search_filter_ and search_history_ groups below are listed together by prefix, and each
     * field holds its own number.
     */
    public static int search_filer_title = 2131297585;
    public static int search_filter_keyword = 2131297586;
    public static int search_filter_list = 2131297587;
    public static int search_filter_mask = 2131297588;
    public static int search_filter_panel_scroll_view = 2131297589;
    public static int search_filter_root_layout = 2131297590;
    public static int search_history_clear = 2131297592;
    public static int search_history_keyword = 2131297593;
    public static int search_history_list = 2131297594;
    public static int search_history_title = 2131297595;
    public static int search_history_title_layout = 2131297596;
    public static int search_item_root = 2131297597;
    public static int search_label_container = 2131297598;
    public static int tab_layout = 2131297748;
    /**
     * textView2 has a generic name unlike the rest and is referenced by that exact name.
     */
    public static int textView2 = 2131297778;
    public static int toolbar = 2131297811;
    public static int viewPager = 2131297913;
    public static int view_pager_wrapper = 2131297920;
}
