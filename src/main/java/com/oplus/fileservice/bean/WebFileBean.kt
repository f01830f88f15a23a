/*
 * A Gson data record describing one file for a web client, built on ResponseBase with a null
 * argument. Each @Expose field is written and read under its SerializedName key by a Gson that
 * skips fields without @Expose, such as the one in BaseService. The JSON key of a field can differ
 * from its Kotlin name: mDateModified uses "dataModified".
 */
package com.oplus.fileservice.bean

import album.ResponseBase
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * webFileBean
 */
open class WebFileBean : ResponseBase(null) {

    @Expose
    @SerializedName("fileName")
    var mFileName: String? = null

    @Expose
    @SerializedName("lastModifyDate")
    var mLastModifyDate: String? = null

    @Expose
    @SerializedName("dataModified")
    var mDateModified: Long = 0

    /**
     * Holds "other" until a caller assigns a specific type.
     */
    @Expose
    @SerializedName("fileType")
    var mFileType: String = "other"

    @Expose
    @SerializedName("fileFormat")
    var mFileFormat: String? = null

    @Expose
    @SerializedName("fileSize")
    var mFileSize: Long? = null

    @Expose
    @SerializedName("filePath")
    var mFilePath: String? = null

    @Expose
    @SerializedName("fileId")
    open var mFileId: Int? = null

    @Expose
    @SerializedName("thumbnailData")
    var mThumbnailData: ByteArray? = null

    /**
     * Both directions are turned off here, so this value never appears in JSON and keeps its
     * default of 1 after parsing.
     */
    @Expose(serialize = false, deserialize = false)
    var mLocalType: Int = 1

    @Expose
    @SerializedName("folderItem")
    var mFolderItem: Int = 0

    /**
     * mThumbnailData is left out, so logging a bean never prints the raw byte array.
     */
    override fun toString(): String {
        return "WebFileBean(" +
                "mFileName=$mFileName," +
                "mLastModifyDate=$mLastModifyDate," +
                "mDateModified=$mDateModified," +
                "mFileType=$mFileType," +
                "mFileFormat=$mFileFormat," +
                "mFileSize=$mFileSize," +
                "mFilePath=$mFilePath," +
                "mFileId=$mFileId," +
                "mLocalType=$mLocalType," +
                "mFolderItem=$mFolderItem" +
                ")"
    }

    companion object {
        const val TAG: String = "WebFileBean"
    }
}
