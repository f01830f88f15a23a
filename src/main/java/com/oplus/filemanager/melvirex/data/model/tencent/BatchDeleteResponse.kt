/*
 * Holds the process ID and result of a delete task, mapped from JSON and parcelled as two strings
 * in that order. processId must be non-null when read back from a Parcel, while processResult may
 * be null.
 */
package com.oplus.filemanager.melvirex.data.model.tencent

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class BatchDeleteResponse(
    /**
     * 删除任务的进程ID
     */
    @SerializedName("processId")
    private var processId: String,
    /**
     * 删除任务的进程结果
     */
    @SerializedName("processResult")
    private var processResult: String?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(processId)
        out.writeString(processResult)
    }

    companion object CREATOR : Parcelable.Creator<BatchDeleteResponse> {
        override fun createFromParcel(`in`: Parcel): BatchDeleteResponse {
            // The !! on the first read throws if the parcel stored a null processId. The second
            // read is allowed to return null.
            return BatchDeleteResponse(`in`.readString()!!, `in`.readString())
        }

        override fun newArray(size: Int): Array<BatchDeleteResponse?> {
            return arrayOfNulls(size)
        }
    }
}
