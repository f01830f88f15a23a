/*
 * Filter that picks folders or files by turning the type into an Equal or NotEqual condition on
 * folder, stored as JSON params.
 */
package com.oplus.dmp.sdk.search.bean

import androidx.annotation.Keep
import com.oplus.dmp.sdk.common.utils.GsonHelper

/**
 * 功能描述:文件夹文件过滤器: 过滤出文件/文件夹
 *
 * @param fileType 过滤文件/文件夹
 */
@Keep
class FileFolderFilter(fileType: FileType) : Filter() {
    @Keep
    enum class FileType {
        FOLDER,
        FILE
    }

    init {
        // FILE falls to the NotEqual branch.
        val filterCondition = if(FileType.FOLDER == fileType) {
            Equal("folder")
        } else {
            NotEqual("folder")
        }

        params = GsonHelper.toJson(filterCondition)
    }
}
