/*
 * Sorts file lists into type groups and builds the document-format filter data for the document
 * category and search. classifyFile splits a list by localType into eight buckets. Both sort
 * methods use it after a first sort to rebuild the caller's list group by group, and one of them
 * puts a header bean before each group. documentExtensions feeds the suffix check, the lazy
 * MediaStore count selection and the filter-extension helpers. buildFilterItems and
 * getArrayExtByFilterExtension tie numeric filter item IDs to extension groups. The only shared
 * state is that array and the cached selection string.
 */
package com.oplus.filemanager.category.document.docformat

import android.provider.MediaStore
import android.text.TextUtils
import com.velvatra.common.AppContext
import app.base.BaseFileBean
import app.compat2.MediaStoreQuery
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.sort.FileSorter
import com.velvatra.common.utils.DeviceUtils
import com.velvatra.common.utils.Logger
import resources.R
import java.util.ArrayList
import java.util.Collections
import java.util.Locale

object DocFormatEnhancement {
    /**
     * 28 lower-case suffixes, each with a leading dot; order matters because documentCountSqlQuery
     * and getDocFilterExtensions emit the entries in this order.
     */
    private val documentExtensions = arrayOf(
        ".txt",
        ".doc",
        ".docx",
        ".xls",
        ".xlsx",
        ".ppt",
        ".pptx",
        ".pdf",
        ".key",
        ".numbers",
        ".pages",
        ".dwg",
        ".dwt",
        ".dxf",
        ".md",
        ".xmind",
        ".psd",
        ".ai",
        ".vsdx",
        ".vsdm",
        ".vstx",
        ".vstm",
        ".vssx",
        ".vssm",
        ".vsd",
        ".vss",
        ".vst",
        ".vdw"
    )
    private const val TAG = "DocFormatEnhancement"

    /**
     * Adds file to exactly one of the eight lists. The branches are checked top to bottom and the
     * first match wins, so a localType that passes both the audio check and a document check lands
     * in audioFiles. A file that matches no branch goes to otherFiles, so no file is dropped.
     */
    fun <T : BaseFileBean> classifyFile(
        file: T,
        folderFiles: ArrayList<T>,
        imageFiles: ArrayList<T>,
        videoFiles: ArrayList<T>,
        audioFiles: ArrayList<T>,
        docFiles: ArrayList<T>,
        appFiles: ArrayList<T>,
        compressFiles: ArrayList<T>,
        otherFiles: ArrayList<T>
    ) {
        when {
            file.localType == 2 -> {
                folderFiles.add(file)
            }
            file.localType == 4 -> {
                imageFiles.add(file)
            }
            file.localType == 16 -> {
                videoFiles.add(file)
            }
            FileTypeHelper.isAudio(file.localType) -> {
                audioFiles.add(file)
            }
            FileTypeHelper.isDocumentType(file.localType) || FileTypeHelper.isOtherDocumentType(
                file.localType
            ) -> {
                docFiles.add(file)
            }
            file.localType == 64 -> {
                appFiles.add(file)
            }
            file.localType == 128 -> {
                compressFiles.add(file)
            }
            else -> {
                otherFiles.add(file)
            }
        }
    }

    /**
     * Moves every entry of otherFiles that passes either document check to the end of docFiles,
     * keeping the order of both parts; otherFiles is then refilled in place with the rest, so
     * callers holding that list see the change.
     */
    fun <T : BaseFileBean> moveDocFilesFromOther(docFiles: ArrayList<T>, otherFiles: ArrayList<T>) {
        val tempFiles = ArrayList<T>()
        // The remaining entries are gathered in a temporary list because removing from otherFiles
        // inside forEach would throw ConcurrentModificationException.
        otherFiles.forEach {
            if (FileTypeHelper.isDocumentType(it.localType) ||
                FileTypeHelper.isOtherDocumentType(it.localType)) {
                docFiles.add(it)
            } else {
                tempFiles.add(it)
            }
        }
        otherFiles.clear()
        otherFiles.addAll(tempFiles)
    }

