package resources;

/**
 * R.anim ids of the slide transitions the open-file observer plays when it starts another page.
 */
public abstract class AnimIds {
  public static int coui_open_slide_enter = R.anim.coui_open_slide_enter;
  public static int coui_open_slide_exit = R.anim.coui_open_slide_exit;
}
