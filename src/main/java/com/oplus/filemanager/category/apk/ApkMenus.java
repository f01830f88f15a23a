/*
 * Three public, non-final static ints named after the edit, normal and picker menus.
 */
package com.oplus.filemanager.category.apk;

public abstract class ApkMenus {
    public static int category_apk_edit_menu = 2131623939;
    public static int category_apk_menu = 2131623940;
    public static int picker_category_apk_menu = 2131623981;
}
