/*
 * Holds layout resource ids as non-final static ints, read at run time where a layout is inflated.
 * A value here names a whole layout file, not a view inside it.
 */
package com.oplus.filemanager.category.remotedevice;

/**
 * The compile-time mapping class of each field specified by the resource type "layout".
 */
public abstract class Layouts {
  public static int activity_download = 2131492896;
  public static int appbar_with_pathbar_sort_layout = 2131492935;
  public static int fragment_download = 2131493195;
  public static int layout_download_file_item = 2131493240;
  public static int layout_download_multi_file = 2131493241;
  public static int layout_download_single_file = 2131493242;
  public static int layout_download_total_title = 2131493243;
  /**
   * Shares its name with a view id, but the two are separate resources with separate values.
   */
  public static int remote_device_connect_guide_layout = 2131493402;
  public static int remote_file_list_activity = 2131493404;
  public static int remote_file_list_fragment = 2131493405;
  public static int remote_grid_item = 2131493406;
  public static int remote_list_item = 2131493407;
}
