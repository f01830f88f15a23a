package app.res;

/**
 * Theme attributes the flexible-window toolbar reads its background colour from. Taken from R at
 * class initialization, like the other resource holders.
 */
public abstract class ThemeAttrs {
    public static int couiColorBackground = R.attr.couiColorBackground;
    public static int couiColorBackgroundElevatedWithCard = R.attr.couiColorBackgroundElevatedWithCard;
}
