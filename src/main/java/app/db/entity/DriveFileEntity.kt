/*
 * Describes one file or folder entry as a mutable data class, where type separates the two through
 * the constants below and source holds one of two provider keys.
 */
package app.db.entity

import androidx.room.PrimaryKey

data class DriveFileEntity(
    @PrimaryKey(autoGenerate = true)
    var id: Long,
    var name: String = "",
    var size: Int = 0,
    var uri: String = "",
    var type: String = TYPE_FILE,
    var mimeType: String? = null,
    var createTime: Int = 0,
    var lastModifyTime: Int = 0,
    var lastBrowserTime: Int = 0,
    var fileId: String = "",
    var parentId: String = "",
    var openType: Int = 0,
    var source: String = ""
) {
    /**
     * Only the exact string "folder" counts, so any other type, including an empty one, reads as a
     * file.
     */
    fun isFolder() = type == TYPE_FOLDER

    companion object {
        const val TYPE_FILE = "file"
        const val TYPE_FOLDER = "folder"

        //腾讯文档
        const val SOURCE_TENCENT = "tencent"

        //wps
        const val SOURCE_KINGSSOFT = "kingssoft"
    }
}
