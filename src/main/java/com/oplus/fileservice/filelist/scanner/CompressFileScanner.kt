/*
 * Loads compressed files through a loader and delivers one page of them to the listener
 * asynchronously. getResult only starts the loader and returns null. When loading completes, the
 * callback pages and converts the list with toWebFileBeans, and that call rewrites total, pageSize
 * and pageNo before they are sent in the WebScannerResult.
 */
package com.oplus.fileservice.filelist.scanner

import album.WebScannerResult
import app.base.ContentObservers
import category.DateFormatter
import com.velvatra.common.controller.LoaderCallbacks
import com.velvatra.common.controller.LoaderController
import com.velvatra.common.utils.Logger2
import com.oplus.fileservice.bean.WebFileBean
import com.oplus.fileservice.filelist.loader.CategoryCompressLoader
import data.MediaFileWrapper
import org.apache.commons.io.FilenameUtils
import app.web.WebFileHelper

/**
 * loaderType is passed to the loader as its sort type.
 */
class CompressFileScanner(var pageNo: Int, var pageSize: Int, private var loaderType: Int) :
    BaseScanTask() {
    private var total = 1
    private val loaderManager = LoaderController()

    // The result is delivered to the listener once the loader completes
    override fun getResult(): WebScannerResult? {
        loaderManager.initLoader(
            391751680,
            CompressLoaderCallbacks("all")
        )
        return null
    }

    /**
     * Paging works as in BasePathScanner but without the pageSize 1000 case. A null list gives
     * total 0, pageNo 1 and an empty result.
     */
    fun toWebFileBeans(list: List<MediaFileWrapper>?): ArrayList<WebFileBean> {
        total = list?.size ?: 0
        if (pageSize < 1) {
            pageSize = 50
            Logger2.debugWithTag(
                "CompressFileScanner",
                "Service modify mPageSize $pageSize"
            )
        }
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
        if (pageNo < 1) {
            pageNo = 1
        }
        val start = (pageNo - 1) * pageSize
        val end =
            if (pageNo * pageSize <= total) pageNo * pageSize else total
        val splitList = list?.subList(start, end)
        val list = ArrayList<WebFileBean>()
        splitList?.forEach {
            val fileBean = WebFileBean().apply {
                // Display names are split into base name and extension, so "a.zip" gives mFileName
                // "a" and mFileFormat "zip", and the file type is derived from that extension.
                mFileName = FilenameUtils.getBaseName(it.displayName)
                mFilePath = it.path
                // A missing id becomes 0.
                mFileId = it.idValue ?: 0
                mFileSize = it.size
                mFileFormat = FilenameUtils.getExtension(it.displayName)
                mFileType = WebFileHelper.INSTANCE.getFileType(mFileFormat)
                mLastModifyDate = DateFormatter.formatDate(it.dateModified)
                mDateModified = it.dateModified
            }

            list?.add(fileBean)
        }
        return list
    }

    inner class CompressLoaderCallbacks(var compressType: String) : LoaderCallbacks {
        override fun onCreateLoader(): ContentObservers? {
            return CategoryCompressLoader(
                com.velvatra.common.MyApplication.getAppContext(),
                compressType
            ).apply {
                setSortType(loaderType)
            }
        }

        override fun onLoadComplete(data: Any?) {
            deliverResult(data as List<MediaFileWrapper>?)
        }

        private fun deliverResult(result: List<MediaFileWrapper>?) {
            val resultList = toWebFileBeans(result)
            // If no listener is set, the page is built but nothing is delivered.
            listener?.onResult(WebScannerResult(pageNo, total, resultList))
        }
    }

    companion object
}
