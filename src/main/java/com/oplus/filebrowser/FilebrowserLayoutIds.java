/*
 * Holds six int identifiers for file browser screens and list items, one public static field each,
 * read by name elsewhere.
 */
package com.oplus.filebrowser;

public abstract class FilebrowserLayoutIds {
    public static int filebrowser_activity = 2131493179;

    public static int filebrowser_fragment = 2131493180;

    public static int filebrowser_lable_item = 2131493181;

    public static int filebrowser_more_storage_select_item = 2131493182;

    public static int more_storage_fragment = 2131493294;

    public static int picker_filebrowser_fragment = 2131493352;
}
