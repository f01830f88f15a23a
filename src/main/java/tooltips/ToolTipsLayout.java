/*
 * Holds tool-tip and top-tip layout resource ids from R.layout; each LayoutInflater.inflate call
 * on one of them builds a new view tree.
 */
package tooltips;

public abstract class ToolTipsLayout {
  public static int coui_default_toptips = R.layout.coui_default_toptips;

  public static int coui_tool_tips_icon_style_layout = R.layout.coui_tool_tips_icon_style_layout;

  public static int coui_tool_tips_image_no_edges_style_layout =
      R.layout.coui_tool_tips_image_no_edges_style_layout;

  public static int coui_tool_tips_image_with_edges_style_layout =
      R.layout.coui_tool_tips_image_with_edges_style_layout;

  public static int coui_tool_tips_layout = R.layout.coui_tool_tips_layout;
}
