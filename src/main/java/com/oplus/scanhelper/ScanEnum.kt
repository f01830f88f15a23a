/*
 * Lists the scan modules. CustomScanManager matches each entry's typeName against the type the
 * service reports, and ScanManager picks a launch intent per entry.
 */
package com.oplus.scanhelper

enum class ScanEnum(
    var priority: Int,
    var typeName: String,
    var justCache: Boolean,
    var thresold: Long,
    var needIcon: Boolean) {
    TRASH_CLEAR( 1, "trash_clear", false, 0, false),
    UNUSED_APP( 2, "unused_app", false, 0, false),
    SYSTEM_OPT( 3,"system_opt", false, 0, false),
    AUTO_OPT(4, "auto_opt", false, 0, false),
    VIRUS_SCAN(5, "virus_scan", false, 0, false),
    DEEP_PHOTO(6, "deep_photo", false, 0, false),
    DEEP_VIDEO(7, "deep_video", false, 0, false),
}
