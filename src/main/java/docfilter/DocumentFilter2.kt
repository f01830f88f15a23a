/*
 * Sorts file lists, builds MediaStore selection strings and maps document filter options to file
 * extensions, with extra groups for iWork, CAD, Markdown, XMind, PSD, AI and Visio. The shared
 * documentExtensions array drives the lazy selectionQuery, hasDocumentExtension and the default of
 * getDocumentFormatsList. Group names such as ".iwork" from getDocumentFormat are the keys that
 * getDocumentFormatsList expands into real extensions. Both sort entry points share categorizeFile
 * to split a type-grouped list into eight buckets, and the labelled variant adds a header bean in
 * front of each bucket.
 */
package docfilter

import android.provider.MediaStore
import android.text.TextUtils
import app.base.BaseFileBean
import app.compat2.FeatureCompat
import app.compat2.MediaStoreQuery
import app.sort.SortHelper
import com.velvatra.common.ArrayResourceIds
import com.velvatra.common.MyApplication
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.WhiteListParser
import java.util.Collections
import java.util.Comparator
import java.util.concurrent.CancellationException
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

/**
 * Document filtering helper.
 *
 * Handles the enhanced document-format filters
 * (.key / .numbers / .pages, .dwg / .dwt / .dxf, .md, .xmind, .psd, .ai, Visio).
 */
object DocumentFilter2 {

    // ─── Supported document extensions ────────────────────────────────────────
    val documentExtensions = arrayOf(
        ".txt", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx",
        ".pdf", ".ofd", ".key", ".numbers", ".pages",
        ".dwg", ".dwt", ".dxf",
        ".md", ".xmind", ".psd", ".ai",
        ".vsdx", ".vsdm", ".vstx", ".vstm",
        ".vssx", ".vssm", ".vsd", ".vss", ".vst", ".vdw"
    )

    // ─── Full SQL selection string (lazy, built once) ─────────────────────────
    val selectionQuery: String by lazy {
        // Evaluated on first access and then kept for the process lifetime. Each of the 29
        // extensions becomes one LIKE term joined by OR, e.g. "(DISPLAY_NAME LIKE '%.txt' OR ...
        // OR DISPLAY_NAME LIKE '%.vdw')". The 100 is only the initial builder capacity.
        buildString(100) {
            append("(")
            documentExtensions.forEachIndexed { index, ext ->
                append(MediaStore.Files.FileColumns.DISPLAY_NAME)
                append(" LIKE '%")
                append(ext)
                // Only the last extension closes its literal without a trailing OR, so the group
                // never ends with a dangling operator.
                if (index < documentExtensions.size - 1) {
                    append("' OR ")
                } else {
                    append("'")
                }
            }
            append(")")

            // The MediaStoreQuery helpers append to this same builder after the closing
            // parenthesis, so their conditions follow the extension group. The version check runs
            // only once, when the value is first built.
            if (AndroidVersionChecks.isAtLeastApi30()) {
                MediaStoreQuery.appendExcludedStorage(this)
                MediaStoreQuery.appendSizeCondition(this)
            }
        }
    }

    // =========================================================================
    // Public API
    // =========================================================================

