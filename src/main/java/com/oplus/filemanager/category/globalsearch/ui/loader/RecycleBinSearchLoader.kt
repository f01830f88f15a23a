/*
 * Searches the recycle-bin store by display name and returns its rows as RecycleFileWrapper beans,
 * newest first, limited to items recycled within a recent time window.
 */
package com.oplus.filemanager.category.globalsearch.ui.loader

import android.database.Cursor
import android.net.Uri
import android.text.TextUtils
import app.base.BaseFileBean
import com.velvatra.common.RecycleStore
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FuzzySearchUtil
import data.RecycleFileWrapper

class RecycleBinSearchLoader : GlobalSearchLoader() {
    override fun getUri(): Uri {
        return RecycleStore.RecycleFiles.fileUri
    }

    override fun createFromCursor(cursor: Cursor, uri: Uri?): BaseFileBean? {
        return RecycleFileWrapper(cursor, uri)
    }

    override fun getSelection(): String {
        val conditionSql = FuzzySearchUtil.buildFuzzySearchClause(mSearchKey)
        val builder = StringBuilder()
        // An empty search key adds no name condition.
        if (!TextUtils.isEmpty(conditionSql)) {
            builder.append("_display_name").append(conditionSql).append(" AND ")
        }
        builder.append("_display_name <> '' AND origin_path <> ''")
        // The window is computed on each call and ends at the current time. 2592000000 ms is 30 ×
        // 24 × 3600 × 1000; for example, if the time is 3000000000, the range is 407999999 to
        // 3000000000.
        val deletedTime = System.currentTimeMillis()
        // only files recycled within the last 30 days
        builder.append("AND recycle_date between ${deletedTime - 2592000000L} and $deletedTime ")

        FileLogger.debugWithTag(TAG, "getSelection: $builder")
        return builder.toString()
    }

    override fun getProjection(): Array<String> {
        return RecycleFileWrapper.projection
    }

    override fun getSortOrder(): String {
        return "date_modified DESC"
    }

    /**
     * Recycle-bin results take no labels.
     */
    override fun isSupportLabel(): Boolean {
        return false
    }


    companion object {
        private const val TAG = "GlobalSearchRecycleBinLoader"
    }
}
