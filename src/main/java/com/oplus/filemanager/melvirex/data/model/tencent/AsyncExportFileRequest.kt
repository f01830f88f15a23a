/*
 * Carries a file ID and an optional export type as a Gson-serialized request that can also be
 * passed through an Android Parcel. writeToParcel and createFromParcel must keep the same field
 * order: fileId first, then exportType.
 */
package com.oplus.filemanager.melvirex.data.model.tencent

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class AsyncExportFileRequest(
    /**
     * 文件ID
     */
    @SerializedName("fileId")
    private var fileId: String,
    /**
     * 导出类型
     */
    @SerializedName("exportType")
    private var exportType: String?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(fileId)
        out.writeString(exportType)
    }

    companion object CREATOR : Parcelable.Creator<AsyncExportFileRequest> {
        override fun createFromParcel(`in`: Parcel): AsyncExportFileRequest {
            // Reads the fields in the order they were written. A null first string throws here
            // because fileId is non-null, while exportType may stay null.
            return AsyncExportFileRequest(`in`.readString()!!, `in`.readString())
        }

        override fun newArray(size: Int): Array<AsyncExportFileRequest?> {
            return arrayOfNulls(size)
        }
    }

}
