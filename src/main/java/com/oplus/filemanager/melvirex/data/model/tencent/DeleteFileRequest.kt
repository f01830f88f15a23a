/*
 * Describes one file to delete by ID, type and a recoverable flag held as a string, and all three
 * are required. They are parcelled as strings in declaration order. BatchDeleteRequest writes and
 * reads each item inline through these same methods.
 */
package com.oplus.filemanager.melvirex.data.model.tencent

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class DeleteFileRequest(
    @SerializedName("fileId")
    private var fileId: String,
    @SerializedName("type")
    private var type: String,
    @SerializedName("recoverable")
    private var recoverable: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(fileId)
        out.writeString(type)
        out.writeString(recoverable)
    }

    companion object CREATOR : Parcelable.Creator<DeleteFileRequest> {
        override fun createFromParcel(`in`: Parcel): DeleteFileRequest {
            // Each of the three reads throws on a null string, in the same order as writeToParcel.
            return DeleteFileRequest(`in`.readString()!!,`in`.readString()!!,`in`.readString()!!)
        }

        override fun newArray(size: Int): Array<DeleteFileRequest?> {
            return arrayOfNulls(size)
        }
    }
}
