/*
 * Searches through the injected DmpSearchApi client and turns each returned row into a
 * RecallFileBean, skipping rows whose absolutePath isIgnoredPath rejects. The loader accepts a
 * request only when the keyword is not a simple word and the document type is one SearchChecker
 * allows for DortaVan. search leaves its outcome in resultCode, and collectResults then passes
 * each file to SearchResultData together with the loader's keyword.
 */
package com.oplus.filemanager.apiproxy.services.loader

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.net.Uri
import app.base.BaseFileBean
import app.base.RecallFileBean
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.SimpleWordUtils
import com.velvatra.common.utils.closeQuietly
import com.oplus.filemanager.apiproxy.services.utils.SearchChecker
import dmp.DmpSearchApi
import search.result.SearchResultData

class DortaVanMethodImpl(context: Context) : SearchLoader(context) {

    private val searchClient = Injector.injectFactory<DmpSearchApi>()

    override fun search(contentResolver: ContentResolver, keyword: String, docType: Int): List<BaseFileBean> {
        FileLogger.debugWithTag(TAG, "handleSearch start")
        // Starts at 200, so a missing client or a null cursor still ends as success with an empty
        // list.
        resultCode = 200
        // The sequence is lazy, but toList at the end drains it at once, so the client call and
        // cursor reads run inside this method.
        return sequence {
            searchClient?.initClient()
            val cursor = searchClient?.getCursor(keyword)
            FileLogger.infoWithTag(TAG, "handleSearch cursor count ${cursor?.count}")
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        createItem(cursor, null)?.let { yield(it) }
                    }
                    resultCode = 200
                } catch (e: Exception) {
                    FileLogger.errorWithTagAndThrowable(TAG, "handleSearch exception", e)
                    // Rows yielded before the failure stay in the returned list, so a 104 result
                    // can still come with partial results.
                    resultCode = 104
                } finally {
                    closeQuietly(cursor)
                }
            }
        }.toList().also { FileLogger.debugWithTag(TAG, "handleSearch end: ${it.size}") }
    }

    override fun isSupport(keyword: String, docType: Int): Boolean {
        val isSimpleWord = SimpleWordUtils.isSimpleWord(keyword)
        val isSupportDortaVan = SearchChecker.isSupportDortaVan(docType)
        FileLogger.debugWithTag(TAG, "isSupport isSimpleWord:$isSimpleWord isSupportType:$isSupportDortaVan")
        return !isSimpleWord && isSupportDortaVan
    }

    override fun collectResults(
        files: List<BaseFileBean>,
        searchData: SearchResultData
    ) {
        files.forEach {
            searchData.classifyDmpItem(it, keyword)
        }
    }

    fun createItem(cursor: Cursor, uri: Uri?): BaseFileBean? {
        // The path is read from the column named absolutePath; for example, a row whose path
        // isIgnoredPath rejects gives null and is left out of the results.
        return if (isIgnoredPath(cursor.getString(cursor.getColumnIndex("absolutePath")))) {
            null
        } else {
            RecallFileBean(cursor, uri)
        }
    }
    private companion object {
        private const val TAG = "DortaVanMethodImpl"
    }
}
