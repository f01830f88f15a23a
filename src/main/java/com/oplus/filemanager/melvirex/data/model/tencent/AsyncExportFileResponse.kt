/*
 * Holds the operation ID returned for an export request, taken from the JSON key "operationID". It
 * is parcelled as a single nullable string.
 */
package com.oplus.filemanager.melvirex.data.model.tencent

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class AsyncExportFileResponse(
    /**
     * 操作ID
     */
    @SerializedName("operationID")
    val operationId: String?
) : Parcelable {

    /**
     * Builds an instance whose operationId is null, so callers must handle a missing ID.
     */
    constructor() : this(null)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(operationId)
    }

    companion object CREATOR : Parcelable.Creator<AsyncExportFileResponse> {
        override fun createFromParcel(`in`: Parcel): AsyncExportFileResponse {
            return AsyncExportFileResponse(`in`.readString())
        }

        override fun newArray(size: Int): Array<AsyncExportFileResponse?> {
            return arrayOfNulls(size)
        }
    }

}
