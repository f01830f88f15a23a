/*
 * Loads audio files for the given category in a chosen sort order, slices out one page and sends
 * it, with the total count, through the inherited listener. getResult only registers the loader
 * and returns null. When loading completes, onLoadComplete keeps only AudioFileWrapper entries,
 * and paginate2 clamps pageNo and pageSize and picks the page. buildWebFileBeans then turns that
 * page into WebFileBean objects, and an IO coroutine caches thumbnails if asked before sending the
 * WebScannerResult. Paging changes pageNo, pageSize and total, so the result reports the corrected
 * page.
 */
package com.oplus.fileservice.filelist.scanner

import album.WebScannerResult
import app.base.ContentObservers
import app.scopes.AppScope
import app.web.WebFileHelper
import app.web.WebThumbCacheManager
import category.DateFormatter
import com.velvatra.common.MyApplication
import com.velvatra.common.controller.LoaderCallbacks
import com.velvatra.common.controller.LoaderController
import com.velvatra.common.fileutils.UriHelper
import com.velvatra.common.utils.FileLogger
import com.oplus.filemanager.category.audiovideo.ui.CategoryAudioLoader
import com.oplus.fileservice.bean.WebFileBean
import data.AudioFileWrapper
import filemanager.loader.UriLoadResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.apache.commons.io.FilenameUtils

class AudioFilesScanner(
    private var pageNo: Int,
    private var pageSize: Int,
    private val sortOrder: Int,
    private val categoryType: Int,
    private val cacheResult: Boolean,
) : BaseScanTask() {
    /**
     * paginate2 overwrites this before any result is sent, so the starting 1 is never reported.
     */
    private var total = 1

    private val loaderManager: LoaderController = LoaderController()

    override fun getResult(): WebScannerResult? {
        loaderManager.initLoader(
            LOADER_AUDIO_ID,
            AudioLoaderCallback()
        )
        // Always null; the page is delivered later through the listener.
        return null
    }

    private inner class AudioLoaderCallback : LoaderCallbacks {

        override fun onCreateLoader(): ContentObservers {
            FileLogger.debugWithTag(TAG, "mCategoryType =$categoryType")
            return CategoryAudioLoader(
                MyApplication.getAppContext(),
                UriHelper.getMediaUri(categoryType),
                null,
                categoryType,
                true
            ).apply {
                // The sort order is set on the loader before it is returned, so the list arrives
                // already sorted and paging keeps that order.
                this.applySortType(sortOrder)
            }
        }

        fun onDataLoaded(uriLoadResult: UriLoadResult?) {
            // Entries of other types are dropped before counting, so total counts only audio
            // wrappers; a null load result gives a null list and so an empty page.
            val list = paginate2(uriLoadResult?.resultList?.filterIsInstance<AudioFileWrapper>())
            val webFileBeans: ArrayList<WebFileBean> = buildWebFileBeans(list)
            // The beans are built on the calling thread; only caching and the listener call run on
            // the IO dispatcher.
            AppScope.scope.launch(Dispatchers.IO) {
                // only the audio category caches its result list
                if (cacheResult && categoryType == 4) {
                    WebThumbCacheManager.storeWebThumbnails(webFileBeans)
                }
                FileLogger.debugWithTag(
                    TAG, "mScannerCallback , mPageNo =" + this@AudioFilesScanner.pageNo + ", mTotal =" + this@AudioFilesScanner.total
                )
                listener?.onResult(
                    WebScannerResult(
                        this@AudioFilesScanner.pageNo, this@AudioFilesScanner.total, webFileBeans
                    )
                )
            }
        }

        override fun onLoadComplete(data: Any?) {
            // Unchecked cast of the loader's result object.
            this.onDataLoaded(data as UriLoadResult?)
        }
    }

    private fun buildWebFileBeans(list: List<AudioFileWrapper>?): ArrayList<WebFileBean> {
        val webFileInfoList = ArrayList<WebFileBean>()
        list?.forEach {
            val bean = WebFileBean()
            bean.mFileName = FilenameUtils.getBaseName(it.displayName)
            bean.mFilePath = it.path
            // Copied as it is, with no default for a missing id.
            bean.mFileId = it.idValue
            bean.mFileSize = it.size
            // The display name's extension, which is an empty string when the name has none.
            bean.mFileFormat = FilenameUtils.getExtension(it.displayName)
            bean.mFileType = WebFileHelper.INSTANCE.getFileType(bean.mFileFormat)
            bean.mLastModifyDate = DateFormatter.formatDate(it.dateModified)
            bean.mDateModified = it.dateModified
            bean.mLocalType = it.localType
            webFileInfoList.add(bean)
        }
        return webFileInfoList
    }

    private fun paginate2(wrapperList: List<AudioFileWrapper>?): List<AudioFileWrapper>? {
        total = wrapperList?.size ?: 0
        // A page size below 1 falls back to 50, which also keeps the division and remainder below
        // from using zero.
        if (pageSize < 1) {
            pageSize = 50
            FileLogger.debugWithTag(TAG, "Service modify mPageSize 50")
        }
        // Rounds up: 101 items with page size 50 gives 2 + 1 = 3 pages.
        val pageTotal: Int =
            total / pageSize + if (total % pageSize > 0) 1 else 0
        if (pageNo > pageTotal) {
            FileLogger.debugWithTag(
                "FileSelectPathService",
                "mPageNo > pageTotal is true, mPageNo = $pageNo"
            )
            // Asking for page 7 of 3 returns page 3; an empty list gives 0 pages, and the next
            // check lifts pageNo to 1.
            pageNo = pageTotal
        }
        if (pageNo < 1) {
            pageNo = 1
        }
        // The end index is capped at total: page 3 of 101 items is subList(100, 101), and an empty
        // list gives subList(0, 0).
        return wrapperList?.subList(
            (pageNo - 1) * pageSize, if (pageSize * pageNo <= total) pageSize * pageNo else total
        )
    }

    companion object {
        private const val TAG = "AudioFilesScanner"
        private const val LOADER_AUDIO_ID = -185889187
    }
}
