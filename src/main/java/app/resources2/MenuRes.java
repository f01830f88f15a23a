/*
 * Copies the label setting menu id from R.menu into one field.
 */
package app.resources2;

public abstract class MenuRes {

    public static int menu_lable_setting = R.menu.menu_lable_setting;
}
