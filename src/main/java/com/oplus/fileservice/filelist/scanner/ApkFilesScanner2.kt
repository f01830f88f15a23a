/*
 * Loads the device's document files through a loader and returns one page of them as web file
 * beans. getResult only starts the loader and returns null. The result comes later, when the
 * callback's onLoadComplete pages the list with paginate, maps it with toWebFileBeans and hands
 * pageNo, totalCount and the beans to the listener. paginate rewrites pageNo, pageSize and
 * totalCount, so the values reported are the clamped ones, not those passed in.
 */
package com.oplus.fileservice.filelist.scanner

import android.text.TextUtils
import app.base.ContentObservers
import app.web.WebFileHelper
import album.WebScannerResult
import category.DateFormatter
import com.velvatra.common.MyApplication
import com.velvatra.common.controller.LoaderCallbacks
import com.velvatra.common.controller.LoaderController
import com.velvatra.common.fileutils.UriHelper
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.WhiteListParser
import com.oplus.filemanager.category.document.DocumentExtensionTypeApi
import com.oplus.fileservice.bean.WebFileBean
import com.oplus.fileservice.filelist.loader.WebDocumentLoader
import data.MediaFileWrapper
import org.apache.commons.io.FilenameUtils
import java.util.Locale

class ApkFilesScanner2(
    private var pageNo: Int,
    private var pageSize: Int,
    private val category: Int
) : BaseScanTask() {

    companion object {
        private const val DOCUMENT_CATEGORY = 3
    }

    private val loaderManager = LoaderController()
    /**
     * paginate overwrites this before any result is sent, so its start value is never reported.
     */
    private var totalCount = 1

    override fun getResult(): WebScannerResult? {
        // Type index 0 picks the first title in the callback, the localized "total" string.
        loaderManager.initLoader(-1943753821, ApkLoaderCallback(0))
        return null
    }

    /**
     * Clamps the page values, then slices. With 120 items and pageSize 50 there are 3 pages, so a
     * requested page 5 becomes 3 and returns items 100 to 119. A null or empty list gives 0 pages,
     * so pageNo drops to 0, is raised to 1, and the slice is empty.
     */
    fun paginate(result: List<MediaFileWrapper>?): List<MediaFileWrapper>? {
        totalCount = result?.size ?: 0
        // A size below 1 would divide by zero just below, so it falls back to 50.
        if (pageSize < 1) {
            pageSize = 50
            FileLogger.debugWithTag(
                "ApkFilesScanner",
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
        // The end index is capped at totalCount, so the last page may be short.
        return result?.subList(
            pageSize * (pageNo - 1),
            if (pageSize * pageNo > totalCount) totalCount else pageSize * pageNo
        )
    }

    fun toWebFileBeans(it: List<MediaFileWrapper>?): ArrayList<WebFileBean> {
        val result = arrayListOf<WebFileBean>()
        it?.forEach { fileWrapper ->
            result.add(WebFileBean().apply {
                this.mFileName = FilenameUtils.getBaseName(fileWrapper.displayName)
                this.mFilePath = fileWrapper.path
                // A missing id is stored as 0.
                this.mFileId = fileWrapper.idValue ?: 0
                this.mFileSize = fileWrapper.size
                this.mFileFormat = FilenameUtils.getExtension(fileWrapper.displayName)
                this.mFileType = WebFileHelper.INSTANCE.getFileType(this.mFileFormat)
                this.mLastModifyDate = DateFormatter.formatDate(fileWrapper.dateModified)
                this.mDateModified = fileWrapper.dateModified
            })
        }
        return result
    }

    private inner class ApkLoaderCallback(private var typeIndex: Int) : LoaderCallbacks {

        override fun onCreateLoader(): ContentObservers {
            // Index 0 holds the total label, and each later index holds the display title of one
            // whitelisted format, in whitelist order.
            val titleList: ArrayList<String?> = ArrayList()
            val documentFormatList: ArrayList<String>? =
                WhiteListParser.getDocumentFormats() as ArrayList<String>?
            titleList.add(MyApplication.getAppContext().resources.getString(FileManagerStringIds.total))
            if (documentFormatList != null && documentFormatList.size > 0) {
                for (documentFormat in documentFormatList) {
                    val document =
                        FilenameUtils.getExtension(documentFormat)
                    // An entry with no dot extension is used whole and uppercased, so "pdf"
                    // becomes "PDF" and ".docx" becomes "DOCX".
                    val format = if (TextUtils.isEmpty(document))
                        documentFormat.uppercase(Locale.getDefault())
                    else
                        document.uppercase(Locale.getDefault())
                    titleList.add(format)
                }
            }
            return WebDocumentLoader(
                MyApplication.getContext(),
                UriHelper.getMediaUri(DOCUMENT_CATEGORY),
                DocumentExtensionTypeApi.getRootPath(
                    MyApplication.getContext()
                ), typeIndex, titleList[typeIndex], WhiteListParser.getDocumentFormats() as ArrayList<String>?
            ).apply {
                setSortType(category)
            }
        }

        override fun onLoadComplete(data: Any?) {
            // The cast is unchecked; the loader's data must be a list of MediaFileWrapper or null.
            deliverResult(data as List<MediaFileWrapper>?)
        }

        private fun deliverResult(data: List<MediaFileWrapper>?) {
            val result = paginate(data)
            val files = toWebFileBeans(result)
            listener?.onResult(WebScannerResult(pageNo, totalCount, files))
        }
    }
}
