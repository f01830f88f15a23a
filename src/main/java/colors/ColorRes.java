/*
 * Exposes the clickable-text colour resource ids, in default, disabled, pressed and selected
 * variants, as non-final static ints copied from R.color.
 */
package colors;

public abstract class ColorRes {
  public static int coui_clickable_text_color = R.color.coui_clickable_text_color;

  public static int coui_clickable_text_color_disabled =
      R.color.coui_clickable_text_color_disabled;

  public static int coui_clickable_text_color_pressed = R.color.coui_clickable_text_color_pressed;

  public static int coui_clickable_text_color_selected =
      R.color.coui_clickable_text_color_selected;
}
