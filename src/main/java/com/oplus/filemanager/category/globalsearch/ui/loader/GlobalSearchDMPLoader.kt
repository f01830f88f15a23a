package com.oplus.filemanager.category.globalsearch.ui.loader

import android.database.Cursor
import android.net.Uri
import app.base.BaseFileBean
import app.base.RecallFileBean
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import dmp.DmpSearchApi

/**
 * Local search through the content index (DMP): the index service's cursor for the search key,
 * one recall row a file, folders first, in the order the index ranks them.
 */
class GlobalSearchDMPLoader : NormalFileSearchLoader() {

    companion object {
        private const val TAG = "GlobalSearchDMPLoader"
    }

    private val dmpSearchApi: DmpSearchApi? = Injector.injectFactory<DmpSearchApi>()

    override fun createFromCursor(cursor: Cursor, mUri: Uri?): BaseFileBean? {
        return RecallFileBean(cursor, mUri)
    }

    override fun search(): List<BaseFileBean> {
        val folders = ArrayList<BaseFileBean>()
        val files = ArrayList<BaseFileBean>()
        try {
            dmpSearchApi?.getCursor(mSearchKey)?.use { cursor ->
                if (!isCancelled) {
                    fillResultLists(cursor, folders, files)
                }
            }
        } catch (e: Throwable) {
            FileLogger.errorWithTagAndThrowable(TAG, "search error", e)
        }
        FileLogger.d(TAG, "search folders ${folders.size}, files ${files.size}")
        return folders + files
    }
}
