/*
 * Serves global search filters from the search_filter table and checks each insert before it is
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
 * 全局搜索：过滤器
 */
class GlobalSearchFilterContent constructor(mHelper: SupportSQLiteOpenHelper, context: Context?) :
    BaseContentProvider(mHelper, context) {

    companion object {
        const val TAG = "GlobalSearchFilterContent"
    }

    override fun getTableName(): String {
        return "search_filter"
    }

    /**
     * Returns null and writes nothing when values are null or lack filter_id or filter_value; only
     * the two missing-key cases are logged. Values that pass go to the base class's replace rather
     * than its insert.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        if (values == null) return null
        if (!values.containsKey("filter_id")) {
            FileLogger.errorWithTag(TAG,"insert: FileColumns filter_id missed")
            return null
        }
        if (!values.containsKey("filter_value")) {
            FileLogger.errorWithTag(TAG,"insert: FileColumns filter_value missed")
            return null
        }
        return super.replace(uri, values)
    }
}
