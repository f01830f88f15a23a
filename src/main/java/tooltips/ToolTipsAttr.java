/*
 * Lists the theme attribute ids for tool tips as non-final static ints copied from R.attr. Each id
 * names a slot whose value comes from the current theme or style, so the same id gives different
 * drawables, colours or sizes under different themes. ToolTipsStyleable holds indexes for all but
 * four of these attributes.
 */
package tooltips;

public abstract class ToolTipsAttr {
  public static int couiToolTipsArrowDownDrawable = R.attr.couiToolTipsArrowDownDrawable;

  public static int couiToolTipsArrowLeftDrawable = R.attr.couiToolTipsArrowLeftDrawable;

  public static int couiToolTipsArrowOverflowOffset = R.attr.couiToolTipsArrowOverflowOffset;

  public static int couiToolTipsArrowRightDrawable = R.attr.couiToolTipsArrowRightDrawable;

  public static int couiToolTipsArrowUpDrawable = R.attr.couiToolTipsArrowUpDrawable;

  public static int couiToolTipsBackground = R.attr.couiToolTipsBackground;

  public static int couiToolTipsBackgroundColor = R.attr.couiToolTipsBackgroundColor;

  public static int couiToolTipsContainerLayoutGravity =
      R.attr.couiToolTipsContainerLayoutGravity;

  public static int couiToolTipsContainerLayoutMarginBottom =
      R.attr.couiToolTipsContainerLayoutMarginBottom;

  public static int couiToolTipsContainerLayoutMarginEnd =
      R.attr.couiToolTipsContainerLayoutMarginEnd;

  public static int couiToolTipsContainerLayoutMarginStart =
      R.attr.couiToolTipsContainerLayoutMarginStart;

  public static int couiToolTipsContainerLayoutMarginTop =
      R.attr.couiToolTipsContainerLayoutMarginTop;

  public static int couiToolTipsContentTextColor = R.attr.couiToolTipsContentTextColor;

  /**
   * couiToolTipsDetailFloatingStyle, couiToolTipsIconStyle, couiToolTipsImageStyle and
   * couiToolTipsStyle have no index in ToolTipsStyleable, so they cannot be read by index from
   * that TypedArray.
   */
  public static int couiToolTipsDetailFloatingStyle = R.attr.couiToolTipsDetailFloatingStyle;

  public static int couiToolTipsIconStyle = R.attr.couiToolTipsIconStyle;

  public static int couiToolTipsImageStyle = R.attr.couiToolTipsImageStyle;

  public static int couiToolTipsMinWidth = R.attr.couiToolTipsMinWidth;

  public static int couiToolTipsPaddingBottom = R.attr.couiToolTipsPaddingBottom;

  public static int couiToolTipsPaddingEnd = R.attr.couiToolTipsPaddingEnd;

  public static int couiToolTipsPaddingStart = R.attr.couiToolTipsPaddingStart;

  public static int couiToolTipsPaddingTop = R.attr.couiToolTipsPaddingTop;

  /**
   * An attr id like this can be passed as defStyleAttr to obtainStyledAttributes, so the theme
   * supplies a whole style instead of single values.
   */
  public static int couiToolTipsStyle = R.attr.couiToolTipsStyle;

  public static int couiToolTipsViewportOffsetBottom = R.attr.couiToolTipsViewportOffsetBottom;

  public static int couiToolTipsViewportOffsetEnd = R.attr.couiToolTipsViewportOffsetEnd;

  public static int couiToolTipsViewportOffsetStart = R.attr.couiToolTipsViewportOffsetStart;

  public static int couiToolTipsViewportOffsetTop = R.attr.couiToolTipsViewportOffsetTop;
}
