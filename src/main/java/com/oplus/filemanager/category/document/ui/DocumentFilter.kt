/*
 * Decides whether a file is hidden from a document list and counts how many were hidden.
 * updateFilterOptions has to run first, because it loads the ignored folders, minimum size, type
 * blacklist flag and exempt folder names for documentType, and resets ignoredCount.
 * shouldFilterFile then applies the type and size checks, exempts files under the exempt folders,
 * and last drops files inside ignored folders whose type is 512.
 */
package com.oplus.filemanager.category.document.ui

import android.text.TextUtils
import android.util.SparseArray
import com.velvatra.common.MyApplication
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.BlacklistUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import app.base.BaseFileBean
import app.animation.CategoryHelper
import app.animation.VolumeEnvironment
import filemanager.category.FileCategoryProvider
import java.io.File
import java.util.ArrayList
import java.util.Locale

class DocumentFilter() {

    var type = 0
    var documentType = 3
    var rootPath: String? = VolumeEnvironment.getDataDir(MyApplication.getContext())
    private var ignoredPaths: SparseArray<String>? = null
    /**
     * Incremented once for each file filtered out; reset only by updateFilterOptions.
     */
    var ignoredCount: Int = 0
    private var minSize: Int = 0
    private var hasMinSize = false
    private var filterByType: Boolean = false
    /**
     * Folder names under rootPath whose files skip the ignored-path check; filled from the
     * injected provider, or left empty when none is injected.
     */
    private var supperAppFiles: ArrayList<String> = ArrayList()

    fun shouldFilterFile(path: String?, size: Long): Boolean {
        if (filterByType && BlacklistUtils.isFilteredByType(documentType, path)) {
            ignoredCount++
            return true
        }
        // Applies only when updateMinSize found a positive limit; with a limit of 1024, a
        // 1000-byte file is dropped.
        if (hasMinSize && size < minSize) {
            ignoredCount++
            return true
        }

        // Files inside super app folders are never filtered out
        if (isSupperAppFile(path)) {
            return false
        }

        // A file under an ignored folder is dropped only if its type is 512; files of other types
        // there are kept.
        if ( isIgnoredPath(path, rootPath, ignoredPaths)) {
            val type = FileTypeHelper.getType(path)
            val inDoc = (type == 512)
            FileLogger.debugWithTag(TAG, "isIgnoredPath type:$type")
            if (inDoc) {
                ignoredCount++
                return true
            }
        }

        return false;
    }

    fun shouldFilter(file: BaseFileBean?): Boolean {
        if (file != null) {
            return shouldFilterFile(file.path, file.size)
        }
        return false
    }

    fun updateMinSize(documentType: Int): Int {
        val minSize = BlacklistUtils.getCategoryOfType(documentType)
        hasMinSize = (minSize > 0)
        return minSize
    }

    /**
     * An empty path counts as ignored. Each entry is appended to rootPath with no separator and
     * matched as a case-insensitive substring, so rootPath /r with entry /x matches /R/X/a.txt and
     * also /r/xyz.
     */
    fun isIgnoredPath(path: String?, rootPath: String?, ignoredPaths: SparseArray<String>?): Boolean {
        if (TextUtils.isEmpty(path)) {
            FileLogger.warnWithTag(TAG, "isIgnoredPath path is empty")
            return true
        }
        if (ignoredPaths != null) {
            val count = ignoredPaths.size()
            for (i in 0..<count) {
                val ignored = ignoredPaths[i]
                val ignoredPath = rootPath + ignored
                if (path != null && path.lowercase(Locale.getDefault()).contains(ignoredPath.lowercase(Locale.getDefault()))) {
                    FileLogger.verboseWithTag(TAG, "isIgnoredPath path = $path")
                    return true
                }
            }
        }
        return false
    }

    fun isSupperAppFile(path: String?): Boolean {
        // A null path counts as exempt, so shouldFilterFile keeps it once the type and size checks
        // have passed.
        if (path == null) {
            return true
        }
        if (rootPath != null) {
            val lowerPath = path.lowercase(Locale.getDefault())
            for (s in supperAppFiles) {
                if (lowerPath
                        .contains((rootPath + File.separator + s).lowercase(Locale.getDefault()))
                ) {
                    FileLogger.verboseWithTag(TAG, "isSupperAppFile path = $lowerPath")
                    return true
                }
            }
        }
        return false
    }

    /**
     * Settings are looked up with the documentType field, and the argument is only stored in type;
     * returns this so the call can be chained.
     */
    fun updateFilterOptions(type: Int): DocumentFilter {
        @Suppress("UNCHECKED_CAST")
        ignoredPaths = CategoryHelper.loadIgnoredPaths(
            MyApplication.getContext(),
            documentType
        ) as SparseArray<String>?
        minSize = updateMinSize(documentType)
        filterByType = BlacklistUtils.isFilteredByType(documentType, null)

        val injectedProvider = LazyResolver.injectFactory<FileCategoryProvider>()
        @Suppress("UNCHECKED_CAST")
        supperAppFiles = (injectedProvider?.getRecentItems(MyApplication.getContext()) as ArrayList<String>?) ?: ArrayList()
        this.type = type
        ignoredCount = 0
        return this
    }

    companion object {
        const val TAG = "DocumentFilter"
    }
}
