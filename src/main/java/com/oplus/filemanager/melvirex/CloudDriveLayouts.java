/*
 * Seven mutable static int handles that rise in declaration order but not in name order:
 * cloud_drive_unauthorized_layout gets 2131492966, above both cloud_prilaria entries even though
 * it sorts before them by name.
 */
package com.oplus.filemanager.melvirex;

public abstract class CloudDriveLayouts {

    public static int authorization_layout = 2131492942;
    public static int cloud_prilaria_recycler_grid_item = 2131492964;
    public static int cloud_prilaria_recycler_list_item = 2131492965;
    public static int cloud_drive_unauthorized_layout = 2131492966;
    public static int document_preview_layout = 2131493154;
    public static int file_drive_activity = 2131493172;
    public static int file_drive_fragment = 2131493173;
}
