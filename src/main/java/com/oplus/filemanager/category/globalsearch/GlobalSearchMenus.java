/*
 * Two public, non-final static ints named after the search menu and its edit variant.
 */
package com.oplus.filemanager.category.globalsearch;

public abstract class GlobalSearchMenus {
    public static int global_search_edit_menu = 2131623953;
    public static int global_search_menu = 2131623954;
}
