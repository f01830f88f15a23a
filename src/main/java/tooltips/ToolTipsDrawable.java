/*
 * Holds tool-tip and detail-floating drawable resource ids from R.drawable, including
 * per-direction arrows and backgrounds; ContextCompat.getDrawable or Resources.getDrawable turns
 * an id into a Drawable.
 */
package tooltips;

public abstract class ToolTipsDrawable {
  /**
   * Drawables loaded from the same id share constant state, so call mutate before tinting or
   * changing one of them alone.
   */
  public static int coui_blue_sharp_edges_arrow_up_right =
      R.drawable.coui_blue_sharp_edges_arrow_up_right;

  public static int coui_blue_sharp_middle_arrow_up = R.drawable.coui_blue_sharp_middle_arrow_up;

  public static int coui_detail_floating_arrow_down = R.drawable.coui_detail_floating_arrow_down;

  public static int coui_detail_floating_arrow_up = R.drawable.coui_detail_floating_arrow_up;

  public static int coui_detail_floating_background = R.drawable.coui_detail_floating_background;

  public static int coui_ic_toptips_close = R.drawable.coui_ic_toptips_close;

  public static int coui_tool_tips_arrow_down = R.drawable.coui_tool_tips_arrow_down;

  public static int coui_tool_tips_arrow_left = R.drawable.coui_tool_tips_arrow_left;

  public static int coui_tool_tips_arrow_right = R.drawable.coui_tool_tips_arrow_right;

  /**
   * These arrow ids are fixed resources; the arrow attrs in ToolTipsAttr are the theme-dependent
   * counterpart.
   */
  public static int coui_tool_tips_arrow_up = R.drawable.coui_tool_tips_arrow_up;

  public static int coui_tool_tips_background = R.drawable.coui_tool_tips_background;

  public static int coui_tool_tips_delete_icon = R.drawable.coui_tool_tips_delete_icon;

  public static int coui_tool_tips_icon_style_background =
      R.drawable.coui_tool_tips_icon_style_background;

  public static int coui_white_sharp_edges_arrow_up_right =
      R.drawable.coui_white_sharp_edges_arrow_up_right;

  public static int coui_white_sharp_middle_arrow_up = R.drawable.coui_white_sharp_middle_arrow_up;
}
