/*
 * Turns file paths into BaseFileBean records for the label panel, skipping paths that are
 * directories or do not exist.
 */
package com.oplus.labelmanager

import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileTypeUtils

import app.base.BaseFileBean

import java.io.File

class AddLabelPanelModel {

    companion object {
        const val TAG = "AddLabelPanelModel"
    }

    fun isDirectory(it: File): Boolean = it.isDirectory

    fun isMissing(it: File) = it.exists().not()

    // Create file beans for selected files.
    fun buildFileBeans(paths: ArrayList<String>): ArrayList<BaseFileBean> {
        // The output keeps the order of paths. Each skipped path is logged as an error, and the
        // result may be empty. For example, ["/d", "/f.txt"] with /d a directory gives one bean
        // for /f.txt.
        val size = paths.size
        val fileBeans = arrayListOf<BaseFileBean>()
        for (index in 0 until size) {
            val filePath = paths[index]
            val file = File(filePath)
            when {
                isDirectory(file) -> {
                    FileLogger.errorWithTag(TAG, "filePath is dir ($filePath)")
                }
                // A missing path is not a directory, so it fails the first check and is caught
                // here.
                isMissing(file) -> {
                    FileLogger.errorWithTag(TAG, "filePath is not exist ($filePath)")
                }
                else -> {
                    val baseFileBean = LabelManager()
                    baseFileBean.size = file.length()
                    baseFileBean.path = filePath
                    baseFileBean.displayName = file.name
                    // A null file type from the extension falls back to 1, and the MIME type is
                    // then derived from that local type.
                    baseFileBean.localType = FileTypeHelper.getFileType(
                        FileTypeUtils.getFileExtension(
                            baseFileBean.displayName
                        )
                    ) ?: 1
                    baseFileBean.mimeType = FileTypeHelper.getMimeType(baseFileBean.localType)
                    fileBeans.add(baseFileBean)
                }
            }
        }
        return fileBeans
    }
}
