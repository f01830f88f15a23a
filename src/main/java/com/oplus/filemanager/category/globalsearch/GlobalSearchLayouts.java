/*
 * Public, non-final static ints named after search layouts: the activities and fragments, filter
 * panels, history, result items and permission cards.
 */
package com.oplus.filemanager.category.globalsearch;

public abstract class GlobalSearchLayouts {
    public static int activity_global_search_more = 2131492898;
    public static int appbar_with_search_layout_secondary = 2131492937;
    public static int appbar_with_search_more = 2131492938;
    public static int divider_layout = 2131493151;
    public static int fragment_global_search_more = 2131493196;
    /**
     * The pull_refresh_ footer and header layouts share a prefix with the pull_refresh_ fields in
     * GlobalSearchDimens, but nothing in either class links them.
     */
    public static int pull_refresh_footer_default = 2131493388;
    public static int pull_refresh_header_default = 2131493389;
    public static int search_activity = 2131493412;
    public static int search_container_fragment = 2131493413;
    public static int search_deep_tips_item = 2131493414;
    /**
     * search_file_ layouts cover a category header, drive, label and more items. search_filter_
     * layouts cover the panel, its container, groups, items and titles, each as a separate field.
     */
    public static int search_file_category = 2131493415;
    public static int search_file_drive_item = 2131493416;
    public static int search_file_label_item = 2131493417;
    public static int search_file_more = 2131493418;
    public static int search_filter = 2131493419;
    public static int search_filter_container = 2131493420;
    public static int search_filter_group = 2131493421;
    public static int search_filter_item = 2131493422;
    public static int search_filter_title = 2131493423;
    public static int search_fragment = 2131493424;
    public static int search_history_keyword_item = 2131493425;
    public static int search_histroy = 2131493426;
    public static int search_remote_file_item = 2131493427;
    /**
     * search_thrid_app_file_item and search_thrid_app_file_item_new are two distinct fields, so
     * switching between them means changing the reference.
     */
    public static int search_thrid_app_file_item = 2131493429;
    public static int search_thrid_app_file_item_new = 2131493430;
    /**
     * The two third_app_permission_card fields name a card and its item as separate layouts.
     */
    public static int third_app_permission_card = 2131493458;
    public static int third_app_permission_card_item = 2131493459;
}