    /**
     * Sort a [MutableList] of [BaseFileBean] items based on the given order.
     *
     * @param files       The file list to sort (sorted in-place).
     * @param viewType    Sort order; 2 groups the files by type.
     * @param sortBy      Sort field.
     * @param ascending   Sort direction.
     */
    fun sortFileIgnoreHeadLabel(
        files: MutableList<BaseFileBean>,
        viewType: Int,
        sortBy: Int,
        ascending: Boolean
    ) {
        try {
            Logger2.debugWithTag(
                "DocFormatEnhancement",
                "sortFileIgnoreHeadLabel -> order = $viewType ; ${files is ArrayList<*>}"
            )
            // Grouping needs an ArrayList. Any other MutableList with viewType 2 falls to the
            // plain sort below, which passes 2 straight to getComparator.
            if (viewType == 2 && files is ArrayList<BaseFileBean>) {
                // Sort with the base comparator first, then group by type
                Collections.sort(files, SortHelper.getComparator(0, sortBy, ascending))

                // Categorize into sub-type lists
                val folderList   = ArrayList<BaseFileBean>()
                val imageList    = ArrayList<BaseFileBean>()
                val videoList    = ArrayList<BaseFileBean>()
                val audioList    = ArrayList<BaseFileBean>()
                val docList      = ArrayList<BaseFileBean>()
                val appList      = ArrayList<BaseFileBean>()
                val compressList = ArrayList<BaseFileBean>()
                val otherList    = ArrayList<BaseFileBean>()

                // Buckets are filled in the list's current sorted order, so each bucket stays
                // sorted by the comparator used above.
                files.forEach { file ->
                    categorizeFile(file, folderList, imageList, videoList,
                        audioList, docList, appList, compressList, otherList)
                }
                // Cleared only after every file sits in a bucket, so no file is lost when the list
                // is rebuilt from the buckets.
                files.clear()

                val lists = listOf(folderList, imageList, videoList, audioList,
                    docList, appList, compressList, otherList)
                for (i in 0..7) {
                    // adjustIndex picks which bucket goes in slot i, so the bucket order can
                    // follow the sort direction. Empty buckets are skipped.
                    val idx = SortHelper.adjustIndex(i, 8, ascending)
                    if (lists[idx].size > 0) {
                        files.addAll(lists[idx])
                        lists[idx].clear()
                    }
                }
            } else {
                Collections.sort(files, SortHelper.getComparator(viewType, sortBy, ascending))
            }
        } catch (e: IllegalArgumentException) {
            // Collections.sort can throw IllegalArgumentException when a comparator breaks its
            // contract. Here it is logged and the list is left as the sort left it.
            Logger2.errorWithTag("DocFormatEnhancement", e.message)
        }
    }

    /**
     * Sort with category labels (label view mode).
     *
     * @param files        The file list.
     * @param viewType     Sort order; 2 groups the files by type.
     * @param sortBy       Sort field.
     * @param hasHeader    Whether the list already has a header item.
     * @param ascending    Sort direction.
     */
    fun sortFileContainsHeadLabel(
        files: MutableList<BaseFileBean>,
        viewType: Int,
        sortBy: Int,
        hasHeader: Boolean,
        ascending: Boolean
    ) {
        try {
            if (viewType == 2 && files is ArrayList<BaseFileBean>) {
                Collections.sort(files, SortHelper.getComparator(0, sortBy, ascending))
                // Headers are added only when the list has none yet, so a list that already holds
                // header beans does not get a second set.
                if (!hasHeader) {
                    insertSubTypeHeaders(files, ascending)
                }
            } else {
                // Blocking sort with timeout
                runBlocking {
                    // withTimeout reports expiry as TimeoutCancellationException, a
                    // CancellationException subtype, so it is caught and logged here. If
                    // getComparator returns null, no sort runs.
                    try {
                        SortHelper.getComparator(viewType, sortBy, ascending)?.let { timeoutCoroutine(files, it) }
                    } catch (e: CancellationException) {
                        Logger2.debugWithTag("DocFormatEnhancement", "sort CancellationException ${e.message}")
                    }
                }
            }
        } catch (e: IllegalArgumentException) {
            Logger2.errorWithTag("DocFormatEnhancement", e.message)
        }
    }

    /**
     * Build the filter-option id [IntArray] and the display-name [Array] for
     * the document filter panel (including the new format types).
     */
    fun getFilterItemIds(
        oldArray: IntArray
    ): Pair<IntArray, Array<String>> {
        // Works on a copy, so the caller's array is unchanged. remove(16) and remove(32) take out
        // the first matching value, not the element at that index.
        val ids = oldArray.toMutableList()

        if (ids.contains(16)) {
            ids.remove(16)
        }
        if (ids.contains(32)) {
            ids.remove(32)
        }

        // Appends nine ids in a fixed order after whatever else oldArray held. 64 through 4096 are
        // the ids that getExtensionsByFilterItem maps to extension groups, while 16 and 32 reach
        // its empty-string default.
        ids.add(32)
        ids.add(64)
        ids.add(256)
        ids.add(4096)
        ids.add(16)
        ids.add(128)
        ids.add(1024)
        ids.add(2048)
        ids.add(512)

        // Labels come from a string-array resource read through the application context. Their
        // count and order are fixed by that resource, not by the ids built above.
        val labels = MyApplication.context.resources
            .getStringArray(ArrayResourceIds.search_filter_doc_ext_enhancement)

        return Pair(ids.toIntArray(), labels)
    }

