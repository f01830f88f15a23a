package com.oplus.filemanager.room.model

/**
 * One row of shortcut_folder_mapping_recycle: a shortcut folder taken off the side navigation
 * because [deleteFilePath] went to the recycle bin, kept so a restore can bring it back.
 */
data class ShortcutFolderRecycleEntity(
    var id: Long,
    var filePath: String
) {
    var deleteFilePath: String? = null
    var localType: Int = 0
    var mimeType: String = ""
    var temp1: String? = null
    var temp2: String? = null
}