    /**
     * Turns filter extensions into the suffixes to match. A null or empty list yields all 28
     * document suffixes, and group names expand to their members, e.g. [".cad"] gives [".dwg",
     * ".dwt", ".dxf"]. Matching is case-insensitive, but the named branches emit fixed lower-case
     * spellings while the else branch copies the input as given. Duplicates in the input produce
     * duplicates in the output.
     */
    fun expandFilterExtensions(extensions: ArrayList<String>?): ArrayList<String> {
        val expandedExtensions = ArrayList<String>()
        if (extensions.isNullOrEmpty()) {
            // 未选择格式，返回所有扩展名
            documentExtensions.forEach { expandedExtensions.add(it) }
        } else {
            extensions.forEach { ext ->
                when {
                    // 将 ".iwork" 展开为 ".key", ".numbers", ".pages"
                    ".iwork".equals(ext, ignoreCase = true) -> {
                        expandedExtensions.add(".key")
                        expandedExtensions.add(".numbers")
                        expandedExtensions.add(".pages")
                    }
                    // 将 ".cad" 展开为 ".dwg", ".dwt", ".dxf"
                    ".cad".equals(ext, ignoreCase = true) -> {
                        expandedExtensions.add(".dwg")
                        expandedExtensions.add(".dwt")
                        expandedExtensions.add(".dxf")
                    }

                    ".md".equals(ext, ignoreCase = true) -> {
                        expandedExtensions.add(".md")
                    }

                    ".xmind".equals(ext, ignoreCase = true) -> {
                        expandedExtensions.add(".xmind")
                    }

                    ".psd".equals(ext, ignoreCase = true) -> {
                        expandedExtensions.add(".psd")
                    }

                    ".ai".equals(ext, ignoreCase = true) -> {
                        expandedExtensions.add(".ai")
                    }

                    ".visio".equals(ext, ignoreCase = true) -> {
                        expandedExtensions.add(".vsdx")
                        expandedExtensions.add(".vsdm")
                        expandedExtensions.add(".vstx")
                        expandedExtensions.add(".vstm")
                        expandedExtensions.add(".vssx")
                        expandedExtensions.add(".vssm")
                        expandedExtensions.add(".vsd")
                        expandedExtensions.add(".vss")
                        expandedExtensions.add(".vst")
                        expandedExtensions.add(".vdw")
                    }

                    // ".pdf" 和 ".txt" 保持原样
                    // 其他扩展名保持原样并在末尾都添加 "x" 字符
                    else -> {
                        // Example: ".doc" adds ".doc" and ".docx", ".xls" adds ".xls" and ".xlsx",
                        // while ".PDF" adds only ".PDF".
                        expandedExtensions.add(ext)
                        if (!".pdf".equals(ext, ignoreCase = true) && !".txt".equals(ext, ignoreCase = true)) {
                            expandedExtensions.add("${ext}x")
                        }
                    }
                }
            }
        }

        return expandedExtensions
    }

    /**
     * Returns the backing array itself, so writing to it changes what isDocumentFile and
     * expandFilterExtensions use. The already built documentCountSqlQuery keeps the values it was
     * made from.
     */
    fun getDocumentExtensions(): Array<String> {
        return documentExtensions
    }

    /**
     * Built on first access and then cached in this object, so a later change in
     * DeviceUtils.isMediaStoreFilterSupported is not picked up. The text reads "(_display_name
     * LIKE '%.txt' OR _display_name LIKE '%.doc' OR ..." and ends with "LIKE '%.vdw')".
     */
    val documentCountSqlQuery: String by lazy {
        val selection = StringBuilder(100)
        selection.append("(")
        documentExtensions.forEachIndexed { index, s ->
            selection.append(MediaStore.MediaColumns.DISPLAY_NAME).append(" LIKE '%").append(s)
            if (index < documentExtensions.size - 1)
                // The last entry closes its quote without " OR ", so no trailing operator comes
                // before the closing parenthesis.
                selection.append("' OR ") else selection.append("'")
        }
        selection.append(")")
        // The excluded-storage text is appended right after the closing parenthesis; no separator
        // is added here.
        if (DeviceUtils.isMediaStoreFilterSupported()) {
            MediaStoreQuery.appendExcludedStorage(selection)
        }
        selection.toString()
    }

