/*
 * Holds one drawable resource ID as a mutable static int.
 */
package app.shortcut.res;

public abstract class DrawableRes {
    public static int ic_category_shortcut_folder = 2131231796;
}
