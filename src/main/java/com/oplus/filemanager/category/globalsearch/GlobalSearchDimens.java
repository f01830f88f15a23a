/*
 * Public static int values named after dimensions in the search screens, covering category text
 * paddings, dialogs, permission cards, pull-to-refresh, filter chips and history chips. They are
 * not final, so one reassignment is seen by every reader, and none can be a switch case label.
 * Their numbers rise in declaration order.
 */
package com.oplus.filemanager.category.globalsearch;

public abstract class GlobalSearchDimens {
    public static int coui_common_category_text_padding_bottom_large_style = 2131165728;
    public static int coui_common_category_text_padding_top_Large_style = 2131165731;
    public static int coui_preference_category_text_height_large = 2131166309;
    /**
     * default_footer_loading_height and default_height hold adjacent but distinct numbers, so each
     * names its own entry.
     */
    public static int default_footer_loading_height = 2131166836;
    public static int default_height = 2131166837;
    /**
     * Nine dialog_ fields follow, named after heights, paddings and margins around a name, a
     * source line and an icon.
     */
    public static int dialog_name_bottom_padding = 2131166928;
    public static int dialog_name_button_padding = 2131166929;
    public static int dialog_name_height = 2131166930;
    public static int dialog_name_top_padding = 2131166931;
    public static int dialog_name_tv_margin_button = 2131166932;
    public static int dialog_name_tv_margin_top = 2131166933;
    public static int dialog_padding_between_icon_text = 2131166934;
    public static int dialog_padding_between_name_and_source = 2131166935;
    public static int dialog_source_height = 2131166946;
    /**
     * image_spanable_left and image_spanable_right form a left/right pair; item_source_tv_height
     * stands on its own.
     */
    public static int image_spanable_left = 2131167253;
    public static int image_spanable_right = 2131167254;
    public static int item_source_tv_height = 2131167264;
    public static int more_button_margin_start_end = 2131167823;
    /**
     * Five permission_card_ fields are named after the card's text margins, text size, button
     * margins and minimum height.
     */
    public static int permission_card_desciption_margin_start_end = 2131168079;
    public static int permission_card_discription_text_size = 2131168080;
    public static int permission_card_ignore_button_margin_end = 2131168081;
    public static int permission_card_mini_height = 2131168082;
    public static int permission_card_open_button_margin_start = 2131168083;
    /**
     * Four pull_refresh_ fields: two separate maximum drag distances (one for pull-down fragments)
     * and the header's bottom and top paddings.
     */
    public static int pull_refresh_down_fragment_max_drag_distance = 2131168147;
    public static int pull_refresh_head_bottom_padding = 2131168148;
    public static int pull_refresh_head_top_padding = 2131168149;
    public static int pull_refresh_max_drag_distance = 2131168150;
    /**
     * The search_filter_ and search_filtrate_ fields are named after filter keyword chips and the
     * filter layout. The search_history_ fields after them are named after history chips. The last
     * two name a tab divider and the search view height.
     */
    public static int search_filter_key_words_height = 2131168256;
    public static int search_filter_key_words_horizontal_spacing = 2131168257;
    public static int search_filter_key_words_min_width = 2131168258;
    public static int search_filter_key_words_vertical_spacing = 2131168259;
    public static int search_filter_layout_radius = 2131168260;
    public static int search_filtrate_view_height = 2131168261;
    public static int search_history_chip_group_horizontal_spacing = 2131168264;
    public static int search_history_chip_group_vertical_spacing = 2131168265;
    public static int search_history_key_words_height = 2131168266;
    public static int search_history_key_words_min_width = 2131168267;
    public static int search_history_key_words_padding_horizontal = 2131168268;
    public static int search_history_key_words_radius = 2131168269;
    public static int search_history_key_words_text_size = 2131168270;
    public static int search_tab_divider = 2131168271;
    public static int search_view_height = 2131168272;
}
