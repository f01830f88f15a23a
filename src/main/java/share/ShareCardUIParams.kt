package share

import app.base.BaseFileBean

/**
 * What the card on the receiving device shows for a tap-to-share: the title (the file's name, or
 * the first name and how many more follow) and the files' total size in bytes.
 */
data class ShareCardUIParams(val title: String, val fileCount: Int, val totalSize: Long) {
    companion object {
        @JvmStatic
        fun fromFiles(files: List<BaseFileBean>): ShareCardUIParams {
            val first = files.firstOrNull()?.displayName ?: ""
            val title = if (files.size > 1) "$first +${files.size - 1}" else first
            return ShareCardUIParams(title, files.size, files.sumOf { it.size })
        }
    }
}
