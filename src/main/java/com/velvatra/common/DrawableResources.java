/*
 * Exposes the drawable resource IDs as public static int fields, one per drawable, and each copies
 * the R.drawable member of the same name. Callers read a field here instead of reading R.drawable
 * themselves. The class has no methods and no other state. The fields are not final, so they are
 * not compile-time constants. Javac reads each one at run time instead of copying it into the
 * caller, and code that assigns one of them changes what every later reader sees.
 */
package com.velvatra.common;

/**
 * Declared abstract and has only static members, so it is never created with new; callers write
 * DrawableResources.empty_file and the like. The initializers run in source order when the class
 * is first initialized, and none reads another, so adding, removing or reordering lines changes no
 * other field's value.
 */
public abstract class DrawableResources {
/**
 * This line compiles only while R.drawable.actionbar_add exists. If the drawable is renamed or
 * deleted, this line fails first, so the resource, this field and the callers that name the field
 * must be renamed together.
 */
public static int actionbar_add = R.drawable.actionbar_add;
  public static int arrow_down = R.drawable.arrow_down;
  public static int arrow_up = R.drawable.arrow_up;
  public static int bg_ad_flag = R.drawable.bg_ad_flag;
  public static int bg_card_hover = R.drawable.bg_card_hover;
  public static int bg_max_container = R.drawable.bg_max_container;
  /**
   * Like every field here, the color_* entries are bare ints with no resource-type annotation. The
   * compiler therefore accepts one of them where a string, layout or view ID is expected, and the
   * mismatch only shows when the resource is looked up.
   */
  public static int color_fast_scroll_icon = R.drawable.color_fast_scroll_icon;
  public static int color_menu_add_folder = R.drawable.color_menu_add_folder;
  public static int color_menu_ic_add_normal = R.drawable.color_menu_ic_add_normal;
  public static int color_menu_ic_ok = R.drawable.color_menu_ic_ok;
  public static int color_menu_tab_ic_encryption = R.drawable.color_menu_tab_ic_encryption;
  public static int color_tool_menu_ic_copy = R.drawable.color_tool_menu_ic_copy;
  public static int color_tool_menu_ic_copy_new = R.drawable.color_tool_menu_ic_copy_new;
  public static int color_tool_menu_ic_cut = R.drawable.color_tool_menu_ic_cut;
  public static int color_tool_menu_ic_decompress = R.drawable.color_tool_menu_ic_decompress;
  /**
   * To pick a different icon from code, reassign the field, as in
   * DrawableResources.color_tool_menu_ic_delete = other. Because the field is static, that changes
   * the value for every reader in the process, not just one screen; R.drawable itself is
   * untouched.
   */
  public static int color_tool_menu_ic_delete = R.drawable.color_tool_menu_ic_delete;
  public static int color_tool_menu_ic_detail = R.drawable.color_tool_menu_ic_detail;
  public static int color_tool_menu_ic_edit = R.drawable.color_tool_menu_ic_edit;
  public static int color_tool_menu_ic_label_new = R.drawable.color_tool_menu_ic_label_new;
  public static int color_tool_menu_ic_mode_grid = R.drawable.color_tool_menu_ic_mode_grid;
  public static int color_tool_menu_ic_mode_list = R.drawable.color_tool_menu_ic_mode_list;
  public static int color_tool_menu_ic_more = R.drawable.color_tool_menu_ic_more;
  /**
   * The preview_close and preview_open fields are independent. Assigning one at run time leaves
   * the other as initialized, so code that swaps both icons must assign both.
   */
  public static int color_tool_menu_ic_preview_close = R.drawable.color_tool_menu_ic_preview_close;
  public static int color_tool_menu_ic_preview_open = R.drawable.color_tool_menu_ic_preview_open;
  public static int color_tool_menu_ic_search = R.drawable.color_tool_menu_ic_search;
  public static int color_tool_menu_ic_send = R.drawable.color_tool_menu_ic_send;
  public static int color_tool_menu_ic_upload_cloud = R.drawable.color_tool_menu_ic_upload_cloud;
  public static int color_tool_menu_recycle_bin_detail = R.drawable.color_tool_menu_recycle_bin_detail;
  public static int color_tool_menu_recycle_bin_restore = R.drawable.color_tool_menu_recycle_bin_restore;
  public static int color_vertical_fast_scroll_selector = R.drawable.color_vertical_fast_scroll_selector;
  public static int common_full_screen_scroller = R.drawable.common_full_screen_scroller;
  public static int common_full_scroller_arrow = R.drawable.common_full_scroller_arrow;
  public static int coui_back_arrow = R.drawable.coui_back_arrow;
  public static int dragshadow_layout_background = R.drawable.dragshadow_layout_background;
  public static int drm = R.drawable.drm;
  public static int empty_file = R.drawable.empty_file;
  public static int empty_search = R.drawable.empty_search;
  public static int error_img = R.drawable.error_img;
  public static int external_icon = R.drawable.external_icon;
  public static int fail_result = R.drawable.fail_result;
  public static int file_album_set_card_case = R.drawable.file_album_set_card_case;
  /**
   * The field names in this run match their R.drawable names character for character, as every
   * field in the class does, so a text search for either spelling finds the other.
   */
  public static int file_bbm_icon = R.drawable.file_bbm_icon;
  public static int file_browser_scan_grid_item_bg = R.drawable.file_browser_scan_grid_item_bg;
  public static int file_browser_scan_grid_item_highlight_bg = R.drawable.file_browser_scan_grid_item_highlight_bg;
  public static int file_facebook_icon = R.drawable.file_facebook_icon;
  public static int file_imo_icon = R.drawable.file_imo_icon;
  public static int file_line_icon = R.drawable.file_line_icon;
  public static int file_messager_plus_icon = R.drawable.file_messager_plus_icon;
  public static int file_telegram_icon = R.drawable.file_telegram_icon;
  public static int file_whatsapp_icon = R.drawable.file_whatsapp_icon;
  public static int file_zalo_icon = R.drawable.file_zalo_icon;
  public static int grid_album_set_card_case = R.drawable.grid_album_set_card_case;
  public static int grid_checkbox_select_none_bg = R.drawable.grid_checkbox_select_none_bg;
  public static int ic_arrow_label_new = R.drawable.ic_arrow_label_new;
  public static int ic_close_label = R.drawable.ic_close_label;
  public static int ic_cloud_file = R.drawable.ic_cloud_file;
  public static int ic_cloud_file_flag = R.drawable.ic_cloud_file_flag;
  public static int ic_cshot_btn = R.drawable.ic_cshot_btn;
  public static int ic_dfs_storage_pad = R.drawable.ic_dfs_storage_pad;
  public static int ic_dfs_storage_phone = R.drawable.ic_dfs_storage_phone;
  public static int ic_double_file_overlap = R.drawable.ic_double_file_overlap;
  public static int ic_drm_thumb = R.drawable.ic_drm_thumb;
  public static int ic_fab_add_label = R.drawable.ic_fab_add_label;
  public static int ic_file_ai = R.drawable.ic_file_ai;
  public static int ic_file_apk = R.drawable.ic_file_apk;
  public static int ic_file_audio = R.drawable.ic_file_audio;
  public static int ic_file_calendar_icon = R.drawable.ic_file_calendar_icon;
  /**
   * Code that maps a kind of file to one of these icon IDs cannot use them as switch labels: case
   * DrawableResources.ic_file_compress_zip: is rejected because a non-final field is not a
   * constant expression. Compare with == in an if/else chain, or look the value up in a map filled
   * at run time.
   */
  public static int ic_file_compress_7z = R.drawable.ic_file_compress_7z;
  public static int ic_file_compress_jar = R.drawable.ic_file_compress_jar;
  public static int ic_file_compress_rar = R.drawable.ic_file_compress_rar;
  public static int ic_file_compress_zip = R.drawable.ic_file_compress_zip;
  public static int ic_file_dmg = R.drawable.ic_file_dmg;
  public static int ic_file_doc = R.drawable.ic_file_doc;
  public static int ic_file_dwg = R.drawable.ic_file_dwg;
  public static int ic_file_excl = R.drawable.ic_file_excl;
  public static int ic_file_exe = R.drawable.ic_file_exe;
  public static int ic_file_folder_icon = R.drawable.ic_file_folder_icon;
  public static int ic_file_html_icon = R.drawable.ic_file_html_icon;
  public static int ic_file_image = R.drawable.ic_file_image;
  public static int ic_file_image_def_icon = R.drawable.ic_file_image_def_icon;
  public static int ic_file_js = R.drawable.ic_file_js;
  public static int ic_file_keynote = R.drawable.ic_file_keynote;
  public static int ic_file_label_flag_on_img = R.drawable.ic_file_label_flag_on_img;
  public static int ic_file_label_flag_on_text_new = R.drawable.ic_file_label_flag_on_text_new;
  public static int ic_file_lrc_icon = R.drawable.ic_file_lrc_icon;
  public static int ic_file_markdown = R.drawable.ic_file_markdown;
  public static int ic_file_numbers = R.drawable.ic_file_numbers;
  public static int ic_file_ofd = R.drawable.ic_file_ofd;
  public static int ic_file_other_icon = R.drawable.ic_file_other_icon;
  public static int ic_file_pages = R.drawable.ic_file_pages;
  public static int ic_file_pdf = R.drawable.ic_file_pdf;
  public static int ic_file_photoshop = R.drawable.ic_file_photoshop;
  public static int ic_file_ppt = R.drawable.ic_file_ppt;
  public static int ic_file_sms_icon = R.drawable.ic_file_sms_icon;
  public static int ic_file_theme_icon = R.drawable.ic_file_theme_icon;
  public static int ic_file_torrent_icon = R.drawable.ic_file_torrent_icon;
  public static int ic_file_txt = R.drawable.ic_file_txt;
  public static int ic_file_vcard_icon = R.drawable.ic_file_vcard_icon;
  public static int ic_file_video = R.drawable.ic_file_video;
  public static int ic_file_video_def_icon = R.drawable.ic_file_video_def_icon;
  public static int ic_file_visio = R.drawable.ic_file_visio;
  public static int ic_file_xmind = R.drawable.ic_file_xmind;
  /**
   * ic_calviro sits outside alphabetical order among the ic_* fields. Position has no effect on
   * the value it gets, because each initializer reads only its own R entry.
   */
  public static int ic_calviro = R.drawable.ic_calviro;
  public static int ic_label_list_item_pin_new = R.drawable.ic_label_list_item_pin_new;
  public static int ic_launcher_filemanager = R.drawable.ic_launcher_filemanager;
  public static int ic_main_label_selected = R.drawable.ic_main_label_selected;
  public static int ic_main_label_unselected = R.drawable.ic_main_label_unselected;
  /**
   * ic_double_file_overlap and ic_many_file_overlap are two separate IDs from two separate R
   * entries. Choosing between them is left to callers; nothing in this class picks one.
   */
  public static int ic_many_file_overlap = R.drawable.ic_many_file_overlap;
  public static int ic_menu_delete_new = R.drawable.ic_menu_delete_new;
  public static int ic_menu_download_new = R.drawable.ic_menu_download_new;
  public static int ic_menu_download_remote_mac = R.drawable.ic_menu_download_remote_mac;
  public static int ic_menu_label_pin = R.drawable.ic_menu_label_pin;
  public static int ic_menu_label_rename = R.drawable.ic_menu_label_rename;
  public static int ic_menu_label_unpin = R.drawable.ic_menu_label_unpin;
  public static int ic_menu_rename_new = R.drawable.ic_menu_rename_new;
  public static int ic_order_arrow = R.drawable.ic_order_arrow;
  public static int ic_order_asc = R.drawable.ic_order_asc;
  public static int ic_order_default = R.drawable.ic_order_default;
  public static int ic_order_desc = R.drawable.ic_order_desc;
  public static int ic_otg_icon = R.drawable.ic_otg_icon;
  public static int ic_parent_child_category_apk = R.drawable.ic_parent_child_category_apk;
  public static int ic_parent_child_category_archive = R.drawable.ic_parent_child_category_archive;
  public static int ic_parent_child_category_audio = R.drawable.ic_parent_child_category_audio;
  public static int ic_parent_child_category_doc = R.drawable.ic_parent_child_category_doc;
  public static int ic_parent_child_category_pic = R.drawable.ic_parent_child_category_pic;
  public static int ic_parent_child_category_video = R.drawable.ic_parent_child_category_video;
  public static int ic_remote_device = R.drawable.ic_remote_device;
  public static int ic_remote_device_online_status = R.drawable.ic_remote_device_online_status;
  public static int ic_sd_storage = R.drawable.ic_sd_storage;
  public static int ic_sort_popup_icon_checked = R.drawable.ic_sort_popup_icon_checked;
  public static int ic_sort_popup_icon_uncheck = R.drawable.ic_sort_popup_icon_uncheck;
  public static int ic_storage_pad = R.drawable.ic_storage_pad;
  public static int ic_storage_phone = R.drawable.ic_storage_phone;
  public static int ic_tencent_docs = R.drawable.ic_tencent_docs;
  public static int icon_fast_scroll = R.drawable.icon_fast_scroll;
  public static int icon_phone_suggest_clean = R.drawable.icon_phone_suggest_clean;
  public static int icon_sort_asc = R.drawable.icon_sort_asc;
  public static int icon_sort_desc = R.drawable.icon_sort_desc;
  public static int internal_icon = R.drawable.internal_icon;
  public static int item_video_duration_view_bg = R.drawable.item_video_duration_view_bg;
  public static int item_video_duration_view_bg_for_recent = R.drawable.item_video_duration_view_bg_for_recent;
  public static int line_arrow = R.drawable.line_arrow;
  public static int line_arrow_collapsed = R.drawable.line_arrow_collapsed;
  /**
   * The _anim variants on this and the next lines are distinct drawable IDs from
   * line_arrow_collapsed and line_arrow_expanded. Changing one field of a pair leaves its partner
   * unchanged.
   */
  public static int line_arrow_collapsed_anim = R.drawable.line_arrow_collapsed_anim;
  public static int line_arrow_expanded = R.drawable.line_arrow_expanded;
  public static int line_arrow_expanded_anim = R.drawable.line_arrow_expanded_anim;
  public static int list_dragshadow_layout_background = R.drawable.list_dragshadow_layout_background;
  /**
   * Only six main_category_* entries have a _bg partner here: apk, audio, compress, document,
   * picture and vedio. Bluetooth, download, other, owork, qq, share and wechat have none, so code
   * that pairs an icon with its background cannot assume a matching field exists.
   */
  public static int main_category_apk = R.drawable.main_category_apk;
  public static int main_category_apk_bg = R.drawable.main_category_apk_bg;
  public static int main_category_audio = R.drawable.main_category_audio;
  public static int main_category_audio_bg = R.drawable.main_category_audio_bg;
  public static int main_category_bluetooth = R.drawable.main_category_bluetooth;
  public static int main_category_compress = R.drawable.main_category_compress;
  public static int main_category_compress_bg = R.drawable.main_category_compress_bg;
  public static int main_category_document = R.drawable.main_category_document;
  public static int main_category_document_bg = R.drawable.main_category_document_bg;
  public static int main_category_download = R.drawable.main_category_download;
  public static int main_category_other = R.drawable.main_category_other;
  public static int main_category_owork = R.drawable.main_category_owork;
  public static int main_category_picture = R.drawable.main_category_picture;
  public static int main_category_picture_bg = R.drawable.main_category_picture_bg;
  public static int main_category_qq = R.drawable.main_category_qq;
  public static int main_category_share = R.drawable.main_category_share;
  public static int main_category_vedio = R.drawable.main_category_vedio;
  public static int main_category_vedio_bg = R.drawable.main_category_vedio_bg;
  public static int main_category_wechat = R.drawable.main_category_wechat;
  public static int menu_choice_ok_disabled = R.drawable.menu_choice_ok_disabled;
  public static int menu_choice_ok_normal = R.drawable.menu_choice_ok_normal;
  /**
   * Each path_bar gradient has a separate _pop_night counterpart with its own ID. No code in this
   * class selects between the two, so the caller decides which one to read.
   */
  public static int path_bar_left_gradient = R.drawable.path_bar_left_gradient;
  public static int path_bar_left_gradient_pop_night = R.drawable.path_bar_left_gradient_pop_night;
  public static int path_bar_right_gradient = R.drawable.path_bar_right_gradient;
  public static int path_bar_right_gradient_pop_night = R.drawable.path_bar_right_gradient_pop_night;
  public static int pathbar_middle_img = R.drawable.pathbar_middle_img;
  public static int pc_connect_icon = R.drawable.pc_connect_icon;
  public static int picker_item_preview_item_icon = R.drawable.picker_item_preview_item_icon;
  public static int preview_empty_icon = R.drawable.preview_empty_icon;
  public static int privacy_psd_header_lock = R.drawable.privacy_psd_header_lock;
  public static int privacy_psd_lock = R.drawable.privacy_psd_lock;
  /**
   * privacy_psd_lock and privacy_psd_lock_new both exist and hold different R entries. Replacing
   * one with the other at a call site changes which drawable is shown; it is not a rename.
   */
  public static int privacy_psd_lock_new = R.drawable.privacy_psd_lock_new;
  public static int remote_mac_file = R.drawable.remote_mac_file;
  public static int remote_passwd_edit = R.drawable.remote_passwd_edit;
  public static int select_list_item_background_selector = R.drawable.select_list_item_background_selector;
  public static int selected_drag_file_mask_drawable = R.drawable.selected_drag_file_mask_drawable;
  public static int shortcut_document_blue = R.drawable.shortcut_document_blue;
  public static int shortcut_search = R.drawable.shortcut_search;
  public static int shortcut_search_blue = R.drawable.shortcut_search_blue;
  public static int single_image_dragshadow_layout_background = R.drawable.single_image_dragshadow_layout_background;
  public static int sort_popup_icon_selector = R.drawable.sort_popup_icon_selector;
  public static int success_result = R.drawable.success_result;
  public static int thumbnail_icon = R.drawable.thumbnail_icon;
  public static int thumbnail_load_default_place_holder = R.drawable.thumbnail_load_default_place_holder;
  /**
   * Like the fields above, this last entry is set once when the class is initialized and changes
   * only if some code assigns it. Static fields are shared per loaded class, so any such
   * assignment is seen by every reader in that class loader.
   */
  public static int tool_menu_create_folder = R.drawable.tool_menu_create_folder;
}
