/*
 * Loads the single folder entry for a select-path panel and sorts results using the stored sort
 * preferences. The loader keeps one mutable path, which it reports as its only current path. Each
 * name passed to createItems becomes one PathFileWrapper joined to its parent path, unless it lies
 * under the Android data path while access there is not allowed. Results then pass through
 * FileListHelper in preHandleResultBackground before delivery.
 */
package com.oplus.selectdir

import android.content.Context
import app.base.BaseFileBean
import base.BaseFileLoader
import app.category2.FileListHelper
import app.sort.SortPrefs
import app.sort.SortRecordModeFactory
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.AndroidDataHelper
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.StorageUtils
import com.oplus.filemanager.dfm.DFMManager
import data.PathFileWrapper
import java.io.File
import java.util.Locale

open class SelectPathLoader(context: Context, path: String) : BaseFileLoader(context) {
    var path = path
        get() = field
        set(value) { field = value }

    init {
        initData()
    }

    override fun onReset() {
        // Reads the current path at reset time, so changing path beforehand decides whether
        // DFMManager state is reset.
        if (StorageUtils.isDfmPath(this.path)) {
            DFMManager.resetState()
        }
    }

    override fun getHeaderItems(): List<PathFileWrapper>? {
        return null
    }

    override fun getFooterItems(): List<PathFileWrapper>? {
        return null
    }

    override fun getCurrentPaths(): Array<String>? {
        return arrayOf(path)
    }

    /**
     * Keys ignore case, so paths that differ only in letter case share one hash; a null or empty
     * path gives no key.
     */
    override fun getItemKey(item: BaseFileBean): Int? {
        return item.path?.let {
            if (it.isNotEmpty()) {
                val lowerCaseString = it.lowercase(Locale.getDefault())
                return lowerCaseString.hashCode()
            } else {
                return null
            }
        }
    }

    override fun createItems(
        volume: String,
        parentPath: String,
        path: String
    ): List<PathFileWrapper>? {
        val file = PathFileWrapper(parentPath + File.separator + path)
        // Comparing with true makes a null result count as access not allowed.
        if (!(AndroidDataHelper.isAndroidDataAccessAllowed() == true) && AndroidDataHelper.startsWithAndroidDataPath(
                parentPath + File.separator + path
            )
        ) {
            return null
        }
        return mutableListOf(file)
    }

    override fun preHandleResultBackground(list: MutableList<BaseFileBean>): MutableList<BaseFileBean>? {
        // Sort type and order come from the storage-root record, while the category mode is read
        // from the browser_last key.
        val sortType = SortPrefs.getSortType(MyApplication.getContext(), SortRecordModeFactory.getStorageRootKey())
        val isAsc = SortPrefs.getSortOrder(SortRecordModeFactory.getStorageRootKey())
        val isCategorySortMode = SortPrefs.getSortType(MyApplication.getContext(), "browser_last")
        val fileListHelper = Injector.injectFactory<FileListHelper>()
        fileListHelper?.applySelection(
            list,
            sortType,
            isCategorySortMode,
            true,
            isAsc
        )

        return list
    }
}