    /**
     * 获取文档筛选项的后缀，并追加 ".iwork"、".xmind"、".visio"、".txt"、".cad"、".psd"、".ai"、".md"
     */
    fun getDocFilterExtensions(): ArrayList<String> {
        // ".txt" is taken out of the copied list and added again after ".visio", which moves it
        // from the head of the list into the appended group names. Raw suffixes such as ".key" or
        // ".dwg" also stay in the result.
        val fileExtension = ArrayList<String>().apply {
            addAll(getDocumentExtensions())
            if (contains(".txt")) {
                remove(".txt")
            }
            add(".iwork")
            add(".xmind")
            add(".visio")
            add(".txt")
            add(".cad")
            add(".psd")
            add(".ai")
            add(".md")
        }
        return fileExtension
    }

    /**
     * Maps a filter item ID to the suffixes of its group, upper-cased with Locale.ROOT so the
     * result does not depend on the device language. The IDs match those buildFilterItems appends,
     * except 16, which falls to the else branch.
     */
    fun getArrayExtByFilterExtension(itemId: Int): Array<String> {
        Logger.debug(TAG, "getArrayExtByFilterItem itemId = $itemId")
        // 按筛选项 ID 返回对应的大写后缀
        return when (itemId) {
            32 -> arrayOf(
                ".key".uppercase(Locale.ROOT),
                ".numbers".uppercase(Locale.ROOT),
                ".pages".uppercase(Locale.ROOT)
            )
            64 -> arrayOf(
                ".dwg".uppercase(Locale.ROOT),
                ".dwt".uppercase(Locale.ROOT),
                ".dxf".uppercase(Locale.ROOT)
            )
            128 -> arrayOf(".xmind".uppercase(Locale.ROOT))
            256 -> arrayOf(".md".uppercase(Locale.ROOT))
            512 -> arrayOf(".psd".uppercase(Locale.ROOT))
            1024 -> arrayOf(".ai".uppercase(Locale.ROOT))
            2048 -> arrayOf(
                ".vsdx".uppercase(Locale.ROOT),
                ".vsdm".uppercase(Locale.ROOT),
                ".vstx".uppercase(Locale.ROOT),
                ".vstm".uppercase(Locale.ROOT),
                ".vssx".uppercase(Locale.ROOT),
                ".vssm".uppercase(Locale.ROOT),
                ".vsd".uppercase(Locale.ROOT),
                ".vss".uppercase(Locale.ROOT),
                ".vst".uppercase(Locale.ROOT),
                ".vdw".uppercase(Locale.ROOT)
            )
            else -> {
                // Unknown IDs get a one-element array rather than an empty one, so every call
                // returns at least one element.
                arrayOf("")
            }
        }
    }

