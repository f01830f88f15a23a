/*
 * Holds two layout resource IDs as mutable static ints.
 */
package app.shortcut.res;

public abstract class LayoutRes {
    public static int activity_shortcut_folder = 2131492906;
    public static int fragment_shortcut_folder = 2131493206;
}
