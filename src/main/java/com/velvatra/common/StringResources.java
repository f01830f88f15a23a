/*
 * Collects string identifiers as public static int fields in two groups: the first holds literal
 * numbers, the second copies fields of R.string when the class initializes. The abstract class
 * declares no methods, so callers can only read a field by name and pass the int on. No field is
 * final, so none is a compile-time constant. A field can't serve as a switch case label, and any
 * code may reassign it, which every later reader then sees.
 */
package com.velvatra.common;

/**
 * Being abstract, the class can't be instantiated; every member is static, so there is nothing to
 * construct.
 */
public abstract class StringResources {
  /**
   * Fields in both groups are listed in alphabetical order of name, and in this group the literal
   * values rise with that order, mostly by one. A few numbers are skipped: collect_count_times is
   * 2131689475 and the next field holds 2131689477. No code here checks that values stay distinct
   * or ordered.
   */
  public static int collect_count_item = 2131689472;

  public static int collect_count_leaf = 2131689473;

  public static int collect_count_piece = 2131689474;

  public static int collect_count_times = 2131689475;

  public static int deep_search_done_toast = 2131689477;

  public static int delete_forever_tip = 2131689478;

  public static int delete_forever_tip_new = 2131689479;

  public static int delete_item_title = 2131689480;

  public static int delete_label_item_title = 2131689481;

  public static int delete_several_docs_confirm_desc = 2131689482;

  public static int delete_several_docs_confirm_title = 2131689483;

  public static int delete_several_file_confirm_msg = 2131689484;

  public static int delete_several_file_confirm_msg_exp = 2131689485;

  public static int delete_some_file_msg = 2131689486;

  public static int delete_some_shortcut_folder_title = 2131689487;

  public static int detail_dialog_status_files = 2131689488;

  public static int detail_dialog_status_folders = 2131689489;

  public static int document_sort_string_x_days_ago = 2131689490;

  public static int download_file_count = 2131689491;

  public static int download_part_failure = 2131689492;

  public static int download_part_success = 2131689493;

  public static int downloaded_file_count = 2131689494;

  public static int drag_send_beyond_count = 2131689495;

  public static int encrypt_failed_hint_mix = 2131689496;

  public static int file_count = 2131689497;

  public static int file_encrypt_dialog_title = 2131689498;

  public static int file_encrypt_failed_toast = 2131689499;

  public static int loaded_file_count = 2131689500;

  public static int mark_selected_items_new = 2131689501;

  public static int memory_is_full_message_delete_more_one = 2131689502;

  public static int move_some_file_confirm_title = 2131689503;

  public static int move_to_recycle_tip = 2131689504;

  public static int move_to_recycle_tip_new = 2131689505;

  public static int preview_selection_all_count = 2131689507;

  public static int preview_selection_apk_count = 2131689508;

  public static int preview_selection_archive_count = 2131689509;

  public static int preview_selection_audio_count = 2131689510;

  public static int preview_selection_doc_count = 2131689511;

  public static int preview_selection_folder_count = 2131689512;

  public static int preview_selection_image_count = 2131689513;

  public static int preview_selection_other_count = 2131689514;

  public static int preview_selection_video_count = 2131689515;

  public static int restore_some_item_title = 2131689517;

  public static int scan_pic_grid_num_des = 2131689518;

  public static int scan_vid_grid_num_des = 2131689519;

  public static int search_result_count = 2131689520;

  public static int security_chip_encrypting_files = 2131689521;

  public static int string_x_days_ago = 2131689522;

  public static int string_x_hours_ago = 2131689523;

  public static int string_x_min_ago = 2131689524;

  public static int text_max_select_file_tips = 2131689525;

  public static int text_x_items = 2131689526;

  public static int tip_recycle_bin_will_be_deleted_after_x_days = 2131689527;

  /** Strings some screens read through this holder; their ids come from R. */
  public static int alert_dialog_no = R.string.alert_dialog_no;
  /**
   * Each field in this group is an int copied from R.string at class initialization, so assigning
   * a new value here leaves R.string untouched. R is resolved in this package, since no import
   * names another R class.
   */
  public static int deep_search_done_no_file_toast = R.string.deep_search_done_no_file_toast;
  public static int delete_label_tips = R.string.delete_label_tips;
  public static int delete_one_label_title = R.string.delete_one_label_title;
  public static int exceed_label_counts = R.string.exceed_label_counts;
  public static int list_view = R.string.list_view;
  public static int menu_file_list_delete = R.string.menu_file_list_delete;
  public static int palace_view = R.string.palace_view;
  public static int remove_one_shortcut_folder_title = R.string.remove_one_shortcut_folder_title;
  public static int remove_one_shortcut_folder_title_tips = R.string.remove_one_shortcut_folder_title_tips;
  public static int remove_one_shortcut_sure = R.string.remove_one_shortcut_sure;
  public static int storage_external = R.string.storage_external;
  public static int storage_otg = R.string.storage_otg;
  public static int string_apk = R.string.string_apk;
  public static int string_audio = R.string.string_audio;
  public static int string_photos = R.string.string_photos;
  public static int string_videos = R.string.string_videos;
  public static int text_recycle_bin = R.string.text_recycle_bin;
}
