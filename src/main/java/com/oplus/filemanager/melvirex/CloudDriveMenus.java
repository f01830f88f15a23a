/*
 * Two adjacent mutable static int handles, 2131623948 and 2131623949, read statically.
 */
package com.oplus.filemanager.melvirex;

public abstract class CloudDriveMenus {

    public static int file_cloud_drive_menu = 2131623948;
    public static int file_cloud_drive_selected_menu = 2131623949;
}
