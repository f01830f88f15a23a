/*
 * Holds drawable resource ids as static ints. The fields are not final, so they cannot serve as
 * switch case labels and are read at run time instead of being inlined.
 */
package com.oplus.filemanager.category.remotedevice;

/**
 * The compile-time mapping class of each field specified by the resource type "drawable".
 */
public abstract class Drawables {
  public static int ic_next_arraw = 2131231919;
  public static int ic_remote_device_connectable = 2131231945;
  public static int ic_remote_device_offline = 2131231946;
  public static int ic_status_success = 2131231963;
  public static int ic_status_warning = 2131231964;
  public static int recent_folder_icon_grid = 2131232130;
  public static int recent_folder_icon_list = 2131232131;
  public static int remote_file_icon = 2131232135;
  public static int remote_file_icon_detail = 2131232136;
  /**
   * Grid and list variants of the same icon are separate resources with separate ids.
   */
  public static int video_icon_grid = 2131232180;
  public static int video_icon_list = 2131232181;
}
