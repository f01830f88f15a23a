/*
 * Wraps a single file ID for Gson serialization and for Parcel transfer, writing and reading it as
 * one string.
 */
package com.oplus.filemanager.melvirex.data.model.tencent

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class BaseFileItem(
    /**
     * 文件ID
     */
    @SerializedName("fileId")
    private var fileId: String = ""
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(fileId)
    }

    companion object CREATOR : Parcelable.Creator<BaseFileItem> {
        override fun createFromParcel(`in`: Parcel): BaseFileItem {
            // The !! throws if readString returns null, so the parcel must hold the non-null
            // string written by writeToParcel.
            return BaseFileItem(`in`.readString()!!)
        }

        override fun newArray(size: Int): Array<BaseFileItem?> {
            return arrayOfNulls(size)
        }
    }

}
