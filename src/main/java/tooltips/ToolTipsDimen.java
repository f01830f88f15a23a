/*
 * Holds tool-tip, top-tip and detail-floating dimension resource ids from R.dimen as non-final
 * static ints. An id becomes a number only when resolved through Resources, which converts its
 * declared unit to pixels using the display metrics. As a result, the same id gives different
 * pixel counts on screens of different density.
 */
package tooltips;

public abstract class ToolTipsDimen {
  /**
   * getDimensionPixelSize rounds and keeps any non-zero value at least 1px, so 0.4px becomes 1px,
   * where getDimensionPixelOffset would give 0.
   */
  public static int couiToolTipsCancelButtonInsects = R.dimen.couiToolTipsCancelButtonInsects;

  public static int coui_tool_tips_delete_background_size =
      R.dimen.coui_tool_tips_delete_background_size;

  public static int coui_tool_tips_delete_icon_padding =
      R.dimen.coui_tool_tips_delete_icon_padding;

  public static int coui_tool_tips_delete_icon_size = R.dimen.coui_tool_tips_delete_icon_size;

  public static int coui_tooltips_bubble_horizontal_padding =
      R.dimen.coui_tooltips_bubble_horizontal_padding;

  /**
   * Each side's padding is a separate resource, so each side is resolved and can be overridden on
   * its own.
   */
  public static int coui_tooltips_default_background_padding_bottom =
      R.dimen.coui_tooltips_default_background_padding_bottom;

  public static int coui_tooltips_default_background_padding_left =
      R.dimen.coui_tooltips_default_background_padding_left;

  public static int coui_tooltips_default_background_padding_right =
      R.dimen.coui_tooltips_default_background_padding_right;

  public static int coui_tooltips_default_background_padding_top =
      R.dimen.coui_tooltips_default_background_padding_top;

  public static int coui_tooltips_floating_background_padding_left =
      R.dimen.coui_tooltips_floating_background_padding_left;

  public static int coui_tooltips_floating_background_padding_right =
      R.dimen.coui_tooltips_floating_background_padding_right;

  public static int coui_tooltips_icon_scroll_margin_top =
      R.dimen.coui_tooltips_icon_scroll_margin_top;

  public static int coui_tooltips_imageview_radius = R.dimen.coui_tooltips_imageview_radius;

  public static int coui_tooltips_indicator_embed_distance =
      R.dimen.coui_tooltips_indicator_embed_distance;

  public static int coui_tooltips_navigation_margin = R.dimen.coui_tooltips_navigation_margin;

  /**
   * getDimension returns float pixels without rounding, so a length of 12.5px stays 12.5.
   */
  public static int coui_tooltips_scroll_fading_length = R.dimen.coui_tooltips_scroll_fading_length;

  public static int coui_tooltips_toolbar_margin = R.dimen.coui_tooltips_toolbar_margin;

  public static int coui_tooltips_vertical_and_horizontal_gap_bottom =
      R.dimen.coui_tooltips_vertical_and_horizontal_gap_bottom;

  public static int coui_tooltips_vertical_and_horizontal_gap_start =
      R.dimen.coui_tooltips_vertical_and_horizontal_gap_start;

  public static int coui_tooltips_vertical_and_horizontal_gap_top =
      R.dimen.coui_tooltips_vertical_and_horizontal_gap_top;

  public static int coui_tooltips_with_edges_scroll_margin_top =
      R.dimen.coui_tooltips_with_edges_scroll_margin_top;

  public static int coui_top_tips_fading_edge_size = R.dimen.coui_top_tips_fading_edge_size;

  /**
   * A speed or interval stored as a dimension is still converted to pixels on lookup, so its value
   * scales with screen density like every other size here.
   */
  public static int coui_top_tips_scroll_speed = R.dimen.coui_top_tips_scroll_speed;

  public static int coui_top_tips_scroll_text_interval =
      R.dimen.coui_top_tips_scroll_text_interval;

  public static int coui_top_tips_scroll_text_start_location =
      R.dimen.coui_top_tips_scroll_text_start_location;

  public static int coui_toptips_view_btn_end_margin =
      R.dimen.coui_toptips_view_btn_end_margin;

  public static int coui_toptips_view_btn_margin = R.dimen.coui_toptips_view_btn_margin;

  public static int coui_toptips_view_btn_margin_right = R.dimen.coui_toptips_view_btn_margin_right;

  public static int coui_toptips_view_btn_text_bottom_margin =
      R.dimen.coui_toptips_view_btn_text_bottom_margin;

  public static int coui_toptips_view_btn_top_margin = R.dimen.coui_toptips_view_btn_top_margin;

  /**
   * A text size read from a dimension is already in pixels, so it must be applied with
   * TypedValue.COMPLEX_UNIT_PX, not as sp, or it is scaled twice.
   */
  public static int coui_toptips_view_default_text_size =
      R.dimen.coui_toptips_view_default_text_size;

  public static int coui_toptips_view_icon_btn_size = R.dimen.coui_toptips_view_icon_btn_size;

  public static int coui_toptips_view_multi_btn_text_bottom_margin =
      R.dimen.coui_toptips_view_multi_btn_text_bottom_margin;

  public static int coui_toptips_view_multi_title_top_margin =
      R.dimen.coui_toptips_view_multi_title_top_margin;

  public static int coui_toptips_view_padding = R.dimen.coui_toptips_view_padding;

  public static int coui_toptips_view_padding_multi_line =
      R.dimen.coui_toptips_view_padding_multi_line;

  /**
   * getDimension keeps fractional pixels, which fits corner radii that are drawn as floats.
   */
  public static int coui_toptips_view_radius = R.dimen.coui_toptips_view_radius;

  public static int coui_toptips_view_single_line_radius =
      R.dimen.coui_toptips_view_single_line_radius;

  public static int coui_toptips_view_title_end_margin =
      R.dimen.coui_toptips_view_title_end_margin;

  public static int coui_toptips_view_title_min_height =
      R.dimen.coui_toptips_view_title_min_height;

  public static int coui_toptips_view_title_start_margin =
      R.dimen.coui_toptips_view_title_start_margin;

  public static int coui_toptips_view_title_top_margin =
      R.dimen.coui_toptips_view_title_top_margin;

  /**
   * The ids from here on lack the coui prefix but are still read from the same R.dimen.
   */
  public static int detail_floating_arrow_overflow = R.dimen.detail_floating_arrow_overflow;

  public static int detail_floating_content_text_size =
      R.dimen.detail_floating_content_text_size;

  public static int detail_floating_min_width = R.dimen.detail_floating_min_width;

  public static int detail_floating_text_margin = R.dimen.detail_floating_text_margin;

  public static int detail_floating_viewport_offset_bottom =
      R.dimen.detail_floating_viewport_offset_bottom;

  public static int tool_tips_content_text_size = R.dimen.tool_tips_content_text_size;

  public static int tool_tips_dismiss_background_corner =
      R.dimen.tool_tips_dismiss_background_corner;

  public static int tool_tips_dismiss_background_height =
      R.dimen.tool_tips_dismiss_background_height;

  public static int tool_tips_dismiss_background_width = R.dimen.tool_tips_dismiss_background_width;

  public static int tool_tips_image_style_max_width = R.dimen.tool_tips_image_style_max_width;

  /**
   * Values are copied from R.dimen when this class initializes. Because the fields are not final,
   * other classes read them at run time instead of having them inlined as constants.
   */
  public static int tool_tips_max_width = R.dimen.tool_tips_max_width;
}
