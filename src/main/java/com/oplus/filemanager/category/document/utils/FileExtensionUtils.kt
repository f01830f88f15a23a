/*
 * Builds, once when the object is first used, an ordered table from category keys to dot-prefixed
 * lowercase extensions, and uses it to tag a file with its category. The init block resolves a
 * FileListHelper and turns each loaded type name into an uppercase key. It then asks the helper to
 * filter each key's extension into that key's list. findCategory later scans the table in
 * insertion order.
 */
package com.oplus.filemanager.category.document.utils

import android.text.TextUtils
import app.base.BaseFileBean
import app.category2.FileListHelper
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileTypeUtils
import com.velvatra.common.utils.LazyResolver
import java.util.Locale
import org.apache.commons.io.FilenameUtils
import org.koin.core.component.inject

/**
 * @ClassName: FileExtensionUtils
 * @Description:文档文件扩展名组件
 */
object FileExtensionUtils {

    /**
     * LinkedHashMap keeps insertion order, which findCategory relies on for the index it returns.
     */
    val extensionsByType: LinkedHashMap<String, ArrayList<String>> = LinkedHashMap()

    init {
        val result = ArrayList<String>()

        val fileListHelper: FileListHelper? = runCatching {
            val helper: FileListHelper by LazyResolver.inject()
            helper
        }.onFailure { error ->
            FileLogger.errorWithTag("Injector", "inject has error:" + error.message)
        }.getOrNull()

        // If injection failed or loadFiles returned null, the list is empty and the table stays
        // empty.
        @Suppress("UNCHECKED_CAST")
        val typesList: ArrayList<String> = (fileListHelper?.loadFiles(MyApplication.context) as ArrayList<String>?) ?: arrayListOf()

        typesList.forEach {
            val extension: String = FilenameUtils.getExtension(it)
            // Example: "report.pdf" gives the key "PDF", while "txt" has no extension and becomes
            // "TXT" as a whole.
            result.add(if (TextUtils.isEmpty(extension)) it.uppercase(Locale.getDefault()) else extension.uppercase(Locale.getDefault()))
        }

        result.forEach {
            // A repeated key reuses its list, so its filtered extensions are appended to it again.
            val list: ArrayList<String> = extensionsByType.getOrPut(it) { arrayListOf() }
            val extensions = arrayListOf(
                ".${it.lowercase(Locale.getDefault())}"
            )
            // The helper is resolved again for each key; if that fails, the key stays in the table
            // with an empty list.
            val typeHelper: FileListHelper? = runCatching {
                val helper: FileListHelper by LazyResolver.inject()
                helper
            }.onFailure { error ->
                FileLogger.errorWithTag("Injector", "inject has error:" + error.message)
            }.getOrNull()
            @Suppress("UNCHECKED_CAST")
            val filtered = (typeHelper?.filterHidden(extensions) as ArrayList<String>?) ?: arrayListOf<String>()
            list.addAll(filtered)
        }
    }


    /**
     * Compares the file's extension, lowercased and prefixed with a dot (for example "PDF" becomes
     * ".pdf"), against each entry's list. On the first hit it sets file.label to the key and
     * returns the entry's position and key.
     */
    @JvmStatic
    fun findCategory(file: BaseFileBean): Pair<Int, String> {
        val fileExtension: String = FileTypeUtils.getFileExtension(file.displayName)?.lowercase(Locale.getDefault()) ?: ""
        val extensionWithDot = ".$fileExtension"
        extensionsByType.entries.forEachIndexed { index, entry ->
            if (entry.value.any { it == extensionWithDot }) {
                file.label = entry.key
                return Pair(index, entry.key)
            }
        }
        // No match returns index 0 with an empty key, the same index as the first entry, and
        // leaves the label unchanged.
        return Pair(0, "")
    }
}
