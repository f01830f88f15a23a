/*
 * Pairs a file id with the new title for a rename request. Both are serialized under fileId and
 * title and parcelled as two strings in that order.
 */
package com.oplus.filemanager.melvirex.data.model.tencent

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class RenameFileRequest(
    @SerializedName("fileId") val fileId: String,
    @SerializedName("title") val title: String
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(fileId)
        out.writeString(title)
    }

    class RenameRequestCreator : Parcelable.Creator<RenameFileRequest> {
        override fun createFromParcel(parcel: Parcel): RenameFileRequest {
            // Reads fileId before title, because reversing the reads would swap the id and the
            // title without any error.
            return RenameFileRequest(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<RenameFileRequest?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RenameFileRequest> = RenameRequestCreator()
    }
}
