/*
 * Mirrors the R.id values as public static int fields, each copying the R.id member of the same
 * name when the class is initialized. Callers read IDs from here, for example IdResources.toolbar,
 * instead of from R.id. The fields are not final, so every use reads the current value at run
 * time. That also keeps them out of switch case labels.
 */
package com.velvatra.common;

/**
 * Abstract with only static members, so it is never instantiated. Its initializers run in source
 * order on first use, and none depends on another.
 */
public abstract class IdResources {
/**
 * To branch on one of these IDs, use if/else with ==. The case label IdResources.action_select_all
 * does not compile, because a non-final static field is not a constant expression.
 */
public static int action_encryption = R.id.action_encryption;
  public static int action_select_all = R.id.action_select_all;
  public static int action_select_cancel = R.id.action_select_cancel;
  public static int actionbar_preview = R.id.actionbar_preview;
  public static int actionbar_scan_mode = R.id.actionbar_scan_mode;
  public static int ad_container_top = R.id.ad_container_top;
  public static int ad_max_advertiser = R.id.ad_max_advertiser;
  public static int ad_max_button = R.id.ad_max_button;
  public static int ad_max_desc = R.id.ad_max_desc;
  public static int ad_max_desc_container = R.id.ad_max_desc_container;
  public static int ad_max_flag = R.id.ad_max_flag;
  public static int ad_max_icon = R.id.ad_max_icon;
  public static int ad_max_media_container = R.id.ad_max_media_container;
  public static int ad_max_title = R.id.ad_max_title;
  public static int ad_options_view = R.id.ad_options_view;
  public static int animate_off = R.id.animate_off;
  public static int animate_on = R.id.animate_on;
  public static int another_name_text = R.id.another_name_text;
  public static int another_name_view = R.id.another_name_view;
  public static int apk_icon = R.id.apk_icon;
  /**
   * appBarLayout here and appbar_layout two lines down are different fields copying different R.id
   * entries. They do not alias each other, so looking up a view by one will not find a view that
   * carries the other.
   */
  public static int appBarLayout = R.id.appBarLayout;
  public static int app_icon_img = R.id.app_icon_img;
  public static int appbar_layout = R.id.appbar_layout;
  public static int btn_confirm = R.id.btn_confirm;
  public static int btn_confirm_big = R.id.btn_confirm_big;
  public static int btn_disagree_big = R.id.btn_disagree_big;
  public static int button = R.id.button;
  public static int card_parent_view = R.id.card_parent_view;
  /**
   * content is this package's R.id.content, resolved without an import to the R class in
   * com.velvatra.common. It is a different ID from android.R.id.content.
   */
  public static int content = R.id.content;
  public static int content_layout = R.id.content_layout;
  public static int coordinator_layout = R.id.coordinator_layout;
  public static int ct_container = R.id.ct_container;
  public static int defaults_off = R.id.defaults_off;
  public static int detail_tv = R.id.detail_tv;
  public static int divider_line = R.id.divider_line;
  public static int dragshadow_item_count = R.id.dragshadow_item_count;
  public static int dragshadow_item_cover = R.id.dragshadow_item_cover;
  public static int dragshadow_item_details = R.id.dragshadow_item_details;
  public static int dragshadow_item_image_one = R.id.dragshadow_item_image_one;
  /**
   * The dragshadow_item_image_* fields are listed alphabetically, so three comes before two. The
   * order has no effect on the values.
   */
  public static int dragshadow_item_image_three = R.id.dragshadow_item_image_three;
  public static int dragshadow_item_image_two = R.id.dragshadow_item_image_two;
  public static int dragshadow_item_parent = R.id.dragshadow_item_parent;
  public static int dragshadow_item_title = R.id.dragshadow_item_title;
  public static int empty_content_layout = R.id.empty_content_layout;
  public static int empty_data_container = R.id.empty_data_container;
  public static int empty_des_tv = R.id.empty_des_tv;
  public static int empty_eav = R.id.empty_eav;
  public static int empty_toolbar_layout = R.id.empty_toolbar_layout;
  public static int empty_view_layout = R.id.empty_view_layout;
  public static int emptybottle = R.id.emptybottle;
  public static int file_browser_item_list_root = R.id.file_browser_item_list_root;
  public static int file_duration_tv = R.id.file_duration_tv;
  public static int file_grid_item_icon = R.id.file_grid_item_icon;
  public static int file_grid_item_icon_container = R.id.file_grid_item_icon_container;
  public static int file_grid_item_layout = R.id.file_grid_item_layout;
  public static int file_list_item_content = R.id.file_list_item_content;
  public static int file_list_item_detail = R.id.file_list_item_detail;
  public static int file_list_item_icon = R.id.file_list_item_icon;
  public static int file_list_item_icon_container = R.id.file_list_item_icon_container;
  public static int file_list_item_title = R.id.file_list_item_title;
  public static int file_size_text = R.id.file_size_text;
  public static int file_time_text = R.id.file_time_text;
  public static int file_type_text = R.id.file_type_text;
  public static int footer_layout = R.id.footer_layout;
  public static int footer_view = R.id.footer_view;
  public static int four = R.id.four;
  public static int full_screen_fast_scroller_background = R.id.full_screen_fast_scroller_background;
  public static int full_screen_fast_scroller_content = R.id.full_screen_fast_scroller_content;
  /**
   * glide_tag_id and glide_fail_tag_id are plain R.id values like the rest. This class stores no
   * tags and does nothing with these IDs besides holding them.
   */
  public static int glide_fail_tag_id = R.id.glide_fail_tag_id;
  public static int glide_tag_id = R.id.glide_tag_id;
  public static int go_documents_ui_tips_tv = R.id.go_documents_ui_tips_tv;
  public static int grid_dragshadow_item_cons = R.id.grid_dragshadow_item_cons;
  public static int gridview_scrollchoice_checkbox = R.id.gridview_scrollchoice_checkbox;
  public static int guide_btn = R.id.guide_btn;
  public static int guide_center = R.id.guide_center;
  public static int guide_des = R.id.guide_des;
  public static int guide_icon = R.id.guide_icon;
  public static int guide_title = R.id.guide_title;
  public static int guide_tv = R.id.guide_tv;
  public static int inputViewDialogFileName = R.id.inputViewDialogFileName;
  public static int input_first = R.id.input_first;
  public static int item_highlighted = R.id.item_highlighted;
  public static int item_layout = R.id.item_layout;
  public static int iv_container = R.id.iv_container;
  public static int iv_icon = R.id.iv_icon;
  public static int jump_mark = R.id.jump_mark;
  public static int label_content = R.id.label_content;
  public static int linear_button_big = R.id.linear_button_big;
  public static int list_dragshadow_item_cons = R.id.list_dragshadow_item_cons;
  public static int listview_scrollchoice_checkbox = R.id.listview_scrollchoice_checkbox;
  public static int ll_item_title = R.id.ll_item_title;
  public static int loadingView = R.id.loadingView;
  public static int loading_progress_bar = R.id.loading_progress_bar;
  public static int main_title = R.id.main_title;
  public static int mark_dir = R.id.mark_dir;
  public static int mark_file_list_item_detail = R.id.mark_file_list_item_detail;
  public static int navigation_copy = R.id.navigation_copy;
  public static int navigation_cut = R.id.navigation_cut;
  public static int navigation_decompress = R.id.navigation_decompress;
  public static int navigation_delete = R.id.navigation_delete;
  public static int navigation_delete_label = R.id.navigation_delete_label;
  public static int navigation_detail = R.id.navigation_detail;
  public static int navigation_download = R.id.navigation_download;
  /**
   * navigation_openanyfile_edit and navigation_openanyfile_save here hold R.id values.
   * MenuResources declares fields with the same two names that hold R.menu values, so the class
   * name at the call site decides which kind of ID is read.
   */
  public static int navigation_openanyfile_edit = R.id.navigation_openanyfile_edit;
  public static int navigation_openanyfile_save = R.id.navigation_openanyfile_save;
  public static int navigation_label = R.id.navigation_label;
  public static int navigation_label_more = R.id.navigation_label_more;
  public static int navigation_more = R.id.navigation_more;
  public static int navigation_pin = R.id.navigation_pin;
  public static int navigation_rename = R.id.navigation_rename;
  public static int navigation_send = R.id.navigation_send;
  public static int navigation_upload_cloud = R.id.navigation_upload_cloud;
  /**
   * Short names such as none, off, on and four are copied exactly as R.id declares them. Renaming
   * one of these fields breaks every caller that names it, even though the R entry stays the same.
   */
  public static int none = R.id.none;
  public static int normal_list_item_root = R.id.normal_list_item_root;
  public static int off = R.id.off;
  public static int on = R.id.on;
  public static int parentChildLayout = R.id.parentChildLayout;
  public static int path_bar = R.id.path_bar;
  public static int path_bar_left_gradient_img = R.id.path_bar_left_gradient_img;
  public static int path_bar_right_gradient_img = R.id.path_bar_right_gradient_img;
  public static int path_layout = R.id.path_layout;
  public static int path_scroll_view = R.id.path_scroll_view;
  public static int permission_root_layout = R.id.permission_root_layout;
  public static int phone_manager_top_tips = R.id.phone_manager_top_tips;
  /**
   * porgress_tag_id keeps the spelling of its R.id entry. Changing the spelling on only one side
   * stops this line from compiling.
   */
  public static int porgress_tag_id = R.id.porgress_tag_id;
  public static int preview_content_container = R.id.preview_content_container;
  public static int preview_list_container = R.id.preview_list_container;
  public static int privacy_link = R.id.privacy_link;
  public static int privacy_policy_text = R.id.privacy_policy_text;
  public static int radius = R.id.radius;
  public static int recent_file_list_root = R.id.recent_file_list_root;
  public static int rect = R.id.rect;
  /**
   * The four recycle_bin_navigation_* IDs are separate values. Code that reacts to one of them
   * must compare against each field it handles.
   */
  public static int recycle_bin_navigation_delete_all = R.id.recycle_bin_navigation_delete_all;
  public static int recycle_bin_navigation_delete_forever = R.id.recycle_bin_navigation_delete_forever;
  public static int recycle_bin_navigation_details = R.id.recycle_bin_navigation_details;
  public static int recycle_bin_navigation_restore = R.id.recycle_bin_navigation_restore;
  public static int removable_app_icon = R.id.removable_app_icon;
  public static int rl_item_title = R.id.rl_item_title;
  public static int rootScrollView = R.id.rootScrollView;
  public static int root_path = R.id.root_path;
  public static int root_path_mark = R.id.root_path_mark;
  public static int root_view = R.id.root_view;
  public static int scroll_button = R.id.scroll_button;
  public static int scroll_text = R.id.scroll_text;
  public static int search_item_root = R.id.search_item_root;
  public static int sort_entry_anchor = R.id.sort_entry_anchor;
  public static int sort_entry_file_count_text = R.id.sort_entry_file_count_text;
  public static int sort_entry_order_img = R.id.sort_entry_order_img;
  public static int sort_entry_order_text = R.id.sort_entry_order_text;
  public static int sort_entry_view = R.id.sort_entry_view;
  public static int sort_item_img = R.id.sort_item_img;
  public static int sort_item_text = R.id.sort_item_text;
  public static int source_tv = R.id.source_tv;
  public static int star_rating_view = R.id.star_rating_view;
  public static int tab_divider_line = R.id.tab_divider_line;
  public static int tab_layout = R.id.tab_layout;
  public static int textDsc = R.id.textDsc;
  public static int textView = R.id.textView;
  public static int thumbView = R.id.thumbView;
  public static int title_tv = R.id.title_tv;
  public static int toolbar = R.id.toolbar;
  public static int toolbar_animation_id = R.id.toolbar_animation_id;
  public static int top_back_icon = R.id.top_back_icon;
  public static int trackView = R.id.trackView;
  public static int tv_desc = R.id.tv_desc;
  public static int tv_group_title = R.id.tv_group_title;
  public static int tv_title = R.id.tv_title;
  public static int txt_exit = R.id.txt_exit;
  public static int txt_statement = R.id.txt_statement;
  public static int txt_statement_detail_link = R.id.txt_statement_detail_link;
  public static int v_divider = R.id.v_divider;
  public static int v_top_bg = R.id.v_top_bg;
  /**
   * To add an ID, first declare the resource, then add a line here that copies R.id under the same
   * name, as every field in this class does.
   */
  public static int view_stub_phone_suggestion = R.id.view_stub_phone_suggestion;
}
