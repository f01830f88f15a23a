package theme;

/**
 * The theme attributes that colours (and a corner radius) are read through, and one plain colour,
 * taken from R at class initialization. Attribute values are resolved against a context theme.
 */
public abstract class ColorRes {
    public static int couiColorAzure = R.attr.couiColorAzure;
    public static int couiColorBackground = R.attr.couiColorBackground;
    public static int couiColorBackgroundElevated = R.attr.couiColorBackgroundElevated;
    public static int couiColorBackgroundElevatedWithCard = R.attr.couiColorBackgroundElevatedWithCard;
    public static int couiColorBackgroundWithCard = R.attr.couiColorBackgroundWithCard;
    public static int couiColorBar = R.attr.couiColorBar;
    public static int couiColorBlue = R.attr.couiColorBlue;
    public static int couiColorContainer4 = R.attr.couiColorContainer4;
    public static int couiColorContainer8 = R.attr.couiColorContainer8;
    public static int couiColorContainerTheme = R.attr.couiColorContainerTheme;
    public static int couiColorDisable = R.attr.couiColorDisable;
    public static int couiColorDivider = R.attr.couiColorDivider;
    public static int couiColorGreen = R.attr.couiColorGreen;
    public static int couiColorLabelPrimary = R.attr.couiColorLabelPrimary;
    public static int couiColorLabelQuaternary = R.attr.couiColorLabelQuaternary;
    public static int couiColorLabelSecondary = R.attr.couiColorLabelSecondary;
    public static int couiColorLabelTertiary = R.attr.couiColorLabelTertiary;
    public static int couiColorLabelTheme = R.attr.couiColorLabelTheme;
    public static int couiColorLink = R.attr.couiColorLink;
    public static int couiColorMint = R.attr.couiColorMint;
    public static int couiColorPrimaryNeutral = R.attr.couiColorPrimaryNeutral;
    public static int couiColorYellow = R.attr.couiColorYellow;
    public static int couiRoundCornerM = R.attr.couiRoundCornerM;
    public static int coui_color_background_top_light = R.color.coui_color_background_top_light;
    public static int coui_color_background_with_card = R.color.coui_color_background_with_card;
}