    /**
     * Return true if the name of [file] ends with a document extension.
     */
    fun hasDocumentExtension(file: BaseFileBean): Boolean {
        val path = file.path
        if (path != null) {
            // A path with no dot at all has no suffix, so it is rejected before substring is
            // called.
            if (path.lastIndexOf(".") < 0) return false
            // The suffix starts at the last dot and is matched ignoring case: "/sdcard/a.b.pdf"
            // gives ".pdf" and returns true.
            val suffix = path.substring(path.lastIndexOf("."))
            documentExtensions.forEach { ext ->
                if (suffix.equals(ext, ignoreCase = true)) return true
            }
        }
        return false
    }

    /**
     * Build the SQL query string for document file queries.
     *
     * @param selectionArg  File extensions to match.
     * @return The WHERE clause string.
     */
    fun getDocumentSqlQuery(selectionArg: ArrayList<String>): String {
        val selection = StringBuilder(100)

        // On API 30+ the excluded-storage condition comes first, so the extension group below must
        // be joined with AND.
        if (AndroidVersionChecks.isAtLeastApi30()) {
            MediaStoreQuery.appendExcludedStorage(selection)
        }

        // all() is true for an empty list too. In that case, or when every entry is blank, only
        // the storage condition is returned, which may be an empty string.
        if (selectionArg.all { TextUtils.isEmpty(it) }) {
            Logger2.debugWithTag("DocFormatEnhancement", "getDocumentSqlQuery selectionArg is null")
            return selection.toString()
        }

        if (selection.isNotEmpty()) {
            selection.append(" AND ")
        }
        selection.append("(")
        // index counts only the terms actually written, so blank entries skipped inside the loop
        // never produce a leading or doubled OR. For [".pdf", "", ".md"] the group holds two LIKE
        // terms.
        var index = 0
        selectionArg.forEach { ext ->
            if (TextUtils.isEmpty(ext)) return@forEach
            if (index > 0) selection.append(" OR ")
            selection.append(MediaStore.Files.FileColumns.DISPLAY_NAME)
            selection.append(" LIKE '%")
            // Escape quotes so the value stays inside the SQL literal
            selection.append(ext.replace("'", "''"))
            selection.append("'")
            index += 1
        }
        selection.append(")")

        Logger2.debugWithTag("DocFormatEnhancement", "getDocumentSqlQuery selection = $selection")
        return selection.toString()
    }

    /**
     * Compute final document-format list from user-selected extensions.
     */
    fun getDocumentFormatsList(userSelected: ArrayList<String>?): ArrayList<String> {
        val result = ArrayList<String>()
        // A null or empty selection falls back to all 29 documentExtensions.
        if (userSelected.isNullOrEmpty()) {
            documentExtensions.forEach { result.add(it) }
            return result
        }
        // Names are matched ignoring case. Group keys expand into their member extensions, and
        // duplicates are not removed, so selecting ".md" twice adds ".md" twice.
        userSelected.forEach { name ->
            when {
                ".iwork".equals(name, ignoreCase = true)  -> { result.add(".key"); result.add(".numbers"); result.add(".pages") }
                ".cad".equals(name, ignoreCase = true)    -> { result.add(".dwg"); result.add(".dwt"); result.add(".dxf") }
                ".md".equals(name, ignoreCase = true)     -> { result.add(".md") }
                ".xmind".equals(name, ignoreCase = true)  -> { result.add(".xmind") }
                ".psd".equals(name, ignoreCase = true)    -> { result.add(".psd") }
                ".ai".equals(name, ignoreCase = true)     -> { result.add(".ai") }
                ".visio".equals(name, ignoreCase = true)  ->
                { result.add(".vsdx"); result.add(".vsdm"); result.add(".vstx")
                  result.add(".vstm"); result.add(".vssx"); result.add(".vssm")
                  result.add(".vsd"); result.add(".vss"); result.add(".vst"); result.add(".vdw") }
                else -> {
                    // Any other name is kept as given. For example, ".ppt" yields ".ppt" and
                    // ".pptx", while ".pdf", ".ofd" and ".txt" yield only themselves.
                    result.add(name)
                    // Also match the "x"-suffixed variant (e.g. .doc -> .docx)
                    if (!".pdf".equals(name, true) &&
                        !".ofd".equals(name, true) &&
                        !".txt".equals(name, true)) {
                        result.add("${name}x")
                    }
                }
            }
        }
        return result
    }

