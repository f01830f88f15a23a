/*
 * Represents one document or folder listed by a cloud source and maps it onto a DriveFileEntity
 * through convert, which copies the title, url, times, id and parent folder and tags the entity
 * with the given source.
 */
package cloud.prilaria

import app.db.entity.DriveFileEntity
import org.apache.commons.io.FilenameUtils

/**
 * 文档
 *
 * @property folderId 父文件夹
 * @property id 文档id
 * @property title 标题
 * @property type 文档类型
 * @property url 路径
 * @property createTime 创建时间
 * @property lastModifyTime 最后更新时间
 */
data class CloudDocumentItem(
    val folderId: String,
    val id: String,
    val title: String,
    val type: String,
    val url: String,
    val createTime: Int,
    val lastModifyTime: Int,
) {
    /**
     * 索引值用于排序
     */
    val sortIndex = -1

    companion object {

        fun convert(item: CloudDocumentItem, source: String): DriveFileEntity {
            val drive = DriveFileEntity(id = 0)
            drive.name = item.title
            // Both "folder" and "linkfolder" become type folder, but mimeType keeps the original
            // item type so the two can still be told apart; every other type becomes a file.
            if (item.type == "folder" || item.type == "linkfolder") {
                drive.type = "folder"
                drive.mimeType = item.type
            } else {
                drive.type = "file"
                drive.mimeType = item.type
                // For source "kingssoft" the mimeType is replaced by the title's extension, so a
                // title of "report.docx" gives "docx".
                if (source == "kingssoft") {
                    val fileExtension = FilenameUtils.getExtension(item.title)
                    drive.mimeType = fileExtension
                }
            }
            drive.uri = item.url
            drive.createTime = item.createTime
            drive.lastModifyTime = item.lastModifyTime
            drive.fileId = item.id
            // sortIndex is fixed at -1 for every item, so size always receives -1 here.
            drive.size = item.sortIndex
            drive.parentId = item.folderId
            drive.source = source

            return drive
        }
    }
}
