/*
 * Names a file's group by its label, else by the second value from
 * FileExtensionUtils.findCategory; files without a display name get an empty name.
 */
package app.bridera

import com.oplus.filemanager.category.document.utils.FileExtensionUtils
import data.MediaFileWrapper

class ExtensionGroup : FileGroupConverter() {
    override fun getGroupName(item: MediaFileWrapper): String {
        val name = item.displayName
        return when {
            name.isNullOrEmpty() -> ""
            else -> item.label ?: FileExtensionUtils.findCategory(item).second
        }
    }
}
