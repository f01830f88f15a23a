/*
 * Answers a document search cursor query by running three search loaders in turn into one shared
 * SearchResultData. It then returns a JSON-backed cursor with at most ten results, together with
 * deeplink extras. The keyword and type come from the bundle, and the type is checked before any
 * loader runs. An invalid type, or a failing limit code left by the loaders, yields an error
 * cursor instead of results. The loaders and the result holder are created once per
 * SearchDocLoader and reused by every query.
 */
package com.oplus.filemanager.apiproxy.services.loader

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import app.base.BaseCursorItem
import app.base.BaseFileBean
import app.base.RemoteFileBean
import com.velvatra.common.utils.GsonUtil
import com.velvatra.common.utils.Logger2
import com.oplus.filemanager.apiproxy.services.data.SearchMediaBean
import com.oplus.filemanager.apiproxy.services.utils.SearchChecker
import filecache.FileModifiedCache
import app.search2.JsonArrayCursor
import search.result.SearchResultData

/**
 * 搜索文档加载器
 */
class SearchDocLoader(val context: Context) : CursorQueryLoader{
    companion object {
        val PROJECTION = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.MIME_TYPE
        )
    }

    private var keyword: String? = null
    private var fileType = 0
    /**
     * One instance serves every query; query resets its limit before the loaders run.
     */
    private var searchResult = SearchResultData();
    private var loaders   = mutableListOf<SearchLoader>()

    /**
     * List order is the order in which runSearch is called, and so the order in which each source
     * adds to searchResult.
     */
    init {
        loaders += DortaVanMethodImpl(context)
        loaders += MediaSearchMethodImpl(context)
        loaders += RemoteFileSearchMethodImpl(context)
    }


    override fun query(contentResolver: ContentResolver, bundle: Bundle?): Cursor? {
        // A missing bundle yields a null cursor, not an error cursor.
        if(bundle == null) {
            return null;
        }

        keyword = bundle.getString("search_file_keyword")
        fileType = bundle.getInt("search_file_type", 0)
        Logger2.d("SearchDocLoader", "query -> keyword:$keyword filetype:$fileType")

        // The type is checked before any search work, so an out-of-range type costs no loader
        // call.
        val cursorError = SearchChecker.validateFileType(fileType)
        if(!SearchChecker.isSuccess(cursorError)) {
            Logger2.e("SearchDocLoader", "query -> keyword:$keyword filetype:$fileType, fileType out range[0,13]")
            return JsonArrayCursor.createErrorCursor(cursorError)
        }
        searchResult.resetLimit()
        for (loader in loaders) {
            loader.runSearch(contentResolver, keyword, fileType, searchResult)
        }

        // The loaders set this limit through setLimit(resultCode) after each successful run; a
        // non-success code replaces the results with an error cursor.
        val errorLimit = searchResult.getLimit()
        if(!SearchChecker.isSuccess(errorLimit)) {
            return JsonArrayCursor.createErrorCursor(errorLimit)
        }
        // The list is capped at ten: 25 results give subList(0, 10), while 4 results are returned
        // whole.
        val searchList = searchResult.getSearchList().let { it.subList(0, 10.coerceAtMost(it.size)) }
        FileModifiedCache.cacheModifiedTimes(searchList)
        val cursor = createCursor(searchList)

        // The success code and deeplinks are only attached on this path; error cursors skip them.
        cursor.extras.putInt("code", 200)
        cursor.extras.putString(
            "search_deeplink",
            "filemanager://deeplink.search?CATEGORY_TYPE=3&CATEGORY_KEY_WORD=" + Uri.encode(keyword)
        )
        cursor.extras.putString("doc_deeplink", "filemanager://deeplink.doc")
        cursor.extras.putString("open_deeplink", "filemanager://deeplink.open?file_path=")
        return cursor
    }


    /**
     * Only BaseCursorItem and RemoteFileBean entries become SearchMediaBean rows; any other bean
     * is skipped silently. The beans are serialized into one JSON array that backs the returned
     * cursor.
     */
    fun createCursor(list : List<BaseFileBean>) : Cursor {
        val searchMediaBeans = arrayListOf<SearchMediaBean>()
        list.forEach {
            when (it) {
                is BaseCursorItem -> {
                    searchMediaBeans.add(SearchMediaBean(it))
                }

                is RemoteFileBean -> {
                    searchMediaBeans.add(SearchMediaBean(it))
                }
            }
        }
        val json = GsonUtil.toJson2(searchMediaBeans)
        Logger2.d("SearchDocLoader", "createCursor $json")
        return JsonArrayCursor(json)
    }


}
