/*
 * Holds view id resources as static int fields whose names match the resource names exactly. The
 * fields are not final, so Java does not treat them as constant expressions: they cannot be case
 * labels in a switch, and each use reads the field at run time. In the shown list, fields appear
 * in name order and their values rise in that same order. A lookup such as findViewById with one
 * of these values finds only a view declared with the same id in the inflated layout.
 */
package com.oplus.filemanager.category.remotedevice;

/**
 * The compile-time mapping class of each field specified by the resource type "id".
 */
public abstract class Ids {
  public static int account_input_box_container = 2131296317;
  public static int action_setting = 2131296358;
  public static int actionbar_edit = 2131296369;
  public static int actionbar_preview = 2131296371;
  public static int actionbar_scan_mode = 2131296373;
  public static int actionbar_search = 2131296374;
  public static int another_name_view = 2131296429;
  public static int apk_icon = 2131296432;
  public static int appbar_layout = 2131296436;
  public static int bottom_area_layout = 2131296476;
  public static int btn_cancel_download = 2131296488;
  public static int common_permission_empty = 2131296597;
  public static int connect_button = 2131296603;
  public static int connect_status = 2131296604;
  public static int content = 2131296611;
  public static int content_layout = 2131296615;
  public static int coordinator_layout = 2131296619;
  public static int detail_tv = 2131296707;
  public static int device_code = 2131296708;
  public static int device_connect_guide = 2131296709;
  public static int device_icon = 2131296710;
  public static int device_passwd = 2131296711;
  public static int divider_line = 2131296734;
  public static int empty_container = 2131296773;
  /**
   * The camel-case name stands as the resource name; the field name must match it character for
   * character.
   */
  public static int fastScroller = 2131296806;
  public static int file_browser_item_list_root = 2131296809;
  public static int file_duration_tv = 2131296812;
  public static int file_grid_item_icon = 2131296813;
  public static int file_grid_item_icon_container = 2131296814;
  public static int file_grid_item_layout = 2131296815;
  public static int file_list_item_icon = 2131296822;
  public static int file_list_item_icon_container = 2131296823;
  public static int file_list_item_title = 2131296831;
  public static int fragment_container = 2131296872;
  /**
   * Grid and list scroll-choice checkboxes have distinct ids, so code shared by both layouts must
   * pick the id that matches the layout in use.
   */
  public static int gridview_scrollchoice_checkbox = 2131296896;
  public static int guide_center = 2131296907;
  public static int guide_tv = 2131296913;
  public static int item_download_state_img = 2131296970;
  public static int item_file_icon = 2131296975;
  public static int item_file_size_tv = 2131296984;
  public static int item_file_title_tv = 2131296985;
  public static int jump_mark = 2131297017;
  public static int listview_scrollchoice_checkbox = 2131297067;
  public static int main = 2131297091;
  public static int mark_file_list_item_detail = 2131297111;
  public static int multi_file_layout = 2131297191;
  public static int navigation_new_folder = 2131297216;
  public static int navigation_sort = 2131297220;
  public static int navigation_tool = 2131297222;
  public static int path_bar = 2131297318;
  public static int progress_download = 2131297464;
  public static int recycler_multi_file = 2131297498;
  public static int recycler_view = 2131297499;
  public static int refresh_button = 2131297504;
  /**
   * The same name also exists as a layout resource with a different value; the id and the layout
   * are separate resources and are not interchangeable.
   */
  public static int remote_device_connect_guide_layout = 2131297507;
  public static int remote_edit = 2131297511;
  public static int rl_item_title = 2131297533;
  public static int root_layout = 2131297542;
  public static int single_file_icon = 2131297662;
  public static int single_file_layout = 2131297663;
  public static int single_file_size_tv = 2131297664;
  public static int single_file_title_tv = 2131297665;
  public static int sort_entry_view = 2131297693;
  public static int status_des = 2131297729;
  public static int title_tv = 2131297807;
  /**
   * toolbar and toolbar_layout are distinct ids and refer to different views.
   */
  public static int toolbar = 2131297811;
  public static int toolbar_layout = 2131297813;
  public static int tv_download_tips = 2131297846;
  public static int tv_multi_file_count = 2131297858;
  public static int tv_multi_file_size = 2131297859;
  public static int video_type_tv = 2131297911;
}
