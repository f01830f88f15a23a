/*
 * Holds tool-tip style resource ids from R.style, including dark variants, for use as defStyleRes
 * or in a themed Context.
 */
package tooltips;

public abstract class ToolTipsStyle {
  public static int COUIToolTips = R.style.COUIToolTips;

  public static int COUIToolTips_Dark = R.style.COUIToolTips_Dark;

  public static int COUIToolTips_DetailFloating = R.style.COUIToolTips_DetailFloating;

  public static int COUIToolTips_DetailFloating_Dark = R.style.COUIToolTips_DetailFloating_Dark;

  public static int COUIToolTips_Icon = R.style.COUIToolTips_Icon;

  public static int COUIToolTips_Image = R.style.COUIToolTips_Image;
}
