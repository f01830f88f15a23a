/*
 * Exposes the tool-tip styleable array and the position of each attribute in it, copied from
 * R.styleable. The array is passed to obtainStyledAttributes, and each int field is an index into
 * the resulting TypedArray, not an attribute id.
 */
package tooltips;

public abstract class ToolTipsStyleable {
  /**
   * Example: on TypedArray a, a.getDrawable(COUIToolTips_couiToolTipsArrowDownDrawable) returns
   * the drawable set by XML or style, or null if neither sets it.
   */
  public static int COUIToolTips_couiToolTipsArrowDownDrawable =
      R.styleable.COUIToolTips_couiToolTipsArrowDownDrawable;

  public static int COUIToolTips_couiToolTipsArrowLeftDrawable =
      R.styleable.COUIToolTips_couiToolTipsArrowLeftDrawable;

  public static int COUIToolTips_couiToolTipsArrowOverflowOffset =
      R.styleable.COUIToolTips_couiToolTipsArrowOverflowOffset;

  public static int COUIToolTips_couiToolTipsArrowRightDrawable =
      R.styleable.COUIToolTips_couiToolTipsArrowRightDrawable;

  public static int COUIToolTips_couiToolTipsArrowUpDrawable =
      R.styleable.COUIToolTips_couiToolTipsArrowUpDrawable;

  public static int COUIToolTips_couiToolTipsBackground =
      R.styleable.COUIToolTips_couiToolTipsBackground;

  public static int COUIToolTips_couiToolTipsBackgroundColor =
      R.styleable.COUIToolTips_couiToolTipsBackgroundColor;

  public static int COUIToolTips_couiToolTipsContainerLayoutGravity =
      R.styleable.COUIToolTips_couiToolTipsContainerLayoutGravity;

  public static int COUIToolTips_couiToolTipsContainerLayoutMarginBottom =
      R.styleable.COUIToolTips_couiToolTipsContainerLayoutMarginBottom;

  public static int COUIToolTips_couiToolTipsContainerLayoutMarginEnd =
      R.styleable.COUIToolTips_couiToolTipsContainerLayoutMarginEnd;

  public static int COUIToolTips_couiToolTipsContainerLayoutMarginStart =
      R.styleable.COUIToolTips_couiToolTipsContainerLayoutMarginStart;

  public static int COUIToolTips_couiToolTipsContainerLayoutMarginTop =
      R.styleable.COUIToolTips_couiToolTipsContainerLayoutMarginTop;

  /**
   * A colour attr may hold a colour state list; getColorStateList reads every state, while
   * getColor gives only the default.
   */
  public static int COUIToolTips_couiToolTipsContentTextColor =
      R.styleable.COUIToolTips_couiToolTipsContentTextColor;

  public static int COUIToolTips_couiToolTipsMinWidth =
      R.styleable.COUIToolTips_couiToolTipsMinWidth;

  public static int COUIToolTips_couiToolTipsPaddingBottom =
      R.styleable.COUIToolTips_couiToolTipsPaddingBottom;

  public static int COUIToolTips_couiToolTipsPaddingEnd =
      R.styleable.COUIToolTips_couiToolTipsPaddingEnd;

  public static int COUIToolTips_couiToolTipsPaddingStart =
      R.styleable.COUIToolTips_couiToolTipsPaddingStart;

  public static int COUIToolTips_couiToolTipsPaddingTop =
      R.styleable.COUIToolTips_couiToolTipsPaddingTop;

  /**
   * Dimension reads need a default, as in getDimensionPixelSize(index, 0), which is returned when
   * nothing sets the attribute.
   */
  public static int COUIToolTips_couiToolTipsViewportOffsetBottom =
      R.styleable.COUIToolTips_couiToolTipsViewportOffsetBottom;

  public static int COUIToolTips_couiToolTipsViewportOffsetEnd =
      R.styleable.COUIToolTips_couiToolTipsViewportOffsetEnd;

  public static int COUIToolTips_couiToolTipsViewportOffsetStart =
      R.styleable.COUIToolTips_couiToolTipsViewportOffsetStart;

  public static int COUIToolTips_couiToolTipsViewportOffsetTop =
      R.styleable.COUIToolTips_couiToolTipsViewportOffsetTop;

  /**
   * The TypedArray built from this array must be recycled after reading. Its values come first
   * from XML attributes, then the XML style, then defStyleAttr, then defStyleRes, then the theme.
   */
  public static int[] COUIToolTips = R.styleable.COUIToolTips;
}
