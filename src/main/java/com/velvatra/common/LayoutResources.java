/*
 * Mirrors the R.layout values as public static int fields, one per layout, each copying the member
 * of the same name when the class is initialized. The fields are not final, so callers read the
 * current value at run time. They cannot be used as switch case labels.
 */
package com.velvatra.common;

/**
 * Abstract with only static members, so it is never instantiated. None of the initializers depends
 * on another, so their order does not matter.
 */
public abstract class LayoutResources {
/**
 * Every value here is a layout resource ID, a different kind from the IdResources fields. The
 * compiler accepts either kind wherever an int is expected, because these are bare ints.
 */
public static int ad_max_large_layout = R.layout.ad_max_large_layout;
  public static int ad_max_layout = R.layout.ad_max_layout;
  public static int ad_max_placeholder = R.layout.ad_max_placeholder;
  public static int appbar_with_divider_layout_secondary = R.layout.appbar_with_divider_layout_secondary;
  public static int appbar_with_pathbar_layout_secondary = R.layout.appbar_with_pathbar_layout_secondary;
  public static int appbar_with_pathbar_sort_layout_secondary = R.layout.appbar_with_pathbar_sort_layout_secondary;
  public static int appbar_with_sort_layout_secondary = R.layout.appbar_with_sort_layout_secondary;
  public static int appbar_with_tab_layout_secondary = R.layout.appbar_with_tab_layout_secondary;
  public static int card_view = R.layout.card_view;
  /**
   * common and temp on the last line are copied under the exact names R.layout uses. Removing
   * either layout makes its line here fail to compile.
   */
  public static int common = R.layout.common;
  public static int common_fastscroller_thumb_track = R.layout.common_fastscroller_thumb_track;
  public static int common_full_screen_scroller_layout = R.layout.common_full_screen_scroller_layout;
  public static int coui_count_edit_bottom_alert_dialog_layout = R.layout.coui_count_edit_bottom_alert_dialog_layout;
  public static int coui_full_page_statement_new = R.layout.coui_full_page_statement_new;
  public static int dragshadow_item_layout = R.layout.dragshadow_item_layout;
  public static int dragshadow_reddot_layout = R.layout.dragshadow_reddot_layout;
  public static int empty_layout = R.layout.empty_layout;
  public static int file_browser_large_list_item = R.layout.file_browser_large_list_item;
  public static int file_browser_recycler_item = R.layout.file_browser_recycler_item;
  public static int file_browser_recycler_search_item = R.layout.file_browser_recycler_search_item;
  public static int file_browser_recycler_search_item_dfm = R.layout.file_browser_recycler_search_item_dfm;
  public static int file_browser_scan_grid_item = R.layout.file_browser_scan_grid_item;
  public static int file_doc_scan_grid_item = R.layout.file_doc_scan_grid_item;
  public static int file_group_title_item = R.layout.file_group_title_item;
  public static int file_scroll_appbar_layout = R.layout.file_scroll_appbar_layout;
  public static int fop_dialog_single_input_name_file = R.layout.fop_dialog_single_input_name_file;
  public static int fragment_with_button_no_msg = R.layout.fragment_with_button_no_msg;
  public static int grid_dragshadow_item_layout = R.layout.grid_dragshadow_item_layout;
  public static int guide_document_ui_layout = R.layout.guide_document_ui_layout;
  public static int image_dragshadow_item_layout = R.layout.image_dragshadow_item_layout;
  public static int item_label = R.layout.item_label;
  public static int item_label_file_deatil = R.layout.item_label_file_deatil;
  public static int item_main_ad = R.layout.item_main_ad;
  public static int item_main_album_set = R.layout.item_main_album_set;
  public static int item_popup_scan = R.layout.item_popup_scan;
  public static int layout_sort_entry = R.layout.layout_sort_entry;
  public static int list_dragshadow_item_layout = R.layout.list_dragshadow_item_layout;
  public static int loading_layout = R.layout.loading_layout;
  public static int normal_scan_grid_item = R.layout.normal_scan_grid_item;
  public static int normal_scan_list_item = R.layout.normal_scan_list_item;
  /**
   * path_bar here is R.layout.path_bar, while IdResources.path_bar is R.id.path_bar. The two
   * fields share a name but hold different resource kinds and different values.
   */
  public static int path_bar = R.layout.path_bar;
  public static int permission_common_view_layout = R.layout.permission_common_view_layout;
  public static int phone_suggest = R.layout.phone_suggest;
  public static int preview_combine_fragment = R.layout.preview_combine_fragment;
  public static int preview_empty_layout = R.layout.preview_empty_layout;
  public static int privacy_content = R.layout.privacy_content;
  public static int recent_file_grid_img_item = R.layout.recent_file_grid_img_item;
  public static int recent_file_list_item = R.layout.recent_file_list_item;
  public static int removable_confirm_dialog_layout = R.layout.removable_confirm_dialog_layout;
  public static int select_dialog_singlechoice = R.layout.select_dialog_singlechoice;
  public static int single_image_dragshadow_item_layout = R.layout.single_image_dragshadow_item_layout;
  public static int sort_popup_item = R.layout.sort_popup_item;
  public static int space_preference_catrgory_layout = R.layout.space_preference_catrgory_layout;
  public static int temp = R.layout.temp;
}
