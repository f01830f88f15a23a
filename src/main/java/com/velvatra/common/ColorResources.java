/*
 * Holds a flat table of public static int fields, each named after a color or UI element and set
 * to a fixed number, plus two fields copied from R.drawable. No methods read or write them here;
 * callers read them through the class name. All are set once in declaration order when the class
 * initializes, and any code may later reassign them.
 */
package com.velvatra.common;

/**
 * Abstract with only static members, so it is never instantiated directly and works purely as a
 * namespace for these values.
 */
public abstract class ColorResources {
    /**
     * These fields are not final, so they are not compile-time constants: callers read the current
     * value at run time instead of having it inlined, and the fields cannot serve as switch case
     * labels. Reassigning one changes what every later reader sees.
     */
    public static int anima_view_background = 2131099804;
    public static int bg_file_picker_bottom = 2131099817;
    public static int bg_max_ad_flag = 2131099818;
    public static int bg_max_container_bg = 2131099819;
    public static int black = 2131099822;
    public static int black_10_percent = 2131099823;
    public static int black_15_percent = 2131099824;
    public static int black_30_percent = 2131099826;
    public static int black_40_percent = 2131099828;
    public static int black_4_percent = 2131099829;
    public static int black_50_percent = 2131099830;
    public static int black_55_percent = 2131099831;
    public static int black_5_percent = 2131099832;
    public static int black_85_percent = 2131099833;
    public static int black_8_percent = 2131099834;
    public static int black_font = 2131099835;
    public static int black_has_night = 2131099836;
    /**
     * The literal fields are listed in name order, and their values rise along with the names,
     * from this block through view_type_background.
     */
    public static int color_fast_scroll_icon_path_1 = 2131099891;
    public static int color_fast_scroll_icon_path_2 = 2131099892;
    public static int color_fast_scroll_icon_path_3 = 2131099893;
    public static int color_navigation_item_normal_color = 2131099895;
    public static int color_text_ripple_bg_color = 2131099899;
    public static int color_transparent = 2131099901;
    public static int color_white = 2131099902;
    public static int color_white_pressed = 2131099904;
    /**
     * The mixed-case name is kept as it stands; callers must spell it exactly this way.
     */
    public static int couiTabIndicatorDisableColor = 2131100925;
    public static int coui_color_background_with_card = 2131101291;
    public static int darker_gray = 2131101975;
    public static int dialog_black_85_percent = 2131102014;
    public static int drag_shadow_dot_edge_color = 2131102024;
    public static int drag_shadow_dot_inner_color = 2131102025;
    public static int drag_shadow_item_animation_mark = 2131102026;
    public static int drag_shadow_item_bottom_color = 2131102027;
    public static int drag_shadow_item_foreground = 2131102028;
    public static int drag_shadow_item_middle_color = 2131102029;
    public static int drag_shadow_item_shadow_color = 2131102030;
    public static int drag_shadow_item_single_background = 2131102031;
    public static int drag_shadow_item_single_shadow_color = 2131102032;
    public static int drag_shadow_item_stride_color = 2131102033;
    public static int drag_shadow_item_whole_shadow_color = 2131102034;
    public static int drag_shadow_layout_background_color = 2131102035;
    public static int error_img_background = 2131102039;
    public static int grid_item_bg_line_color = 2131102068;
    public static int highlight_color = 2131102069;
    public static int hover_color = 2131102072;
    public static int hover_color_dark_mode = 2131102073;
    public static int label_chip_unchecked_text_color = 2131102079;
    public static int list_selector_color_pressed = 2131102080;
    public static int main_category_app_background = 2131102517;
    public static int main_category_app_background_pressed = 2131102518;
    public static int night_mode_black_pressed = 2131102753;
    public static int normal_color = 2131102755;
    public static int owork_menu_color = 2131102759;
    public static int path_bar_gradient_color = 2131102763;
    public static int path_bar_gradient_color_alpha_0 = 2131102764;
    public static int path_bar_pop_gradient_color = 2131102767;
    public static int path_bar_pop_gradient_color_alpha_0 = 2131102768;
    public static int permission_btn_bg_color = 2131102771;
    public static int permission_btn_color = 2131102772;
    public static int picker_item_selected_mask = 2131102778;
    public static int preview_file_selected_color = 2131102784;
    public static int recent_folder_group_bg = 2131102803;
    public static int selector_color_mode = 2131102817;
    public static int selector_sort_popup_text_color = 2131102820;
    public static int status_gray = 2131102824;
    public static int subtitle_text_color_black_alpha_50 = 2131102826;
    public static int switch_color_green_99 = 2131102847;
    public static int text_black = 2131102869;
    public static int text_color_black_alpha_60 = 2131102871;
    public static int view_type_background = 2131102888;
    /** Read as menu icons: the ids are the drawables of these names. */
    public static int color_tool_menu_ic_mode_grid = R.drawable.color_tool_menu_ic_mode_grid;
    /**
     * Unlike the literal fields above, this value and the previous one come from R.drawable when
     * this class initializes, so they track whatever that class holds rather than a number fixed
     * here.
     */
    public static int color_tool_menu_ic_mode_list = R.drawable.color_tool_menu_ic_mode_list;
}
