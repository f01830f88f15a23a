/*
 * Holds five int identifiers for menus as non-final static fields, so each read sees the current
 * value.
 */
package com.oplus.filebrowser;

public abstract class FilebrowserMenuIds {
    public static int file_browser_menu = 2131623947;

    public static int filebrowser_mark_file_list_option = 2131623951;

    public static int more_storage_menu = 2131623968;

    public static int picker_file_browser_menu = 2131623986;

    public static int picker_open_file_tree_menu = 2131623990;
}
