package com.oplus.selronor.provider

import android.content.Context
import app.provider.BaseContentProvider
import androidx.sqlite.db.SupportSQLiteOpenHelper

/**
 * 文件打开时间内容提供者
 */
class FileTimeContent(helper: SupportSQLiteOpenHelper, context: Context?) :
    BaseContentProvider(helper, context) {
    /**
     * Must match the table name created in SelroNorApi.getFileTag.
     */
    override fun getTableName(): String {
        return "file_open_time"
    }
}