    /**
     * 构造文档筛选类别sql语句
     */
    fun buildDocumentSqlQuery(selectionArg: ArrayList<String>): String {
        // Builds a WHERE clause: the excluded-storage part comes first when supported, then one
        // LIKE test per non-empty argument, joined by OR inside parentheses. Example: [".pdf", "",
        // ".md"] gives "(_display_name LIKE '%.pdf' OR _display_name LIKE '%.md')", placed after
        // any excluded-storage text and " AND ".
        val selection = StringBuilder(100)
        if (DeviceUtils.isMediaStoreFilterSupported()) {
            MediaStoreQuery.appendExcludedStorage(selection)
        }
        // This is also true for an empty list, so a list with no usable suffix returns only the
        // excluded-storage part, or an empty string when filtering is not supported.
        if (selectionArg.all { TextUtils.isEmpty(it) }) {
            Logger.debug(TAG, "getDocumentSqlQuery selectionArg is null")
        } else {
            // " AND " is added only when something comes before it, so the clause never starts
            // with an operator.
            if (selection.isNotEmpty()) {
                selection.append(" AND ")
            }
            // i counts appended terms rather than list positions, so skipped empty arguments never
            // leave a doubled or leading " OR ".
            var i = 0
            selection.append("(")
            selectionArg.forEach {
                if (TextUtils.isEmpty(it)) return@forEach
                if (i > 0) {
                    selection.append(" OR ")
                }
                selection.append(MediaStore.MediaColumns.DISPLAY_NAME).append(" LIKE '%")
                    .append(it)
                selection.append("'")
                i++
            }
            selection.append(")")
            Logger.debug(TAG, "getDocumentSqlQuery selection = $selection")
        }
        return selection.toString()
    }

    /**
     * 添加文档类别ITEM，并返回筛选项
     */
    fun buildFilterItems(oldArray: Array<Int>): Pair<Array<Int>, Array<String>> {
        val textArray: Array<String>
        val itemArray = ArrayList<Int>()
        itemArray.addAll(oldArray.toList())
        // The copied IDs keep their order. 16 is removed once and re-added after 2048, and the
        // seven other group IDs are appended even if oldArray already holds them, which repeats
        // them. E.g. [1, 16] becomes [1, 32, 128, 2048, 16, 64, 512, 1024, 256].
        if (itemArray.contains(16)) {
            itemArray.remove(16)
        }
        itemArray.add(32)
        itemArray.add(128)
        itemArray.add(2048)
        itemArray.add(16)
        itemArray.add(64)
        itemArray.add(512)
        itemArray.add(1024)
        itemArray.add(256)
        // The labels are read from a string-array resource through the application context and do
        // not depend on oldArray.
        textArray = AppContext.sAppContext.resources.getStringArray(R.array.search_filter_doc_ext_enhancement)
        return Pair(itemArray.toTypedArray(), textArray)
    }

