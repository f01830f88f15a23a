package style;

/**
 * The plain preference row the privacy page gives its clear-data entry once it is disabled. Taken
 * from R at class initialization, like the other resource holders.
 */
public abstract class StyleIds {
    public static int coui_preference = R.layout.coui_preference;
}
