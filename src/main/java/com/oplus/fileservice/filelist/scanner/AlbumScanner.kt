/*
 * Loads one page of media from the album named by bucketKey and delivers it to the listener as web
 * file beans. getResult runs the relation query for bucketKey, pageNo and pageSize and hands the
 * load result to handleQueryResult, which converts each row with toWebFileBean and splits the
 * beans into the first pageSize and the rest. An IO coroutine then stores thumbnails for the first
 * group when cacheEnabled, sends that group to listener.onResult, and only then pre-generates
 * thumbnails for the rest.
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

class AlbumScanner(
    private val bucketKey: String,
    var pageNo: Int,
    private var pageSize: Int,
    private var cacheEnabled: Boolean
) : BaseScanTask() {

    companion object {
        private const val TAG = "AlbumScanner"
    }

    /**
     * Total reported by the latest load result, sent with each callback.
     */
    private var total = 0
    private fun handleQueryResult(result: WebAlbumLoadResult) {
        // Only MediaStoreFileWrapper rows are kept; anything else in mResultList is skipped.
        val resultList = result.mResultList.filterIsInstance<MediaStoreFileWrapper>()
        total = result.mTotal
        // pageNo is overwritten with the page the query reports, which the callback then sends
        // back.
        pageNo = result.mPageNo
        val webFileList: MutableList<WebFileBean> = mutableListOf()
        val lazyWebFileList: MutableList<WebFileBean> = mutableListOf()
        FileLogger.debugWithTag(TAG, "transformImageFileToWebFile -> resultList Size = ${resultList.size}")
        resultList.forEach { imageFileWrapper ->
            FileLogger.debugWithTag(TAG, "handleQueryResult -> imageFileWrapper = $imageFileWrapper")
            // With pageSize 20 and 25 rows, beans 1 to 20 go to webFileList and 21 to 25 to
            // lazyWebFileList; the check uses the list size, not the row index.
            val webFileBean = toWebFileBean(imageFileWrapper = imageFileWrapper)
            // beans past the page size only get their thumbnails saved after the callback
            if (webFileList.size < pageSize) {
                webFileList.add(webFileBean)
            } else {
                lazyWebFileList.add(webFileBean)
            }
        }
        AppScope.getScope().launch(Dispatchers.IO) {
            if (cacheEnabled) {
                WebThumbCacheManager.storeWebThumbnails(webFileList)
            }
            FileLogger.debugWithTag(TAG, "mScannerCallback , mPageNo =$pageNo, mTotal =$total  result.size =${resultList.size}")
            listener?.onResult(WebScannerResult(pageNo, total, webFileList))
            // Runs after onResult returns, so the listener does not wait for these beans, and they
            // are not part of the callback.
            WebThumbCacheManager.preGeneratedThumbnails(lazyWebFileList)
        }
    }

    /**
     * Always returns null. The result reaches the caller through listener from handleQueryResult.
     */
    override fun getResult(): WebScannerResult? {
        FileLogger.debugWithTag(TAG, "scannerFiles -> bucketKey = $bucketKey")
        handleQueryResult(
            result = MediaStoreQuery.buildRelationQuery(
                bucketKey,
                pageNo,
                pageSize,
                2
            )
        )
        return null
    }

    /**
     * Base name and extension come from displayName, and the file type from that extension.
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
}
