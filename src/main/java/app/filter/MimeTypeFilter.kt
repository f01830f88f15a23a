/*
 * Wraps a file label together with its mapped file entries and an optional MIME type filter, and
 * counts how many entries pass that filter.
 */
package app.filter

import app.base.BaseFileBean
import app.db.entity.FileLabelEntity
import app.db.entity.FileLabelMappingEntity
import com.velvatra.common.utils.FileTypeUtils
import data.PathFileWrapper

class MimeTypeFilter (label3: FileLabelEntity, mimeTypes: Array<String>? = null) : BaseFileBean() {
    val label3: FileLabelEntity
    /**
     * Stays null until a caller assigns it, and count treats null as an empty list.
     */
    var items: List<FileLabelMappingEntity>? = null
    var mimeTypes: Array<String>?

    /**
     * 构造函数
     *
     * @param label3    标签
     * @param mimeTypes mime
     */
    init {
        this.label3 = label3
        this.mimeTypes = mimeTypes
    }

    /**
     * 过滤当前选择文件总数
     *
     * @return 符合条件的文件总数
     */
    val count: Int
        get() {
            // A null filter, or one containing the wildcard, counts every entry without checking
            // types, so three items give 3.
            if (mimeTypes == null || mimeTypes!!.contains("*/*")) {
                return if (items == null) 0 else items!!.size
            } else {
                val filteredEntries: ArrayList<FileLabelMappingEntity> = ArrayList()
                if (items != null) {
                    for (item in items!!) {
                        // Each mapping is rebuilt from its stored path and local type so the type
                        // utility can test it.
                        val fileWrapper = PathFileWrapper(
                            item.filePath,
                            item.localType
                        )
                        // Only the entries that the type utility accepts for mimeTypes are kept,
                        // and the result is the number kept.
                        if (FileTypeUtils.matchesSelectedTypes(
                                fileWrapper, mimeTypes, listOf(
                                    "*/*"
                                )
                            )
                        ) {
                            filteredEntries.add(item)
                        }
                    }
                }
                return filteredEntries.toTypedArray().size
            }
        }

    fun getLabelText(): String {
        return label3.labelName
    }
}
