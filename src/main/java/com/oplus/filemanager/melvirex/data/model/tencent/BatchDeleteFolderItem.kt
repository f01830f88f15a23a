/*
 * Holds four folder strings that Gson maps by JSON key, including the capitalized folderID and
 * originFolderID keys, and that Android Parcel serialization writes and reads by position.
 */
package com.oplus.filemanager.melvirex.data.model.tencent

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class BatchDeleteFolderItem(
    @SerializedName(value = "folderID")
    var folderID: String,
    @SerializedName(value = "listType")
    var listType: String,
    @SerializedName(value = "shareKey")
    var shareKey: String,
    @SerializedName(value = "originFolderID")
    var originFolderID: String
):Parcelable{
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(folderID)
        out.writeString(listType)
        out.writeString(shareKey)
        out.writeString(originFolderID)
    }

    companion object CREATOR : Parcelable.Creator<BatchDeleteFolderItem> {
        /**
         * Reads folderID, listType, shareKey and originFolderID in writeToParcel's order;
         * reordering either side silently swaps values, and any null string throws at the !!.
         */
        override fun createFromParcel(parcel: Parcel) = BatchDeleteFolderItem(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!
        )

        override fun newArray(size: Int) = arrayOfNulls<BatchDeleteFolderItem>(size)
    }
}
