package com.oplus.filemanager.provider.content

import android.content.Context
import app.database.DatabaseHelper
import app.provider.BaseContentProvider

/**
 * Provider for the file_label table; all query and write logic is inherited from
 * BaseContentProvider.
 */
class FileLabelContent(helper: DatabaseHelper, context: Context?) : BaseContentProvider(helper, context) {
    override fun getTableName(): String {
        return "file_label"
    }
}
