/*
 * Holds a folder ID and a new title that Gson maps to the JSON keys folderID and title, and that
 * can travel between Android components as a Parcelable. The creator reads the two strings back in
 * the same order that writeToParcel writes them.
 */
package com.oplus.filemanager.melvirex.data.model.tencent

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class RenameFolderRequest(
    @SerializedName("folderID")
    val folderId: String,
    @SerializedName("title")
    var title: String
) : Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(folderId)
        out.writeString(title)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RenameFolderRequest> = RenameFolderRequestCreator()
    }

    class RenameFolderRequestCreator : Parcelable.Creator<RenameFolderRequest> {
        /**
         * Reads folderId and then title, because a Parcel stores no field names and only position
         * links a read to its write; the !! holds because both fields are non-null when written.
         */
        override fun createFromParcel(parcel: Parcel): RenameFolderRequest {
            return RenameFolderRequest(
                parcel.readString()!!,
                parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<RenameFolderRequest?> {
            return arrayOfNulls(size)
        }
    }
}
