/*
 * Loads one page of images from the media store and hands it to the listener as web file beans.
 * getResult turns sortType into a sort order, runs the image query for pageNo and pageSize, and
 * passes the load result to dispatchResult. dispatchResult converts each row with toWebFileBean,
 * then launches an IO coroutine that stores thumbnails when cacheEnabled and calls
 * listener.onResult. getResult returns before that coroutine runs to the end.
 */
package com.oplus.fileservice.filelist.scanner

import album.WebScannerResult
import category.DateFormatter
import com.velvatra.common.utils.FileLogger
import com.oplus.fileservice.bean.WebFileBean
import app.compat2.MediaStoreQuery
import data.MediaStoreFileWrapper
import data.WebAlbumLoadResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.apache.commons.io.FilenameUtils
import app.scopes.AppScope
import app.web.WebFileHelper
import app.web.WebThumbCacheManager

class AlbumFilesScanner(
    private var pageNo: Int,
    private var pageSize: Int,
    private var sortType: Int,
    private val cacheEnabled: Boolean
) : BaseScanTask() {

    companion object {
        private const val TAG = "AlbumFilesScanner"
    }

    /**
     * Maps sortType to an ORDER BY clause over media store columns, with date_modified DESC as the
     * last key in every shown case; any other value gives null, which is passed on to the query.
     */
    fun getSortOrder(sortType: Int): String? {
        return when (sortType) {
            0 -> "_display_name ASC, date_modified DESC"
            2 -> "mime_type ASC, _display_name ASC, date_modified DESC"
            7 -> "_size DESC, date_modified DESC"
            9 -> "date_modified DESC"
            else -> null
        }
    }

    private var total = 0

    /**
     * Always returns null. The page reaches the caller only through listener, from a coroutine
     * started in dispatchResult.
     */
    override fun getResult(): WebScannerResult? {
        val sortOrder: String? = getSortOrder(sortType = sortType)
        FileLogger.debugWithTag(TAG, "scannerFiles -> sortOrder = $sortOrder")
        dispatchResult(
            result = MediaStoreQuery.buildImageQuery(
                pageNo,
                pageSize,
                sortOrder
            )
        )
        return null
    }

    /**
     * Splits displayName with FilenameUtils, so "photo.jpg" gives name "photo" and format "jpg",
     * and the file type is looked up from that extension.
     */
    fun toWebFileBean(imageFileWrapper: MediaStoreFileWrapper): WebFileBean {
        return WebFileBean().apply {
            this.mFileName = FilenameUtils.getBaseName(imageFileWrapper.displayName)
            this.mFilePath = imageFileWrapper.path
            this.mFileId = imageFileWrapper.mediaId
            this.mFileSize = imageFileWrapper.size
            this.mFileFormat = FilenameUtils.getExtension(imageFileWrapper.displayName)
            this.mFileType = WebFileHelper.INSTANCE.getFileType(this.mFileFormat)
            this.mLastModifyDate = DateFormatter.formatDate(imageFileWrapper.dateModified)
            this.mDateModified = imageFileWrapper.dateModified
            this.mLocalType = imageFileWrapper.localType
        }
    }

    fun dispatchResult(result: WebAlbumLoadResult) {
        // Rows of any other type are dropped, so the callback list can be shorter than the page.
        val resultList = result.mResultList.filterIsInstance<MediaStoreFileWrapper>()
        total = result.mTotal
        // pageNo and total come from the load result, so the callback reports the page the query
        // returned.
        pageNo = result.mPageNo
        val webFileList: MutableList<WebFileBean> = mutableListOf()
        FileLogger.debugWithTag(TAG, "transformImageFileToWebFile -> resultList Size = ${resultList.size}")
        resultList.forEach {
            webFileList.add(element = toWebFileBean(it))
        }
        // webFileList is complete before launch, and the coroutine only reads it.
        AppScope.getScope().launch(Dispatchers.IO) {
            if (cacheEnabled) {
                WebThumbCacheManager.storeWebThumbnails(webFileList)
            }
            FileLogger.debugWithTag(TAG, "mScannerCallback , mPageNo =$pageNo, mTotal =$total  result.size =${resultList.size}")
            listener?.onResult(
                WebScannerResult(
                    pageNo,
                    total,
                    webFileList
                )
            )
        }
    }
}
