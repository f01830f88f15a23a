package com.oplus.filemanager.room.model

/**
 * One row of shortcut_folder: a folder pinned to the side navigation. An id of 0 lets the table
 * give the next id on insert.
 */
data class ShortcutFolderEntity(
    var id: Long,
    var name: String,
    var path: String
) {
    var openCount: Int = 0
    var openTime: Long = 0
    var modifyTime: Long = 0
    var temp1: String? = null
    var temp2: String? = null
}