    /**
     * Get the extensions for a specific filter item ID.
     */
    fun getExtensionsByFilterItem(itemId: Int): Array<String> {
        Logger2.debugWithTag("DocFormatEnhancement", "getArrayExtByFilterItem itemId = $itemId")
        // Extensions are returned upper-case, e.g. 2048 gives [".AI"]. An id with no group, such
        // as 16 or 32, gives a one-element array holding an empty string rather than an empty
        // array.
        return when (itemId) {
            64   -> arrayOf(".key".uppercase(), ".numbers".uppercase(), ".pages".uppercase())
            128  -> arrayOf(".dwg".uppercase(), ".dwt".uppercase(), ".dxf".uppercase())
            256  -> arrayOf(".xmind".uppercase())
            512  -> arrayOf(".md".uppercase())
            1024 -> arrayOf(".psd".uppercase())
            2048 -> arrayOf(".ai".uppercase())
            4096 -> arrayOf(
                ".vsdx".uppercase(), ".vsdm".uppercase(), ".vstx".uppercase(),
                ".vstm".uppercase(), ".vssx".uppercase(), ".vssm".uppercase(),
                ".vsd".uppercase(), ".vss".uppercase(), ".vst".uppercase(), ".vdw".uppercase()
            )
            else -> arrayOf("")
        }
    }

    /**
     * Return the document format filter entries, with .ofd added and .txt moved
     * to the end; the enhanced format groups are added unless the feature check is set.
     */
    fun getDocumentFormat(): ArrayList<String> {
        val list = ArrayList<String>()
        // Copies the whitelist result into a new list, so later edits here do not touch whatever
        // WhiteListParser returned.
        @Suppress("UNCHECKED_CAST")
        list.addAll(WhiteListParser.getDocumentFormats() as ArrayList<String>)
        // Both branches take out ".txt", make sure ".ofd" is present and then re-add ".txt". In
        // the light version ".txt" ends up last. Otherwise the group keys are added around it,
        // with ".txt" placed between ".visio" and ".cad".
        if (FeatureCompat.isLightVersion()) {
            // remove takes out only the first ".txt", so any repeated entry stays where it was.
            if (list.contains(".txt")) {
                list.remove(".txt")
            }
            if (!list.contains(".ofd")) {
                list.add(".ofd")
            }
            list.add(".txt")
        } else {
            if (list.contains(".txt")) {
                list.remove(".txt")
            }
            if (!list.contains(".ofd")) {
                list.add(".ofd")
            }
            // These group names are the keys that getDocumentFormatsList expands, e.g. ".iwork"
            // into ".key", ".numbers" and ".pages".
            list.add(".iwork")
            list.add(".xmind")
            list.add(".visio")
            list.add(".txt")
            list.add(".cad")
            list.add(".psd")
            list.add(".ai")
            list.add(".md")
        }
        Logger2.debugWithTag("DocFormatEnhancement", "getDocumentFormat lists = $list")
        return list
    }

