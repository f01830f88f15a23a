package app.resources3;

/**
 * The filter text and arrow of a preference category's title row. Taken from R at class
 * initialization, like the other resource holders.
 */
public abstract class e_2 {
    public static int text_in_composition = R.id.text_in_composition;
    public static int icon_in_composition = R.id.icon_in_composition;
}
