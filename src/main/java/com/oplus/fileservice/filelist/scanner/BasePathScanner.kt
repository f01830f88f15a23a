/*
 * Scans a set of directories, either given outright or taken relative to each mounted volume, and
 * hands every visible entry name to the subclass's scanEntries to build beans. It drops
 * recycle-bin paths and keeps only the selected local types unless that selection contains 1. It
 * sorts through the subclass, cuts out one page, then turns that page into WebFileBeans. While
 * doing so it blocks until folder item counts and thumbnail storage finish. The fields pageNo,
 * pageSize and total are rewritten by pageResult, and getResult reads them after that call to
 * build the WebScannerResult, so paging must run before the result is built.
 */
package com.oplus.fileservice.filelist.scanner

import album.PathFileWrapper
import album.WebScannerResult
import app.animation.VolumeEnvironment
import app.base.BaseFileBean
import com.velvatra.common.MyApplication
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.RecycleBinPaths
import com.oplus.fileservice.bean.WebFileBean
import app.scopes.AppScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import app.web.WebFileHelper
import app.web.WebThumbCacheManager
import java.io.File

/**
 * countFolders only decides whether entries may enter the thumbnail list in
 * transformToWebFileBeans; folder item counting for "files" entries runs either way.
 */
abstract class BasePathScanner(var pageNo: Int, private var pageSize: Int, private var countFolders: Boolean = true) :
    ScanTask() {
    /**
     * After pageResult this is the size of the whole sorted list, not the page count; it stays 1
     * until a page is cut.
     */
    var total = 1

    /**
     * Refreshed from getVolumes on every getResult call; null switches the scan to treating paths
     * as absolute directories.
     */
    private var volumes: List<String>? = null

    private var paths: Array<String>? = null

    private var localTypes: List<Int>? = null

    /**
     * Called once per visible entry name in a listed directory, with the directory path and the
     * entry name; it may return null or several beans.
     */
    abstract fun scanEntries(
        volume: String?,
        now: String,
        name: String
    ): List<BaseFileBean>?

    abstract fun getVolumes(): List<String>?

    abstract fun getPaths(): Array<String>?
    abstract fun getSelectedTypes(): List<Int>?
    abstract fun sortItems(fileItems: List<BaseFileBean>): List<BaseFileBean>

    /**
     * Flow: gather beans from every directory, filter by type, sort, page, then convert. If any
     * step inside the try throws, the beans collected so far are still sorted and paged, so a
     * failure yields a partial or empty page rather than an exception.
     */
    override fun getResult(): WebScannerResult {
        var allFileList = ArrayList<BaseFileBean>()
        try {
            volumes = getVolumes()
            paths = getPaths()
            Logger2.debugWithTag(
                "BasePathScanner",
                "scannerFiles() mVolume.size = ${volumes?.size},mPath.size=${paths?.size}"
            )
            if (volumes == null) {
                // If getPaths also returned null, this throws, and the outer catch leaves the list
                // empty.
                paths!!.forEach {
                    val path = it
                    val file = File(path)
                    Logger2.debugWithTag("BasePathScanner", "scannerFiles() path=${file.absolutePath}")
                    if (file.isDirectory) {
                        var tempList: Array<String>?
                        try {
                            Logger2.debugWithTag("BasePathScanner", "scannerFiles() begin list")
                            tempList = JavaFileHelper.listNames(file)
                            Logger2.debugWithTag("BasePathScanner", "scannerFiles() end list")
                        } catch (ex: Exception) {
                            // A listing failure skips only this path; the forEach moves on to the
                            // next one.
                            Logger2.errorWithTag("BasePathScanner", ex.message)
                            return@forEach
                        }
                        if (tempList == null) {
                            Logger2.verboseWithTag("BasePathScanner", "file system can not fetch data")
                        } else {
                            val tempSize = tempList.size
                            Logger2.debugWithTag("BasePathScanner", "scannerFiles() tempSize=$tempSize")
                            var itemList: List<BaseFileBean>?
                            for (index in 0 until tempSize) {
                                var item = tempList[index]
                                // Dot-named entries are passed on only when hidden files are
                                // shown.
                                if (FileVisibility.instance.isShowHiddenFiles || !FileVisibility.instance.isDotName(
                                        item
                                    )
                                ) {
                                    itemList = scanEntries("", path, item)
                                    if (itemList != null && itemList.isNotEmpty()) {
                                        for (itemIndex in itemList) {
                                            // Entries whose path is in the recycle bin never reach
                                            // the result.
                                            if (RecycleBinPaths.isRecycleBinPath(itemIndex.path)) {
                                                continue
                                            }
                                            allFileList.add(itemIndex)
                                        }
                                    }
                                }
                            }
                            Logger2.debugWithTag("BasePathScanner", "scannerFiles() allFileList.size=${allFileList.size}")
                        }
                    }
                }
            } else {
                var itemList: List<BaseFileBean>? = null
                volumes!!.forEach {
                    val volume = it
                    // Unmounted volumes are skipped whole, so none of their paths are listed.
                    if (VolumeEnvironment.isUnmountedPath(MyApplication.getAppContext(), volume)) {
                        return@forEach
                    }
                    Logger2.debugWithTag("BasePathScanner", "scannerFiles() mVolume=$volume")
                    paths!!.forEach {
                        val path = it
                        // Each path is resolved under the current volume, so the same relative
                        // path is scanned once per mounted volume.
                        val file = File(volume, path)
                        Logger2.debugWithTag("BasePathScanner", "scannerFiles() path=${file.absolutePath}")
                        if (file.isDirectory) {
                            var tempList: Array<String>?
                            try {
                                Logger2.debugWithTag("BasePathScanner", "scannerFiles() begin list")
                                tempList = JavaFileHelper.listNames(file)
                                Logger2.debugWithTag("BasePathScanner", "scannerFiles() end list")
                            } catch (ex: Exception) {
                                Logger2.errorWithTag("BasePathScanner", ex.message)
                                return@forEach
                            }
                            if (tempList == null) {
                                Logger2.verboseWithTag("BasePathScanner", "file system can not fetch data")
                            } else {
                                val tempSize = tempList.size
                                Logger2.debugWithTag("BasePathScanner", "scannerFiles() tempSize=$tempSize")
                                for (index in 0 until tempSize) {
                                    var item = tempList[index]
                                    if (FileVisibility.instance.isShowHiddenFiles || !FileVisibility.instance.isDotName(
                                            item
                                        )
                                    ) {
                                        itemList = scanEntries(volume, path, item)
                                        if (itemList?.isNotEmpty() == true) {
                                            for (itemIndex in itemList!!) {
                                                if (RecycleBinPaths.isRecycleBinPath(itemIndex.path)) {
                                                    continue
                                                }
                                                allFileList.add(itemIndex)
                                            }
                                        }
                                    }
                                }
                                // itemList here holds only the result of the last scanEntries call
                                // in this directory, not a total.
                                Logger2.debugWithTag(
                                    "BasePathScanner",
                                    "scannerFiles() itemList.size=${itemList?.size},allFileList.size=${allFileList.size}"
                                )
                            }

                        }
                    }

                }
            }
            localTypes = getSelectedTypes()
            // No filter applies when the selection is null or contains 1. Example: selection [4]
            // keeps only beans whose localType is 4.
            if (localTypes != null && !localTypes!!.contains(1)) {
                var tempAllFileList = ArrayList<BaseFileBean>()
                for (item in allFileList) {
                    localTypes!!.let {
                        if (it.contains(item.localType)) {
                            tempAllFileList.add(item)
                        }
                    }
                }
                Logger2.debugWithTag("BasePathScanner", "scannerFiles() allFileList.size=${tempAllFileList.size}")
                allFileList = tempAllFileList
            }

        } catch (ex: Exception) {
            Logger2.errorWithTag("BasePathScanner", ex.message)
        }
        // Sorting happens on the full list before paging, so each page is a slice of one
        // consistent order.
        val sortedList = sortItems(allFileList)
        Logger2.debugWithTag("BasePathScanner", "scannerFiles() sortItems.size=${sortedList.size}")
        val webFileBeans = transformToWebFileBeans(pageResult(sortedList))
        return WebScannerResult(
            pageNo,
            total,
            webFileBeans
        )
    }

    /**
     * Example: 120 beans, pageSize 50 gives 3 pages; a requested pageNo of 5 is clamped to 3,
     * start is 100, and 150 exceeds 120, so end is 120 and 20 beans are returned.
     */
    fun pageResult(
        result: List<BaseFileBean>
    ): ArrayList<BaseFileBean> {
        total = result.size
        // A non-positive pageSize is replaced by 50, and the change persists for later calls on
        // this instance.
        if (pageSize < 1) {
            pageSize = 50
            Logger2.debugWithTag(
                "BasePathScanner",
                "Service modify mPageSize $pageSize"
            )
        }
        // Ceiling division, so a partly filled last page still counts as a page.
        var page = total / pageSize
        if (total % pageSize > 0) {
            page++
        }
        if (pageNo > page) {
            Logger2.debugWithTag(
                "FileSelectPathService",
                "mPageNo > pageTotal is true, mPageNo = $pageNo"
            )
            pageNo = page
        }
        // An empty list gives 0 pages, which clamps pageNo to 0 and then to 1; start and end are
        // both 0, so the page is empty.
        if (pageNo < 1) {
            pageNo = 1
        }
        val start = (pageNo - 1) * pageSize
        // When pageSize is 1000, end is always total, so the slice runs from start to the end of
        // the list.
        val end =
            if (pageNo * pageSize <= total && pageSize != 1000) pageNo * pageSize else total
        val list = ArrayList<BaseFileBean>()
        list.addAll(result.subList(start, end))
        return list
    }

    /**
     * Beans with a null path are dropped; each remaining one is wrapped by path, and it keeps the
     * source bean's localType.
     */
    private fun transformToWebFileBeans(list: List<BaseFileBean>): ArrayList<WebFileBean> {
        val webFileBeanList = ArrayList<WebFileBean>(list.size)
        for (cbf in list) {
            cbf.path?.let { path ->
                webFileBeanList.add(PathFileWrapper(path).apply {
                    mLocalType = cbf.localType
                })
            }
        }

        // Blocks until the folder item counts and the thumbnails are done
        runBlocking {
            // Thumbnails are only considered when countFolders is set and the localType is 64, 4
            // or 16. The list is capped at 50 entries, and it is empty when pageSize is 1000.
            val imageList = webFileBeanList.filter {
                if (countFolders && (it.mLocalType == 64 || it.mLocalType == 4 || it.mLocalType == 16)) {
                    return@filter true
                }
                return@filter false
            }.take(if (pageSize == 1000) 0 else if (webFileBeanList.size > 50) 50 else webFileBeanList.size)
            // One block is built per entry whose mFileType is "files", and one more block for
            // imageList. All of them go to awaitAll together.
            (webFileBeanList.filter {
                return@filter it.mFileType == "files"
            }.map {
                // Folder counts run on the application scope rather than inside runBlocking, but
                // awaitAll still makes this call wait for each of them and for the thumbnail job.
                AppScope.getScope().async(
                    Dispatchers.IO
                ) {
                    // The Boolean result is only logged; the useful effect is mFolderItem being
                    // set on the bean.
                    var fileNum = queryFolderItem(it)
                    Logger2.debugWithTag(
                        "BasePathScanner",
                        "${it.mFileName} get folder number $fileNum"
                    )
                }
            } + this.async(Dispatchers.IO) {
                WebThumbCacheManager.storeWebThumbnails(imageList)
            }).awaitAll()
        }
        Logger2.debugWithTag("BasePathScanner", "transformBaseFileBeanToWebFileBean finish(), mTotal = $total")
        return webFileBeanList
    }

    /**
     * Nothing is kept between calls to clear; the cached fields are overwritten on each getResult.
     */
    override fun reset() {}

    /**
     * Each count is bounded by 10 seconds. Hidden entries are left out of the count unless hidden
     * files are shown.
     */
    private suspend fun queryFolderItem(baseFileBean: WebFileBean): Boolean =
        withTimeout(10000L) {
            baseFileBean.mFolderItem =
                WebFileHelper.INSTANCE.countFiles(
                    baseFileBean.mFilePath,
                    !FileVisibility.instance.isShowHiddenFiles
                )
            true
        }

    companion object
}
