/*
 * Holds the process ID and result of an operation, with the same shape as BatchDeleteResponse
 * except that both fields are non-null. Reading either one back as null from a Parcel throws.
 */
package com.oplus.filemanager.melvirex.data.model.tencent

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class BatchProcessResponse(
    /**
     * 操作的进程ID
     */
    @SerializedName("processId")
    private var processId: String,
    /**
     * 操作的进程结果
     */
    @SerializedName("processResult")
    private var processResult: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(processId)
        // The write order, processId then processResult, must match the two reads in
        // createFromParcel.
        out.writeString(processResult)
    }

    companion object CREATOR : Parcelable.Creator<BatchProcessResponse> {
        override fun createFromParcel(`in`: Parcel): BatchProcessResponse {
            return BatchProcessResponse(`in`.readString()!!, `in`.readString()!!)
        }

        override fun newArray(size: Int): Array<BatchProcessResponse?> {
            return arrayOfNulls(size)
        }
    }
}
