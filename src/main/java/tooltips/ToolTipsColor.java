/*
 * Holds tool-tip and top-tip colour resource ids from R.color; an id is not a colour value until
 * it is resolved through a Context or Resources.
 */
package tooltips;

public abstract class ToolTipsColor {
  public static int coui_tool_tips_background_color = R.color.coui_tool_tips_background_color;

  public static int coui_tool_tips_delete_icon_bg_color =
      R.color.coui_tool_tips_delete_icon_bg_color;

  public static int coui_tool_tips_delete_icon_color = R.color.coui_tool_tips_delete_icon_color;

  public static int coui_tool_tips_shadow_color = R.color.coui_tool_tips_shadow_color;

  public static int coui_toptips_background = R.color.coui_toptips_background;
}
