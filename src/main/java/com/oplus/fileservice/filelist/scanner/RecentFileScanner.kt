/*
 * Loads recent files through RecentDataLoader, flattens the grouped result into one list, cuts out
 * the requested page and turns it into WebFileBean objects. load() returns null at once, and the
 * page reaches the listener through ServiceRecentlyCallBack instead. On success, the callback
 * caches thumbnails for some local types on an IO coroutine before it calls onScanSuccess.
 * paginate writes totalCount and the corrected pageNo back into fields, so the ScanResult carries
 * the clamped values. Both the failure and the invalid callbacks report onScanFailed with null.
 */
package com.oplus.fileservice.filelist.scanner

import com.velvatra.common.utils.FileFormatUtils
import com.velvatra.common.utils.Logger
import com.oplus.filemanager.recent.task.RecentLoadCallback
import com.oplus.fileservice.bean.WebFileBean
import com.oplus.fileservice.utils.FileTypeUtils
import com.oplus.fileservice.utils.WebThumbCacheManager
import coroutine.CoroutineScopeProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import recententity.RecentFileEntity
import recententity.RecentFileGroup
import recentloader.RecentDataLoader
import scan.ScanResult
import org.apache.commons.io.FilenameUtils
import dateutils.DateFormatUtils

/**
 * pageNo and pageSize are vars because paginate corrects them in place, and fileBeans holds the
 * page built by the last successful load.
 */
class RecentFileScanner(private var pageNo: Int, private var pageSize: Int) : BaseScanner2() {
    private var totalCount = 0
    private var fileBeans = arrayListOf<WebFileBean>()

    companion object {}

    private val loader = RecentDataLoader()


    override fun load(): ScanResult? {
        // The files come back through the callback, so nothing is returned here.
        loader.loadRecentFiles(1, null, ServiceRecentlyCallBack())
        return null
    }


    override fun cancel() {
        loader.cancel()
    }


    inner class ServiceRecentlyCallBack : RecentLoadCallback {

        override fun loadSucc(type: Int, list: List<RecentFileGroup>?) {
            // A null list reports an empty result with pageNo reset to 1, and it sends the
            // fileBeans already held, which is empty before any successful load.
            if(list == null){
                totalCount = 0
                pageNo = 1
                listener?.onScanSuccess(ScanResult(pageNo, totalCount, fileBeans))
                return
            }

            // paginate must run before the ScanResult is built because it sets totalCount and may
            // change pageNo.
            val list1 = flattenResults(list)
            val pageList = paginate(list1)
            fileBeans = toWebFileBeans(pageList)

            // onScanSuccess is called from this IO coroutine, and only after the thumbnails have
            // been cached.
            CoroutineScopeProvider.getAppScope().launch(Dispatchers.IO) {
                // Thumbnails are cached only for beans of local type 64, 4 or 16
                val tempBeans = arrayListOf<WebFileBean>()
                fileBeans.forEach {
                    if (it.getMLocalType() == 64 || it.getMLocalType() == 4 ||
                        it.getMLocalType() == 16
                    ) {
                        tempBeans.add(it)
                    }
                }
                WebThumbCacheManager.cacheThumbnails(tempBeans)
                listener?.onScanSuccess(ScanResult(pageNo, totalCount, fileBeans))
            }
        }

        override fun loadFail(type: Int, extra: Any?) {
            listener?.onScanFailed(null)
        }

        override fun loadInvalid() {
            listener?.onScanFailed(null)
        }

    }

    fun paginate(result: List<RecentFileEntity>): List<RecentFileEntity> {
        this.totalCount = result.size

        if (pageSize < 1) {
            pageSize = 50
            Logger.d("RecentFileScanner", "Service modify mPageSize $pageSize")
        }

        // This is ceiling division. For example, 120 files with pageSize 50 give 2 + 1 = 3 pages,
        // so a pageNo of 5 is clamped to 3 and the page spans indexes 100 to 120.
        val pageTotal   = totalCount / pageSize + if (totalCount % pageSize > 0) 1 else 0
        if (pageNo > pageTotal) {
            Logger.d("FileSelectPathService", "mPageNo > pageTotal is ${pageNo > pageTotal}, mPageNo = $pageNo")
            pageNo = pageTotal
        }

        // With an empty list pageTotal is 0, so pageNo first drops to 0 and is raised back to 1
        // here. That gives start 0 and end 0, which is an empty subList.
        if (pageNo < 1) {
            pageNo = 1
        }

        val start = (pageNo - 1) * pageSize
        val end = if (pageSize * pageNo <= totalCount) pageSize * pageNo else totalCount

        return result.subList(start, end)
    }

    /**
     * Walks groups, then subgroups, then files in order, and skips null subgroups and null files.
     */
    fun flattenResults(data: List<RecentFileGroup>): List<RecentFileEntity> {
        val resultList = mutableListOf<RecentFileEntity>()
        data.forEach {
            it.getSubGroups().forEach {
                it?.getFiles()?.forEach {
                    it?.let {
                        resultList.add(it)
                    }
                }
            }
        }
        return resultList
    }

    /**
     * The file name is the display name without its extension. The format comes from the display
     * name, and the file type comes from that format.
     */
    private fun toWebFileBeans(list: List<RecentFileEntity>): ArrayList<WebFileBean> {
        val fileBeans = arrayListOf<WebFileBean>()
        list.forEach { fileEntry ->
            val recentFileEntity = WebFileBean().apply {
                setMFileName(FilenameUtils.getBaseName(fileEntry.getDisplayName()))
                setMFilePath(fileEntry.getAbsolutePath())
                setMFileSize(fileEntry.getSize())
                setMFileFormat(FileFormatUtils.getFormat(fileEntry.getDisplayName()))
                setMFileType(FileTypeUtils.getFileType(getMFileFormat()))
                setMLastModifyDate(DateFormatUtils.formatDate(fileEntry.getLastModified()))
                setMLocalType(fileEntry.getLocalType())
            }
            fileBeans.add(recentFileEntity)
        }
        Logger.d("RecentFileScanner", "transformRecentFileEntityToWebFileBean finish()")
        return fileBeans
    }

}