    /**
     * 判定文件是否为是文档文件
     */
    fun isDocumentFile(file: BaseFileBean): Boolean {
        // data is the stored path string; a null path yields false.
        val name = file.data
        if (name != null) {
            // The suffix runs from the last dot to the end and must equal an entry, ignoring case.
            // For example, "report.pdf" gives ".pdf".
            val dotIndex = name.lastIndexOf(".")
            // A name without a dot has no suffix and is rejected. A dot found only in a folder
            // name gives a suffix that contains '/', and that matches no entry.
            if (dotIndex < 0) return false
            val subSequence = name.subSequence(dotIndex, name.length)
            for (i in documentExtensions) {
                if (i.equals(subSequence.toString(), ignoreCase = true)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 只对子项进行排序
     */
    fun sortFilesIgnoreHeadLabel(
        files: List<BaseFileBean>,
        order: Int,
        type: Int,
        isAsc: Boolean
    ) {
        // With order 2 on an ArrayList, the list is first sorted with comparator 0. classifyFile
        // then splits it, keeping that order inside each bucket, and the list is rebuilt in place
        // one group after another. Any other order, or a list that is not an ArrayList, is sorted
        // in one pass with the comparator for that order.
        try {
            Logger.debug(TAG, "sortFileIgnoreHeadLabel -> order = $order ; ${files is ArrayList<*>}")
            if (order == 2 && files is ArrayList<*>) {
                Collections.sort(
                    files,
                    FileSorter.getComparator(0, type, isAsc)
                )
                val imageFiles = ArrayList<BaseFileBean>()
                val videoFiles = ArrayList<BaseFileBean>()
                val audioFiles = ArrayList<BaseFileBean>()
                val docFiles = ArrayList<BaseFileBean>()
                val appFiles = ArrayList<BaseFileBean>()
                val compressFiles = ArrayList<BaseFileBean>()
                val folderFiles = ArrayList<BaseFileBean>()
                val otherFiles = ArrayList<BaseFileBean>()
                files.forEach {
                    classifyFile(
                        it,
                        folderFiles,
                        imageFiles,
                        videoFiles,
                        audioFiles,
                        docFiles,
                        appFiles,
                        compressFiles,
                        otherFiles
                    )
                }
                (files as ArrayList).clear()
                val tempArray = arrayOf(
                    folderFiles, imageFiles, videoFiles, audioFiles,
                    docFiles, appFiles, compressFiles, otherFiles
                )
                // getGroupIndex picks which of the eight buckets comes i-th, so isAsc can flip the
                // group order; empty groups add nothing.
                for (i in 0 until 8) {
                    val index = FileSorter.getGroupIndex(i, 8, isAsc)
                    if (tempArray[index].size > 0) {
                        files.addAll(tempArray[index])
                        tempArray[index].clear()
                    }
                }
            } else {
                Collections.sort(files, FileSorter.getComparator(order, type, isAsc))
            }

        } catch (e: IllegalArgumentException) {
            // Collections.sort throws IllegalArgumentException when a comparator breaks its
            // contract; the error is only logged and not rethrown.
            Logger.d(TAG, e.message)
        }
    }

    /**
     * 展示头布局
     */
    fun sortFilesWithHeadLabel(
        files: List<BaseFileBean>,
        order: Int,
        type: Int,
        isSearch: Boolean,
        isAsc: Boolean
    ) {
        try {
            // The grouping is the same as in sortFilesIgnoreHeadLabel, except that a header bean
            // comes before each non-empty group.
            if (order == 2 && files is ArrayList<*>) {
                Collections.sort(
                    files,
                    FileSorter.getComparator(0, type, isAsc)
                )
                // Search results keep only the comparator-0 sort and get neither grouping nor
                // headers.
                if (isSearch) {
                    return
                }
                val imageFiles = ArrayList<BaseFileBean>()
                val videoFiles = ArrayList<BaseFileBean>()
                val audioFiles = ArrayList<BaseFileBean>()
                val docFiles = ArrayList<BaseFileBean>()
                val appFiles = ArrayList<BaseFileBean>()
                val compressFiles = ArrayList<BaseFileBean>()
                val folderFiles = ArrayList<BaseFileBean>()
                val otherFiles = ArrayList<BaseFileBean>()
                files.forEach {
                    classifyFile(
                        it,
                        folderFiles,
                        imageFiles,
                        videoFiles,
                        audioFiles,
                        docFiles,
                        appFiles,
                        compressFiles,
                        otherFiles
                    )
                }
                (files as ArrayList).clear()
                val tempArray = arrayOf(
                    folderFiles, imageFiles, videoFiles, audioFiles,
                    docFiles, appFiles, compressFiles, otherFiles
                )
                for (i in 0 until 8) {
                    val index = FileSorter.getGroupIndex(i, 8, isAsc)
                    if (tempArray[index].size > 0) {
                        // The header is built before the bucket is cleared, so fileWrapperTypeNum
                        // holds the group size. Its label comes from getHeadLabels at the bucket's
                        // index, so that list must follow the bucket order from folderFiles
                        // through otherFiles. Example: three entries in imageFiles become a header
                        // with count 3 followed by those three beans.
                        files.add(BaseFileBean().apply {
                            fileWrapperLabel = FileSorter.getHeadLabels()[index]
                            fileWrapperViewType = 103
                            fileWrapperTypeNum = tempArray[index].size
                        })
                        files.addAll(tempArray[index])
                        tempArray[index].clear()
                    }
                }
            } else {
                // Without grouping, no header beans are inserted, whatever isSearch is.
                Collections.sort(files, FileSorter.getComparator(order, type, isAsc))
            }
        } catch (e: IllegalArgumentException) {
            Logger.d(TAG, e.message)
        }
    }
}
