/*
 * Names a file and an export operation under the JSON keys fileId and operationID, and parcels
 * both strings in that order.
 */
package com.oplus.filemanager.melvirex.data.model.tencent

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Keep stops code shrinking from removing or renaming the class, which reflection-based JSON
 * mapping relies on.
 */
@Keep
data class ExportFileProcessRequest(
    @SerializedName("fileId") var fileId: String,
    @SerializedName("operationID") var operationId: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(fileId)
        out.writeString(operationId)
    }

    class ExportRequestCreator : Parcelable.Creator<ExportFileProcessRequest> {
        override fun createFromParcel(parcel: Parcel): ExportFileProcessRequest {
            // Reads fileId and then operationId, the order writeToParcel used.
            return ExportFileProcessRequest(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ExportFileProcessRequest?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ExportFileProcessRequest> = ExportRequestCreator()
    }
}
