/*
 * Holds two menu resource IDs as mutable static ints.
 */
package app.shortcut.res;

public abstract class MenuRes {
    public static int picker_shortcut_folder_menu = 2131623992;
    public static int shortcut_folder_menu = 2131624002;
}
