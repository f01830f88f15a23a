/*
 * Describes one search result entry, with Gson JSON keys and empty-string, zero or false defaults
 * for fields the JSON lacks. writeToParcel flattens it field by field into a Parcel, and
 * SearchListItemCreator rebuilds it by reading the values in exactly that order, since a Parcel
 * carries no field names. SearchListResp relies on this order when it writes items inline inside
 * its own parcel.
 */
package com.oplus.filemanager.melvirex.data.model.tencent

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class SearchListItem(
    @SerializedName("ID")
    val id: String = "",
    @SerializedName("title")
    var title: String = "",
    @SerializedName("url")
    var url: String = "",
    @SerializedName("status")
    var status: String = "",
    @SerializedName("ownerName")
    var ownerName: String = "",
    @SerializedName("type")
    var type: String = "",
    @SerializedName("fileSource")
    var fileSource: String = "",
    @SerializedName("lastModifyTime")
    var lastModifyTime: Long = 0L,
    @SerializedName("lastModifyName")
    var lastModifyName: String = "",
    @SerializedName("createTime")
    var createTime: Long = 0L,
    @SerializedName("isShortcut")
    var isShortcut: Boolean = false,
    @SerializedName("isStar")
    var isStar: Boolean = false,
    @SerializedName("isRecent")
    var isRecent: Boolean = false,
    @SerializedName("isShared")
    var isShared: Boolean = false,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(title)
        out.writeString(url)
        out.writeString(status)
        out.writeString(ownerName)
        out.writeString(type)
        out.writeString(fileSource)
        // The two Long times sit between string fields, so the reader must call readLong at
        // exactly these two positions.
        out.writeLong(lastModifyTime)
        out.writeString(lastModifyName)
        out.writeLong(createTime)
        // Each flag is written as 1 for true and 0 for false; on reading, any non-zero int turns
        // back into true.
        out.writeInt(if (isShortcut) 1 else 0)
        out.writeInt(if (isStar) 1 else 0)
        out.writeInt(if (isRecent) 1 else 0)
        out.writeInt(if (isShared) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SearchListItem> = SearchListItemCreator()
    }

    class SearchListItemCreator : Parcelable.Creator<SearchListItem> {
        override fun createFromParcel(parcel: Parcel): SearchListItem {
            // Arguments are positional and follow the constructor order, which matches the write
            // order: seven strings, a long, a string, a long and then four ints, fourteen values
            // in all. The !! on each readString holds because every String field is non-null when
            // written.
            return SearchListItem(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
            )
        }

        override fun newArray(size: Int): Array<SearchListItem?> {
            return arrayOfNulls(size)
        }
    }
}
