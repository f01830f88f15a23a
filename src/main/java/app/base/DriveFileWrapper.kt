/*
 * Adds cloud-document fields (source, title, url, type, id) to the file bean. It counts one more
 * localType value as a folder, and it identifies entries by these strings instead of the base
 * metadata.
 */
package app.base

import java.util.Objects

/**
 * 各云文档参数
 *
 */
open class DriveFileWrapper : BaseFileBean() {
    // 文件来源,目前支持腾讯和金山
    var source: String = ""
    var title: String = ""

    // 文件链接
    var url: String = ""

    // 文件类型, 例如doc
    var type: String = ""

    // 文件ID
    var id: String = ""

    /**
     * Beyond the base value 2, localType 1895825419 also counts as a folder.
     */
    override fun isFolder(): Boolean {
        return super.isFolder() ||
                (localType == 1895825419)
    }

    fun isKingssoft(): Boolean {
        return Objects.equals(source, "kingssoft")
    }

    fun isTencent(): Boolean {
        return Objects.equals(source, "tencent")
    }

    /**
     * This is true for any source other than "tencent", and for "tencent" only when type is doc,
     * slide, sheet or pdf.
     */
    fun isNotTencentDoc(): Boolean {
        return source != "tencent" || type == "doc" || type == "slide" || type == "sheet" || type == "pdf"
    }

    /**
     * Base fields such as path and size are ignored, and hashCode hashes the same five strings.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (javaClass != o?.javaClass) return false
        val that = o as DriveFileWrapper
        if (id != that.id) return false
        if (source != that.source) return false
        if (title != that.title) return false
        if (type != that.type) return false
        return url == that.url
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + source.hashCode()
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (url?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "DriveFileWrapper(id='$id', source='$source', title='$title', type='$type', url='$url')"
    }

    companion object

}
