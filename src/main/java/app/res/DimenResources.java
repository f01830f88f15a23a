/*
 * Maps dimension names to integer identifiers through public static fields and nothing else: no
 * methods, no instance state, no calls between members. Fields are listed in name order and their
 * values rise strictly with that order, from 2131165271 at the top to 2131168544 at the bottom, so
 * a name's place in the file also fixes where its value falls. The values leave gaps, so one
 * identifier cannot be reached from another by adding an offset.
 */
package app.res;

/**
 * Abstract and given no constructor, so it is only used through its static fields; every field is
 * a non-final int, so none is a compile-time constant, none can label a switch case, and an
 * assignment anywhere changes the value every later reader sees.
 */
public abstract class DimenResources {

    /**
     * The lowest value in the file; field initializers run top to bottom when the class is first
     * initialized, so every field already holds its listed value before any of them can be read.
     */
    public static int action_file_browser_padding_start = 2131165271;
    /**
     * appbar_listview_padding_top and the six appbar_title_ fields form one run, 2131165355
     * through 2131165361, each one above the last; the next field,
     * bottom_tab_navigation_padding_bottom, jumps to 2131165378.
     */
    public static int appbar_listview_padding_top = 2131165355;
    public static int appbar_title_expanded_height = 2131165356;
    public static int appbar_title_expanded_margin_bottom = 2131165357;
    public static int appbar_title_expanded_margin_end = 2131165358;
    public static int appbar_title_expanded_margin_start = 2131165359;
    public static int appbar_title_expanded_margin_top = 2131165360;
    public static int appbar_title_toolbar_height = 2131165361;
    public static int bottom_tab_navigation_padding_bottom = 2131165378;
    public static int category_super_title_margin_top = 2131165406;
    public static int color_text_ripple_bg_padding_horizontal = 2131165452;
    public static int color_text_ripple_bg_padding_vertical = 2131165453;
    public static int color_text_ripple_bg_radius = 2131165454;
    /**
     * The coui_ fields fall in two runs: the appbar ones at 2131165549 and 2131165571 to
     * 2131165573, and the sidebar ones at 2131166508 to 2131166511, where start and end variants
     * of a margin are adjacent values held in separate fields.
     */
    public static int coui_appbar_margin_top = 2131165549;
    public static int coui_appbar_title_expanded_with_search_height = 2131165571;
    public static int coui_appbar_title_expanded_with_search_margin_bottom = 2131165572;
    public static int coui_appbar_title_expanded_with_search_margin_top = 2131165573;
    public static int coui_sidebar_list_item_icon_end_margin_start = 2131166508;
    public static int coui_sidebar_list_item_icon_start_margin_start = 2131166509;
    public static int coui_sidebar_list_item_widget_end_margin_end = 2131166510;
    public static int coui_sidebar_list_item_widget_start_margin_end = 2131166511;
    /**
     * The default_ values skip inside the prefix, going 2131166837, 2131166838, 2131166841,
     * 2131166844, 2131166847, so no entry here can be derived from the one above it.
     */
    public static int default_height = 2131166837;
    public static int default_large_title_size = 2131166838;
    public static int default_margin_narrow = 2131166841;
    public static int default_status_and_tool_bar_height = 2131166844;
    public static int default_title_below_toolbar_height = 2131166847;
    public static int divider_background_height = 2131167028;
    /**
     * expandable_list_item_size and expandable_list_item_size_width are distinct fields,
     * 2131167074 and 2131167075; neither value is computed from the other.
     */
    public static int expandable_list_item_size = 2131167074;
    public static int expandable_list_item_size_width = 2131167075;
    public static int file_choose_search_container_height = 2131167095;
    public static int file_choose_tab_container_width = 2131167096;
    public static int file_choose_tab_height = 2131167097;
    public static int file_label_card_list_item_height = 2131167116;
    public static int file_label_file_grid_height = 2131167117;
    public static int file_label_file_grid_width = 2131167118;
    /**
     * In this run the trailing digit equals the offset from font_line_space_0, for example
     * 2131167165 + 2 = 2131167167 for font_line_space_2; that match holds only inside these three
     * fields.
     */
    public static int font_line_space_0 = 2131167165;
    public static int font_line_space_1 = 2131167166;
    public static int font_line_space_2 = 2131167167;
    /**
     * The digits in height_360 and width_640 are part of the names only; the fields hold
     * 2131167243 and 2131168542, which bear no arithmetic relation to 360 or 640.
     */
    public static int height_360 = 2131167243;
    public static int holder_view_item_scale = 2131167251;
    public static int line_alpha_range_change_offset = 2131167281;
    public static int line_width_range_count_height = 2131167283;
    public static int list_item_left_padding = 2131167296;
    public static int list_item_right_padding = 2131167298;
    public static int list_to_ex_bottom_padding = 2131167301;
    public static int list_to_ex_top_padding = 2131167302;
    /**
     * From here to main_twopanel_second_size the main_ fields run from 2131167693 to 2131167780
     * with holes, for example 2131167702 is followed by 2131167704 and 2131167723 by 2131167725.
     */
    public static int main_app_Layout_translate_y = 2131167693;
    public static int main_app_layout_expand_height = 2131167694;
    public static int main_card_margin = 2131167695;
    public static int main_category_app_bg_radius = 2131167696;
    public static int main_category_app_item_background_radius = 2131167697;
    public static int main_category_app_item_h_margin = 2131167698;
    public static int main_category_app_item_min_height = 2131167699;
    public static int main_category_app_item_min_width = 2131167700;
    public static int main_category_app_item_text_size = 2131167701;
    public static int main_category_app_parent_padding_left = 2131167702;
    public static int main_category_browser_min_height = 2131167704;
    public static int main_category_browser_single_line_min_height = 2131167705;
    public static int main_category_content_margin = 2131167706;
    public static int main_category_horizontal_padding = 2131167707;
    public static int main_category_item_clicked_radius = 2131167708;
    /**
     * Height and width of the item icon are adjacent but separate values, 2131167709 and
     * 2131167710, so each caller receives exactly the identifier named by the field it reads.
     */
    public static int main_category_item_icon_size_height = 2131167709;
    public static int main_category_item_icon_size_width = 2131167710;
    public static int main_category_item_min_height = 2131167711;
    public static int main_category_item_min_margin_top = 2131167712;
    public static int main_category_item_min_width = 2131167713;
    public static int main_category_item_sub = 2131167714;
    public static int main_category_item_title_size_height = 2131167715;
    public static int main_category_item_title_width = 2131167716;
    public static int main_category_phone_space_clean_max_width = 2131167718;
    public static int main_category_phone_space_desc_max_width = 2131167719;
    public static int main_category_phone_space_min_height = 2131167720;
    public static int main_category_phone_space_padding = 2131167721;
    public static int main_category_phone_space_progress_height = 2131167722;
    public static int main_category_phone_space_progress_radius = 2131167723;
    public static int main_category_source_item_padding_horizontal = 2131167725;
    public static int main_category_source_item_padding_vertical = 2131167726;
    public static int main_category_source_padding_bottom = 2131167727;
    public static int main_category_sub_desc_margin_top = 2131167728;
    public static int main_category_sub_desc_min_height = 2131167729;
    public static int main_category_super_img_padding = 2131167730;
    public static int main_category_super_img_size = 2131167731;
    public static int main_category_title_text_size = 2131167732;
    public static int main_category_type_title_min_height = 2131167733;
    public static int main_category_view_padding_bottom = 2131167734;
    public static int main_category_view_padding_top = 2131167735;
    public static int main_category_viewpager_padding_top = 2131167736;
    public static int main_cloud_disk_storage_min_width = 2131167737;
    public static int main_cloud_disk_storage_width = 2131167738;
    public static int main_larger_title = 2131167746;
    /**
     * The six main_list_ fields are contiguous, 2131167747 through 2131167752, with edit and
     * normal variants of the same margin held as neighbouring values.
     */
    public static int main_list_delete_view_edit_margin_end = 2131167747;
    public static int main_list_delete_view_normal_margin_end = 2131167748;
    public static int main_list_drag_view_edit_margin_start = 2131167749;
    public static int main_list_drag_view_edit_margin_top = 2131167750;
    public static int main_list_drag_view_normal_margin_start = 2131167751;
    public static int main_list_switch_view_normal_margin_end = 2131167752;
    public static int main_menu_sub_text_size = 2131167754;
    public static int main_menu_text_size = 2131167755;
    public static int main_otg_and_sd_storage_width = 2131167759;
    public static int main_other_storage_width = 2131167760;
    public static int main_phone_storage_width = 2131167761;
    public static int main_private_safe_width = 2131167762;
    public static int main_recent_footer_vertical_padding = 2131167763;
    public static int main_recent_header_margin_top = 2131167764;
    public static int main_recent_img_size_height = 2131167765;
    public static int main_recent_img_size_width = 2131167766;
    public static int main_remote_device_width = 2131167767;
    public static int main_storage_height = 2131167768;
    public static int main_storage_min_height = 2131167769;
    public static int main_storage_position_min_height = 2131167770;
    public static int main_supper_app_item_margin = 2131167773;
    public static int main_tab_height = 2131167774;
    public static int main_tool_bar_padding = 2131167779;
    public static int main_twopanel_second_size = 2131167780;
    /**
     * navigation_min_height at 2131168023 is followed by the oplus_doc_sidebar_ run, 2131168051
     * through 2131168056, and the parent_ run, 2131168070 through 2131168072, each contiguous
     * inside itself but not with the others.
     */
    public static int navigation_min_height = 2131168023;
    public static int oplus_doc_sidebar_icon_expanded_margin_start_medium = 2131168051;
    public static int oplus_doc_sidebar_list_item_gap = 2131168052;
    public static int oplus_doc_sidebar_list_item_margin = 2131168053;
    public static int oplus_doc_sidebar_list_item_title_min_width = 2131168054;
    public static int oplus_doc_sidebar_list_item_wrapper_corner_radius = 2131168055;
    public static int oplus_doc_sidebar_list_item_wrapper_padding_horizontal = 2131168056;
    public static int parent_label_item_height = 2131168070;
    public static int parent_max_width = 2131168071;
    public static int parent_min_width = 2131168072;
    /**
     * The three pull_refresh_ values are consecutive, 2131168148 to 2131168150, and end just
     * before the recent_ block begins at 2131168166.
     */
    public static int pull_refresh_head_bottom_padding = 2131168148;
    public static int pull_refresh_head_top_padding = 2131168149;
    public static int pull_refresh_max_drag_distance = 2131168150;
    /**
     * The recent_ block spans 2131168166 to 2131168203 with gaps such as 2131168177 to 2131168181;
     * recnet_file_item_text_pading, at 2131168206, sorts after it only because its name does.
     */
    public static int recent_child_content_title_margin = 2131168166;
    public static int recent_expand_item_margin_top = 2131168167;
    public static int recent_expand_item_text_size = 2131168168;
    public static int recent_file_item_bottm_padding = 2131168169;
    public static int recent_file_item_height = 2131168170;
    public static int recent_file_item_tiltle_min_width = 2131168171;
    public static int recent_file_list_bottom_margin = 2131168172;
    public static int recent_file_list_top_margin = 2131168174;
    public static int recent_folder_name_max_witdh = 2131168176;
    public static int recent_folder_title_height = 2131168177;
    /**
     * recent_group_div_height and recent_group_div_hight are two independent fields, 2131168181
     * and 2131168182; writing one leaves the other unchanged, and each caller gets whichever name
     * it uses.
     */
    public static int recent_group_div_height = 2131168181;
    public static int recent_group_div_hight = 2131168182;
    public static int recent_group_div_line_height = 2131168183;
    public static int recent_group_divider_margin_top = 2131168184;
    public static int recent_icon_size = 2131168185;
    public static int recent_img_list_top_margin = 2131168187;
    public static int recent_list_bottom_tip = 2131168188;
    public static int recent_list_child_title_size = 2131168189;
    public static int recent_list_child_title_ver_padding = 2131168190;
    public static int recent_list_file_icon_height = 2131168191;
    public static int recent_list_img_def_height = 2131168194;
    public static int recent_list_item_expand_height = 2131168195;
    public static int recent_list_show_all_default_height = 2131168196;
    public static int recent_list_title_vertical_padding = 2131168197;
    public static int recent_list_ver_padding = 2131168198;
    public static int recent_multimg_item_width = 2131168199;
    public static int recent_recyclerview_padding_top = 2131168200;
    public static int recent_single_img_height = 2131168201;
    public static int recent_single_img_width = 2131168202;
    public static int recent_title_item_height = 2131168203;
    public static int recnet_file_item_text_pading = 2131168206;
    public static int recyclerview_default_padding_top = 2131168226;
    public static int search_alpha_range_min_count_height = 2131168255;
    public static int search_height_range_min_height = 2131168263;
    /**
     * search_view_height and searchview_height, 2131168272 and 2131168274, are likewise separate
     * fields with different values, with search_width_range_min_count_height between them in both
     * name and value order.
     */
    public static int search_view_height = 2131168272;
    public static int search_width_range_min_count_height = 2131168273;
    public static int searchview_height = 2131168274;
    public static int searchview_top_margin = 2131168275;
    public static int splash_text_size = 2131168337;
    public static int standard_scroll_height = 2131168338;
    public static int storage_space_desc_margin_bottom = 2131168340;
    public static int title_alpha_rang_min_count_height = 2131168463;
    public static int title_margin_top_change_offset = 2131168464;
    public static int todo_toolbar_title_max_width = 2131168466;
    public static int toolbar_margin_top = 2131168491;
    /**
     * The toolbar_title_ run is contiguous from 2131168512 to 2131168522, and each init_ field is
     * four above its final_ counterpart, for example 2131168519 - 2131168515 = 4 for the heights.
     */
    public static int toolbar_title_alpha_range_max_count_height = 2131168512;
    public static int toolbar_title_collapse_margin_top = 2131168513;
    public static int toolbar_title_edit_mode_margin = 2131168514;
    public static int toolbar_title_final_height = 2131168515;
    public static int toolbar_title_final_margin_bottom = 2131168516;
    public static int toolbar_title_final_text_size = 2131168517;
    public static int toolbar_title_in_center_collapse_margin_top = 2131168518;
    public static int toolbar_title_init_height = 2131168519;
    public static int toolbar_title_init_margin_bottom = 2131168520;
    public static int toolbar_title_init_text_size = 2131168521;
    public static int toolbar_title_width_diff = 2131168522;
    public static int width_640 = 2131168542;
    /**
     * The highest value in the file, right after width_640 at 2131168542; 2131168543 is held by no
     * field here.
     */
    public static int with_search_title_margin_range_min_height = 2131168544;
}
