/*
 * Holds view ids from R.id for finding tool-tip child views with findViewById, which returns null
 * if the inflated layout has no view with that id.
 */
package tooltips;

public abstract class ToolTipsId {
  public static int action = R.id.action;

  public static int close = R.id.close;

  public static int contentTv = R.id.contentTv;

  public static int dismissIv = R.id.dismissIv;

  public static int eav_anim = R.id.eav_anim;

  public static int ignore = R.id.ignore;

  public static int image = R.id.image;

  public static int iv_icon = R.id.iv_icon;

  public static int iv_image = R.id.iv_image;

  public static int scrollView = R.id.scrollView;

  public static int title = R.id.title;

  public static int tv_dismiss = R.id.tv_dismiss;

  public static int tv_title = R.id.tv_title;
}
