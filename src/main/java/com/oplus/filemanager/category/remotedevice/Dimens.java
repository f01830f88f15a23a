package com.oplus.filemanager.category.remotedevice;

/**
 * The compile-time mapping class of each field specified by the resource type "dimen".
 */
public abstract class Dimens {
  /**
   * Public and not final, so an assignment anywhere changes the ID that every reader sees.
   */
  public static int dp_16 = 2131167039;
  public static int grid_detail_icon_margin_start = 2131167219;
  public static int grid_detail_padding_when_selected = 2131167220;
  public static int grid_video_icon_height = 2131167239;
  public static int grid_video_icon_width = 2131167240;
  public static int preview_remote_max_height = 2131168135;
  public static int preview_remote_max_width = 2131168136;
}
