/*
 * Supplies the table name preview_data to the base content provider; the helper and context pass
 * through to it unchanged.
 */
package com.oplus.filemanager.provider.content

import android.content.Context
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.provider.BaseContentProvider

class PreviewDataContent(helper: SupportSQLiteOpenHelper, context: Context?) : BaseContentProvider(helper, context) {
    override fun getTableName(): String {
        return "preview_data"
    }
}
