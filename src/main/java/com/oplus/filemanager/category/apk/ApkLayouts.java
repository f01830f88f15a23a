/*
 * Five public static int values named after layouts. They are not final, so they are not constant
 * expressions and cannot be used as switch labels.
 */
package com.oplus.filemanager.category.apk;

public abstract class ApkLayouts {
    public static int apk_activity = 2131492927;
    public static int apk_list_fragment = 2131492928;
    public static int apk_parent_fragment = 2131492929;
    public static int category_apk_footer_view = 2131492954;
    public static int picker_apk_list_fragment = 2131493344;
}
