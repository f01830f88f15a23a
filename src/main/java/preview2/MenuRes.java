/*
 * Menu resource ids for the two preview "more" menus.
 */
package preview2;

public abstract class MenuRes {
    public static int menu_preview_file_more_apk = R.menu.menu_preview_file_more_apk;
    public static int menu_preview_file_more_common = R.menu.menu_preview_file_more_common;
}
