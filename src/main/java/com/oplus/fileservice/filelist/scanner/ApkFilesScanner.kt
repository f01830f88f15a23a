/*
 * Loads the APK file list through a loader, cuts out the requested page and sends it, with the
 * total count, to the listener inherited from BaseScanTask. getResult only starts the loader and
 * returns null. The real result arrives later, when the loader calls onLoadComplete. That callback
 * builds WebFileBean objects for the page on the calling thread, then moves to an IO coroutine to
 * store thumbnails if asked and send a WebScannerResult. Paging corrects pageNo and pageSize, so
 * the page number reported back can differ from the one requested.
 */
package com.oplus.fileservice.filelist.scanner

import album.WebScannerResult
import app.base.ContentObservers
import app.compat2.MediaStoreQuery
import app.scopes.AppScope
import app.web.WebFileHelper
import app.web.WebThumbCacheManager
import category.DateFormatter
import com.velvatra.common.MyApplication
import com.velvatra.common.controller.LoaderCallbacks
import com.velvatra.common.controller.LoaderController
import com.velvatra.common.fileutils.UriHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileTypeUtils
import com.oplus.fileservice.bean.WebFileBean
import com.oplus.fileservice.filelist.loader.ApkLoader2
import data.MediaFileWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.apache.commons.io.FilenameUtils

class ApkFilesScanner(
    pageNo: Int,
    private var pageSize: Int,
    private val categoryType: Int,
    private val cacheResult: Boolean,
) : BaseScanTask() {
    /**
     * Can be read from outside but is only changed here, where buildPageBeans clamps it into the
     * range from 1 to the page count.
     */
    var pageNo = pageNo
        private set

    /**
     * Size of the whole loaded list, not of the page; buildPageBeans sets it before the result is
     * sent.
     */
    private var total = 0

    private val loaderManager: LoaderController = LoaderController()

    override fun getResult(): WebScannerResult? {
        loaderManager.initLoader(
            LOADER_APP_ID, ApkLoaderCallback(
                categoryType, false
            )
        )
        // Always null; callers receive the page later through the listener.
        return null
    }

    private inner class ApkLoaderCallback(
        private val categoryType: Int,
        private val cacheResult: Boolean,
    ) : LoaderCallbacks {

        override fun onCreateLoader(): ContentObservers {
            return ApkLoader2(
                MyApplication.getAppContext(),
                UriHelper.getMediaUri(16),
                MediaStoreQuery.getMediaCountSql(16),
                categoryType,
                cacheResult
            )
        }

        fun onDataLoaded(data: List<MediaFileWrapper>?) {
            val webFileBeans = buildPageBeans(data)
            AppScope.scope.launch(Dispatchers.IO) {
                // Thumbnail caching and the listener call run on the IO dispatcher; the bean list
                // is already built, so the coroutine only reads it.
                if (this@ApkFilesScanner.cacheResult) {
                    WebThumbCacheManager.storeWebThumbnails(webFileBeans)
                }
                FileLogger.debugWithTag(
                    TAG, "mScannerCallback , mPageNo =" + this@ApkFilesScanner.pageNo + ", mTotal =" + this@ApkFilesScanner.total
                )
                listener?.onResult(
                    WebScannerResult(
                        this@ApkFilesScanner.pageNo, this@ApkFilesScanner.total, webFileBeans
                    )
                )
            }
        }

        override fun onLoadComplete(data: Any?) {
            // Unchecked cast; a null result gives an empty page with total 0.
            this.onDataLoaded(data as List<MediaFileWrapper>?)
        }
    }

    private fun buildPageBeans(wrapperList: List<MediaFileWrapper>?): ArrayList<WebFileBean> {
        total = wrapperList?.size ?: 0
        // Falling back to 50 keeps the division and remainder below from using zero.
        if (pageSize < 1) {
            pageSize = 50
            FileLogger.debugWithTag(TAG, "Service modify mPageSize 50")
        }
        // Rounds up: total 120 with pageSize 50 gives 2 + 1 = 3 pages.
        val pageTotal: Int =
            total / pageSize + if (total % pageSize > 0) 1 else 0
        if (pageNo > pageTotal) {
            FileLogger.debugWithTag(
                "FileSelectPathService",
                "mPageNo > pageTotal is true, mPageNo = $pageNo"
            )
            // Asking for page 5 of 3 gives page 3; with total 0 there are 0 pages, and the next
            // check raises pageNo to 1.
            pageNo = pageTotal
        }
        if (pageNo < 1) {
            pageNo = 1
        }
        // The start is (pageNo - 1) * pageSize and the end is capped at total: page 3 of 120 items
        // with size 50 is subList(100, 120), and an empty list gives subList(0, 0).
        val pageList = wrapperList?.subList(
            (pageNo - 1) * pageSize,
            if (pageSize * pageNo <= total) pageSize * pageNo else total
        )
        val webFileInfoList = ArrayList<WebFileBean>()
        pageList?.forEach {
            val bean = WebFileBean()
            bean.mFileName = FilenameUtils.getBaseName(it.displayName)
            bean.mFilePath = it.path
            // A missing id becomes 0.
            bean.mFileId = it.idValue ?: 0
            bean.mFileSize = it.size
            bean.mFileFormat = FileTypeUtils.getFileExtension(it.displayName)
            // The file type comes from the extension computed on the line above.
            bean.mFileType = WebFileHelper.INSTANCE.getFileType(bean.mFileFormat)
            bean.mLastModifyDate = DateFormatter.formatDate(it.dateModified)
            bean.mDateModified = it.dateModified
            bean.mLocalType = it.localType
            webFileInfoList.add(bean)
        }
        return webFileInfoList
    }

    companion object {
        private const val TAG = "ApkFilesScanner"
        private const val LOADER_APP_ID = -1943753821
    }
}
