package com.oplus.filemanager.category.globalsearch.ui.loader

import android.database.Cursor
import android.net.Uri
import android.text.TextUtils
import app.base.BaseFileBean
import com.velvatra.common.utils.FuzzySearchUtil
import com.oplus.filemanager.category.globalsearch.bean.SearchDfmFileWrapper
import search.detail.SearchUtil

/**
 * Searches the files of the connected device (DFM) through its media provider: its content index
 * when the peer supports it (the key is the selection), else its file table by display name.
 */
class DfmSearchLoader : GlobalSearchLoader() {

    companion object {
        private val DMP_URI: Uri = Uri.parse("content://com.oplus.dfs.mediaprovider/dmp")
        private val FILES_URI: Uri = Uri.parse("content://com.oplus.dfs.mediaprovider/files")
    }

    private fun isPeerDmp(): Boolean = SearchUtil.isPeerDfmSupportDmp()

    override fun createFromCursor(cursor: Cursor, uri: Uri?): BaseFileBean? {
        return SearchDfmFileWrapper(cursor, uri)
    }

    override fun getProjection(): Array<String>? = null

    override fun getUri(): Uri = if (isPeerDmp()) DMP_URI else FILES_URI

    override fun getSelection(): String? {
        if (isPeerDmp()) {
            return mSearchKey
        }
        val conditionSql = FuzzySearchUtil.buildFuzzySearchClause(mSearchKey)
        return if (TextUtils.isEmpty(conditionSql)) null else "_display_name$conditionSql"
    }

    override fun getSortOrder(): String? = null

    override fun isSupportLabel() = false
}
