/*
 * Loads recently used files and returns one page of them as web file beans, caching thumbnails for
 * some of them first. getResult starts the RecentFileObserver load and returns null.
 * RecentFileLoadCallback then flattens the grouped entries, pages them and maps them, and on an IO
 * coroutine it stores thumbnails before reporting to the listener. A failed load and an invalid
 * load both report an error with no cause, and reset releases the observer.
 */
package com.oplus.fileservice.filelist.scanner

import app.result.ExpandGroupItemEntity
import app.result.RecentFileEntity
import app.scopes.AppScope
import app.web.WebFileHelper
import app.web.WebThumbCacheManager
import album.WebScannerResult
import category.DateFormatter
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileTypeUtils
import com.oplus.filemanager.recent.task.RecentLoadCallback
import com.oplus.filemanager.recent.utils.RecentFileObserver
import com.oplus.fileservice.bean.WebFileBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.apache.commons.io.FilenameUtils

class RecentFilesScanner(
    private var pageNo: Int,
    private var pageSize: Int,
    private var filterLocal: Boolean
) : BaseScanTask() {

    private val recentManager = RecentFileObserver()

    private var totalCount = 0

    /**
     * Holds the last mapped page; the null-list branch reports whatever it holds at that moment.
     */
    private var files: ArrayList<WebFileBean> = arrayListOf()

    override fun reset() {
        recentManager.release()
    }

    override fun getResult(): WebScannerResult? {
        recentManager.startLoad(1, null, RecentFileLoadCallback())
        return null
    }

    private inner class RecentFileLoadCallback : RecentLoadCallback {

        override fun loadSucc(code: Int, list: List<*>?) {
            // data is null only when the loader passes a null list. A non-null list with no group
            // entities gives an empty list and takes the paging branch.
            val data = list?.filterIsInstance<ExpandGroupItemEntity>()
            if (data == null) {
                totalCount = 0
                pageNo = 1

                // Reports a total of 0 and page 1 without paging.
                listener?.onResult(WebScannerResult(pageNo, totalCount, files))
            } else {
                // Paging and mapping run on the thread that calls loadSucc; only the thumbnail
                // step moves to Dispatchers.IO.
                val entities: List<RecentFileEntity> = paginate(flattenEntries(data))
                files = toWebFileBeans(entities)
                AppScope.getScope().launch(Dispatchers.IO) {
                    // Local types 64, 4 and 16 get their thumbnails cached when filtering is on
                    val localRecentList = arrayListOf<WebFileBean>()
                    files.forEach {
                        // When filterLocal is false nothing is added, so storeWebThumbnails
                        // receives an empty list.
                        if (filterLocal && (it.mLocalType == 64
                                    || it.mLocalType == 4
                                    || it.mLocalType == 16))
                            localRecentList.add(it)
                    }
                    WebThumbCacheManager.storeWebThumbnails(localRecentList)
                    // The result is sent only after the thumbnail call returns, and from the IO
                    // coroutine, so the listener runs off the loader's callback thread.
                    listener?.onResult(WebScannerResult(pageNo, totalCount, files))
                }
            }
        }

        override fun loadFail(code: Int, data: Any?) {
            listener?.onError(null)
        }

        override fun loadInvalid() {
            listener?.onError(null)
        }
    }

    /**
     * Groups are read in order and their children appended in order; null children are dropped.
     */
    fun flattenEntries(data: List<ExpandGroupItemEntity>): List<RecentFileEntity> {
        val files = arrayListOf<RecentFileEntity>()
        data.forEach {
            it.getChildren().forEach { entity ->
                if (entity != null) {
                    files.add(entity)
                }
            }
        }
        return files
    }

    /**
     * With 7 items and pageSize 3 there are 3 pages, so page 3 returns only the seventh item and a
     * requested page 9 is pulled back to 3. A size below 1 becomes 50, and an empty list gives
     * page 1 with an empty slice.
     */
    fun paginate(result: List<RecentFileEntity>): List<RecentFileEntity> {
        totalCount = result.size
        if (pageSize < 1) {
            pageSize = 50
            FileLogger.debugWithTag(
                "RecentFileScanner",
                "Service modify mPageSize $pageSize"
            )
        }
        var pageTotal = totalCount / pageSize
        val pageRest = totalCount % pageSize
        if (pageRest > 0) {
            pageTotal++
        }
        if (pageNo > pageTotal) {
            FileLogger.debugWithTag("FileSelectPathService", "mPageNo > pageTotal is true, mPageNo = $pageNo")
            pageNo = pageTotal
        }
        if (pageNo < 1) {
            pageNo = 1
        }
        return result.subList(
            pageSize * (pageNo - 1),
            if (pageSize * pageNo > totalCount) totalCount else pageSize * pageNo
        )
    }

    private fun toWebFileBeans(it: List<RecentFileEntity>): ArrayList<WebFileBean> {
        val result = arrayListOf<WebFileBean>()
        it.forEach { file ->
            result.add(
                WebFileBean()
                    .apply {
                        this.mFileName =
                            FilenameUtils.getBaseName(file.displayName)
                        this.mFilePath = file.absolutePath
                        this.mFileSize = file.size
                        this.mFileFormat =
                            FileTypeUtils.getFileExtension(file.displayName)
                        this.mFileType = WebFileHelper.INSTANCE.getFileType(this.mFileFormat)
                        this.mLastModifyDate =
                            DateFormatter.formatDate(file.dateModified)
                        this.mDateModified = file.dateModified
                        // localType is copied so that the thumbnail filter in loadSucc can test
                        // it.
                        this.mLocalType = file.localType
                    })
        }
        FileLogger.debugWithTag("RecentFileScanner", "transformRecentFileEntityToWebFileBean finish()")
        return result
    }
}
