/*
 * Builds a paged listing query for JSON and Parcel transfer. start and limit are required, while
 * list type, sort type, asc, folder, isOwner and file type have defaults. writeToParcel mixes
 * strings and ints, so createFromParcel must read the same types in the same order.
 */
package com.oplus.filemanager.melvirex.data.model.tencent

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class DocumentFilterRequest(
    @SerializedName("listType")
    private var listType: String = "folder",
    @SerializedName("sortType")
    private var sortType: String = "browse",
    @SerializedName("asc")
    private var asc: Int = 0,
    @SerializedName("folderID")
    private var folderID: String = "",
    @SerializedName("start")
    private var start: Int,
    @SerializedName("limit")
    private var limit: Int,
    @SerializedName("isOwner")
    private var isOwner: Int = 1,
    @SerializedName("fileType")
    private var fileType: String = ""
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields are written in this order: listType, sortType, asc, folderID, start, limit, isOwner,
     * fileType. Swapping a string read with an int read would misalign every later field.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(listType)
        out.writeString(sortType)
        out.writeInt(asc)
        out.writeString(folderID)
        out.writeInt(start)
        out.writeInt(limit)
        out.writeInt(isOwner)
        out.writeString(fileType)
    }

    companion object CREATOR : Parcelable.Creator<DocumentFilterRequest> {
        override fun createFromParcel(`in`: Parcel): DocumentFilterRequest {
            // The arguments are positional, so they follow the constructor's declaration order,
            // which matches the write order.
            return DocumentFilterRequest(
                `in`.readString()!!,
                `in`.readString()!!,
                `in`.readInt(),
                `in`.readString()!!,
                `in`.readInt(),
                `in`.readInt(),
                `in`.readInt(),
                `in`.readString()!!)
        }

        override fun newArray(size: Int): Array<DocumentFilterRequest?> {
            return arrayOfNulls(size)
        }
    }

}