    /**
     * Categorize a file into the appropriate sub-type list.
     */
    fun categorizeFile(
        file: BaseFileBean,
        folderFiles: ArrayList<BaseFileBean>,
        imageFiles: ArrayList<BaseFileBean>,
        videoFiles: ArrayList<BaseFileBean>,
        audioFiles: ArrayList<BaseFileBean>,
        docFiles: ArrayList<BaseFileBean>,
        appFiles: ArrayList<BaseFileBean>,
        compressFiles: ArrayList<BaseFileBean>,
        otherFiles: ArrayList<BaseFileBean>
    ) {
        // The first matching branch wins, so the order of checks decides the bucket. A localType
        // accepted by the audio or document helpers never reaches the 64 or 128 checks, and
        // anything unmatched goes to otherFiles.
        when {
            file.localType == 2 ->
                folderFiles.add(file)
            file.localType == 4 ->
                imageFiles.add(file)
            file.localType == 16 ->
                videoFiles.add(file)
            FileTypeHelper.isAudioType(file.localType) ->
                audioFiles.add(file)
            FileTypeHelper.isDocumentType(file.localType) ||
            FileTypeHelper.isOtherDocumentType(file.localType) ->
                docFiles.add(file)
            file.localType == 64 ->
                appFiles.add(file)
            file.localType == 128 ->
                compressFiles.add(file)
            else -> otherFiles.add(file)
        }
    }

    /**
     * Move documents from "others" list into the dedicated "docs" list.
     */
    fun moveDocumentsFromOthers(
        docFiles: ArrayList<BaseFileBean>,
        otherFiles: ArrayList<BaseFileBean>
    ) {
        // Files are split in their existing order. Moved documents are appended after what
        // docFiles already holds, without re-sorting.
        val remaining = ArrayList<BaseFileBean>()
        otherFiles.forEach { file ->
            if (FileTypeHelper.isDocumentType(file.localType) ||
                FileTypeHelper.isOtherDocumentType(file.localType)) {
                docFiles.add(file)
            } else {
                remaining.add(file)
            }
        }
        // otherFiles is refilled in place, so references the caller holds to that list still see
        // the remaining files.
        otherFiles.clear()
        otherFiles.addAll(remaining)
    }

    // =========================================================================
    // Private helpers
    // =========================================================================

    /**
     * Insert [BaseFileBean] headers at the start of each sub-type group
     * (used by the label-view mode).
     */
    private fun insertSubTypeHeaders(files: ArrayList<BaseFileBean>, ascending: Boolean) {
        val folders   = ArrayList<BaseFileBean>()
        val images    = ArrayList<BaseFileBean>()
        val videos    = ArrayList<BaseFileBean>()
        val audios    = ArrayList<BaseFileBean>()
        val documents = ArrayList<BaseFileBean>()
        val apps      = ArrayList<BaseFileBean>()
        val archives  = ArrayList<BaseFileBean>()
        val others    = ArrayList<BaseFileBean>()

        // Expects files already sorted, because each bucket keeps the order in which files arrive.
        files.forEach { file ->
            categorizeFile(file, folders, images, videos, audios, documents, apps, archives, others)
        }
        files.clear()

        val typeLists = listOf(folders, images, videos, audios, documents, apps, archives, others)
        for (i in 0..7) {
            // Buckets are visited in the order adjustIndex gives, and empty ones get no header.
            // For example, 3 images and 2 documents give 7 items: two headers, each followed by
            // its group.
            val idx = SortHelper.adjustIndex(i, 8, ascending)
            val list = typeLists[idx]
            if (list.size > 0) {
                // The header is a plain BaseFileBean marked with view type 103. It carries the
                // bucket's label id from categoryLabelIds and the number of files that follow it.
                val header = BaseFileBean()
                header.fileWrapperLabel = SortHelper.categoryLabelIds[idx]
                header.fileWrapperViewType = 103
                header.fileWrapperTypeNum = list.size
                files.add(header)
                files.addAll(list)
                list.clear()
            }
        }
    }

    /**
     * Sort with a 15-second timeout via coroutines.
     */
    private suspend fun timeoutCoroutine(files: MutableList<BaseFileBean>, comparator: Comparator<in BaseFileBean>) {
        Logger2.debugWithTag("DocFormatEnhancement", "timeoutCoroutine sort start")
        // If the limit expires, withTimeout throws TimeoutCancellationException to the caller and
        // the "sort end" log is not written.
        withTimeout(15_000L) {
            Collections.sort(files, comparator)
            Logger2.debugWithTag("DocFormatEnhancement", "timeoutCoroutine sort end")
        }
    }
}
