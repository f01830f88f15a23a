/*
 * Lists one page of recycle-bin entries for the web file service. getResult starts a loader whose
 * callback receives the recycled file wrappers, cuts out the requested page and converts it to
 * WebFileBeans. On an IO coroutine it then counts the items inside "files" entries and stores
 * thumbnails before reporting to the listener. paginate rewrites mCount, mPageNo and mPageSize, so
 * the reported result carries the clamped values rather than the constructor arguments.
 */
package com.oplus.fileservice.filelist.scanner

import album.WebScannerResult
import app.scopes.AppScope
import app.web.WebFileHelper
import app.web.WebThumbCacheManager
import category.DateFormatter
import com.velvatra.common.MyApplication
import com.velvatra.common.controller.LoaderCallbacks
import com.velvatra.common.controller.LoaderController
import com.velvatra.common.utils.FileTypeUtils
import com.velvatra.common.utils.Logger2
import com.oplus.fileservice.bean.WebFileBean
import com.oplus.fileservice.filelist.loader.WebRecycleBinLoader
import data.RecycleFileWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import app.base.ContentObservers as IObserverLoader
import org.apache.commons.io.FilenameUtils

class RecycleBinScanner(private var mPageNo: Int, private var mPageSize: Int, private var mSortMode: Int, private var mIsFetchFolderItem: Boolean):BaseScanTask() {
    companion object {
        private const val TAG = "RecycleBinScanner"
        private const val COUNT_TIME_OUT = 10000L
    }

    private val mLoaderController = LoaderController()
    private var mCount = 0

    override fun getResult(): WebScannerResult? {
        // The listing arrives later through listener, from onLoadComplete, so this always returns
        // null.
        mLoaderController.initLoader(-748855862, ScanLoaderCallback())
        return null
    }

    inner class ScanLoaderCallback : LoaderCallbacks {
        override fun onCreateLoader(): IObserverLoader? {
            return WebRecycleBinLoader(MyApplication.getAppContext()).apply {
                setSortMode(mSortMode)
            }
        }

        override fun onLoadComplete(data: Any?) {
            handleResult(data as List<RecycleFileWrapper>?)
        }

        fun handleResult(files: List<RecycleFileWrapper>?) {
            var webFileBeans: List<WebFileBean> = ArrayList()
            // A null load reports an empty first page with a count of 0.
            if (files == null) {
                mCount = 0
                mPageNo = 1
                listener?.onResult(WebScannerResult(mPageNo, mCount, webFileBeans))
            } else {
                var pageFiles = paginate(files)
                webFileBeans = toWebFileBeans(pageFiles)

                // The cast in the next line holds because toWebFileBeans builds an ArrayList. The
                // listener is only called after convertAsync has filled mFolderItem and stored
                // thumbnails.
                AppScope.getScope().launch(Dispatchers.IO) {
                    convertAsync(webFileBeans as ArrayList<WebFileBean>)
                    listener?.onResult(WebScannerResult(mPageNo, mCount, webFileBeans))
                }
            }
        }
    }

    private suspend fun convertAsync(list: ArrayList<WebFileBean>) = runBlocking {
        val folderList = ArrayList<WebFileBean>()
        for (webFileBean in list) {
            // These local types are gathered for thumbnail storing only when folder items were
            // requested.
            if (mIsFetchFolderItem && (webFileBean.mLocalType == 64 || webFileBean.mLocalType == 4 || (webFileBean.mLocalType == 16))) {
                folderList.add(webFileBean)
            }
        }

        // Only entries that toWebFileBeans typed as "files" get an item count, and each count runs
        // in its own coroutine.
        val jobs = list.filter { it.mFileType == "files" }.map { task ->
            AppScope.getScope().async(Dispatchers.IO) {
                val count = AppScope.getScope().async(Dispatchers.IO) {
                    WebFileHelper.INSTANCE.countFiles(task.mFilePath, false)
                }
                // After 10 seconds success is null and mFolderItem keeps its old value. The count
                // runs in AppScope rather than as a child, so the timeout does not stop it.
                val success = withTimeoutOrNull(COUNT_TIME_OUT) {
                    task.mFolderItem = count.await()
                    true // 返回值，如果成功，success为true
                }
                Logger2.debugWithTag(TAG, "${task.mFileFormat} get Files mFolderItem $success")
            }
        }

        (jobs + async(Dispatchers.IO) { WebThumbCacheManager.storeWebThumbnails(folderList) }).awaitAll()
    }

    /**
     * Clamps the page into range and returns a view of that page. For example, 120 entries with
     * page size 50 give 3 pages, so page 5 becomes page 3, which is subList(100, 120). An empty
     * list makes pageTotal 0, so mPageNo ends at 1 and the result is subList(0, 0).
     */
    fun paginate(result: List<RecycleFileWrapper>): List<RecycleFileWrapper> {
        mCount = result.size
        if (mPageSize < 1) {
            mPageSize = 50
            Logger2.debugWithTag(TAG, "Service modify mPageSize " + 50)
        }
        var pageTotal = mCount / mPageSize
        if (mCount % mPageSize > 0) {
            pageTotal++
        }
        if (mPageNo > pageTotal) {
            Logger2.debugWithTag("FileSelectPathService", "mPageNo > pageTotal is true, mPageNo = $mPageNo")
            mPageNo = pageTotal
        }
        if (mPageNo < 1) {
            mPageNo = 1
        }
        val toIndex = if (mPageSize * mPageNo > mCount) {
            mCount
        } else {
            mPageSize * mPageNo
        }
        return result.subList((mPageNo - 1) * mPageSize, toIndex)
    }

    private fun toWebFileBeans(list: List<RecycleFileWrapper>): ArrayList<WebFileBean> {
        val beans = ArrayList<WebFileBean>()
        for (file in list) {
            val webFileBean = WebFileBean()
            webFileBean.mFilePath = file.recyclePath
            // A null idText leaves the id null, and non-numeric text throws NumberFormatException.
            webFileBean.mFileId = file.idText?.toInt()
            webFileBean.mFileSize = file.size
            webFileBean.mFileFormat = FileTypeUtils.getFileExtension(file.displayName)
            var fileType:String
            // Entries of local type 2 keep their full display name, get no format and the type
            // "files", which marks them for counting in convertAsync.
            if (file.localType == 2) {
                webFileBean.mFileFormat = ""
                webFileBean.mFileName = file.displayName
                fileType = "files"
            }else{
                webFileBean.mFileName = FilenameUtils.getBaseName(file.displayName)
                fileType = WebFileHelper.INSTANCE.getFileType(webFileBean.mFileFormat)
            }
            webFileBean.mFileType = fileType
            webFileBean.mLocalType = file.localType
            // The recycle date is kept both as formatted text and as the raw value.
            webFileBean.mLastModifyDate = DateFormatter.formatDate(file.recycleDate)
            webFileBean.mDateModified = file.recycleDate
            beans.add(webFileBean)
        }
        Logger2.debugWithTag(TAG, "transformRecycleFileWrapperToWebFileBeans finish()")
        return beans
    }
}
