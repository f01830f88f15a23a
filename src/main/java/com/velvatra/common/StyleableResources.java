/*
 * Pairs attribute arrays with index fields: each int[] lists attribute identifiers, and each field
 * named ArrayName_attribute holds that attribute's position within the array of the same prefix.
 * Indices restart at zero for every array, so a field only means something next to its own array.
 * Every literal array here is in ascending order and the index fields follow that order. Inserting
 * or removing an entry shifts the positions of all later entries, and their fields must be
 * renumbered to match.
 */
package com.velvatra.common;

public abstract class StyleableResources {
  public static int CommonRecyclerViewFastScroller_common_scroller_enable = 0;

  public static int CommonRecyclerViewFastScroller_common_scroller_visible = 1;

  public static int CommonRecyclerViewFastScroller_common_thumb_drawable = 2;

  public static int CommonRecyclerViewFastScroller_common_thumb_height = 3;

  public static int CommonRecyclerViewFastScroller_common_thumb_visibleDuration = 4;

  public static int CommonRecyclerViewFastScroller_common_thumb_width = 5;

  public static int CommonRecyclerViewFastScroller_common_track_drawable = 6;

  public static int CommonRecyclerViewFastScroller_common_track_marginBottom = 7;

  public static int CommonRecyclerViewFastScroller_common_track_marginEnd = 8;

  public static int CommonRecyclerViewFastScroller_common_track_marginStart = 9;

  public static int CommonRecyclerViewFastScroller_common_track_marginTop = 10;

  public static int FileManagerRecyclerView_fastScrollBarEnabled = 0;

  public static int FileManagerRecyclerView_fastScrollBarHorizontalThumbDrawable = 1;

  public static int FileManagerRecyclerView_fastScrollBarHorizontalTrackDrawable = 2;

  public static int FileManagerRecyclerView_fastScrollBarVerticalThumbDrawable = 3;

  public static int FileManagerRecyclerView_fastScrollBarVerticalTrackDrawable = 4;

  public static int FileThumbView_border_color = 0;

  public static int FileThumbView_border_radius = 1;

  public static int FileThumbView_border_size = 2;

  public static int FileThumbView_oplus_thumb_stroke_style = 3;

  public static int HoverAwareLayout_hover_radius = 0;

  public static int PrivacyPolicyContentScrollView_max_height = 0;

  public static int SelectListItemView_state_list_checked = 0;

  public static int SmoothRoundedCornersConstraintLayout_corner_radius = 0;

  public static int SmoothRoundedCornersConstraintLayout_default_background = 1;

  public static int SmoothRoundedCornersConstraintLayout_solid_color = 2;

  public static int mediaframelayout_isLargeLayout = 0;

  public static int mediaframelayout_layout_radius = 1;

  /**
   * Eleven entries, at positions 0 through 10, matching the eleven CommonRecyclerViewFastScroller
   * index fields above; for example, common_track_marginTop, index 10, selects the last value,
   * 2130969004.
   */
  public static int[] CommonRecyclerViewFastScroller = {
      2130968994, 2130968995, 2130968996, 2130968997, 2130968998, 2130968999, 2130969000, 2130969001,
      2130969002, 2130969003, 2130969004
  };

  /**
   * Five entries, matching indices 0 through 4 of the FileManagerRecyclerView fields.
   */
  public static int[] FileManagerRecyclerView = {
      2130969906, 2130969907, 2130969908, 2130969909, 2130969910
  };

  public static int[] FileThumbView = {
      2130968747, 2130968748, 2130968749, 2130970423
  };

  public static int[] HoverAwareLayout = {
      2130970012
  };

  public static int[] PrivacyPolicyContentScrollView = {
      2130970314
  };

  public static int[] SelectListItemView = {
      2130970654
  };

  public static int[] SmoothRoundedCornersConstraintLayout = {
      2130969049, 2130969751, 2130970615
  };

  public static int[] mediaframelayout = {
      2130970082, 2130970210
  };

  /**
   * This array and the two index fields below are copied from another package's R.styleable when
   * this class initializes, so their positions agree with that class rather than with any literal
   * list here.
   */
  public static int[] COUIHorizontalProgressBar = com.oplus.filemanager.R.styleable.COUIHorizontalProgressBar;

  public static int COUIHorizontalProgressBar_couiHorizontalProgressBarBackgroundColor =
      com.oplus.filemanager.R.styleable.COUIHorizontalProgressBar_couiHorizontalProgressBarBackgroundColor;

  public static int COUIHorizontalProgressBar_couiHorizontalProgressBarProgressColor =
      com.oplus.filemanager.R.styleable.COUIHorizontalProgressBar_couiHorizontalProgressBarProgressColor;
}
