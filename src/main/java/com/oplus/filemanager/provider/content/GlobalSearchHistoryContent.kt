/*
 * Serves global search history from the search_history table and checks each insert before it is
 * written.
 */
package com.oplus.filemanager.provider.content

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.provider.BaseContentProvider
import com.velvatra.common.utils.FileLogger

/**
 * 全局搜索：历史记录
 */
class GlobalSearchHistoryContent constructor(mHelper: SupportSQLiteOpenHelper, context: Context?) :
    BaseContentProvider(mHelper, context) {

    companion object {
        const val TAG = "GlobalSearchHistoryContent"
    }

    override fun getTableName(): String {
        return "search_history"
    }

    /**
     * Null values, a missing search_content or search_time key, or an empty search_content all
     * return null and write nothing; every case except null values is logged. Values that pass go
     * to the base class's replace, not its insert.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        if (values == null) return null
        if (!values.containsKey("search_content")) {
            FileLogger.errorWithTag(TAG, "insert: FileColumns search_content missed")
            return null
        }
        if (!values.containsKey("search_time")) {
            FileLogger.errorWithTag(TAG, "insert: FileColumns search_time missed")
            return null
        }
        // A null value makes the safe call yield null rather than true, so both null and "" fail
        // this check.
        if (values.getAsString("search_content")?.isNotEmpty() != true) {
            FileLogger.errorWithTag(TAG, "insert: search_content empty")
            return null
        }
        return super.replace(uri, values)
    }
}
