/*
 * Holds the result of an export step, a url and an integer progress, mapped from JSON. It parcels
 * them as a string followed by an int.
 */
package com.oplus.filemanager.melvirex.data.model.tencent

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Both properties are var with defaults, so an instance can be built empty and filled in later.
 */
@Keep
data class ExportFileProcessResponse(
    @SerializedName("url") var url: String = "",
    @SerializedName("progress") var progress: Int = 0
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(url)
        out.writeInt(progress)
    }

    class ExportResponseCreator : Parcelable.Creator<ExportFileProcessResponse> {
        override fun createFromParcel(parcel: Parcel): ExportFileProcessResponse {
            // The url read is asserted non-null, which matches the non-null String that
            // writeToParcel writes.
            return ExportFileProcessResponse(parcel.readString()!!, parcel.readInt())
        }

        override fun newArray(size: Int): Array<ExportFileProcessResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ExportFileProcessResponse> = ExportResponseCreator()
    }
}
