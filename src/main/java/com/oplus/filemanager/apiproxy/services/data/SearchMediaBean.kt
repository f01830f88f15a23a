/*
 * Holds one search hit for JSON output, with each field serialized under the matching MediaStore
 * column name through Gson's SerializedName. It can be built from a local cursor item or from a
 * remote file, and the two constructors convert fields differently.
 */
package com.oplus.filemanager.apiproxy.services.data

import android.provider.MediaStore
import androidx.annotation.Keep
import app.base.BaseCursorItem
import app.base.RemoteFileBean
import com.google.gson.annotations.SerializedName
import com.oplus.filemanager.apiproxy.services.loader.SearchDocLoader

/**
 * 媒体文件信息的数据实体类
 */
@Keep
class SearchMediaBean {
    companion object {
        const val MILL_SECOND_TIME: Int = 1000
    }

    @SerializedName(value = MediaStore.MediaColumns._ID)
    private var id: Int? = 0

    @SerializedName(value = MediaStore.MediaColumns.DATA)
    private var data: String? = null

    @SerializedName(value = MediaStore.MediaColumns.DISPLAY_NAME)
    private var displayName: String? = null

    @SerializedName(value = MediaStore.MediaColumns.SIZE)
    private var size: Long? = null

    @SerializedName(value = MediaStore.MediaColumns.DATE_MODIFIED)
    private var dateModified: Long? = null

    @SerializedName(value = MediaStore.MediaColumns.MIME_TYPE)
    private var mimeType: String? = null

    constructor(file: BaseCursorItem) {
        id = file.id
        data = file.path
        displayName = file.displayName
        size = file.size
        // Local items keep the modified time in milliseconds, so it is divided down to seconds
        // here; for example 5000 becomes 5.
        dateModified = file.dateModified / MILL_SECOND_TIME
        mimeType = file.mimeType ?: ""
    }

    constructor(file: RemoteFileBean) {
        // Remote files have no numeric id, so the hash of remoteId is used, and a missing remoteId
        // gives 0.
        id = file.remoteId?.hashCode() ?: 0
        data = file.path
        displayName = file.displayName
        size = file.size
        // The remote time and MIME type are copied unchanged, so unlike local items a null MIME
        // type stays null.
        dateModified = file.dateModified
        mimeType = file.mimeType
    }

    fun getColumnNames(): Array<String> {
        // Column names come from SearchDocLoader so both use the same projection.
        return SearchDocLoader.PROJECTION
    }
}
