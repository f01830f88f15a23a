/*
 * Builds a paged search query that Gson serializes with file_name, parent_id, offset and count. In
 * a Parcel it travels as two strings and then two ints, in field order. Pages are fixed-size
 * windows: createForPage turns a zero-based page number into an item offset, leaves count at
 * PAGE_SIZE and leaves folderId unset.
 */
package com.oplus.filemanager.melvirex.data.model.calviro

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class CalviRoSearchRequest(
    @SerializedName(value = "file_name")
    var fileName: String,

    @SerializedName(value = "parent_id")
    var folderId: String? = null,

    @SerializedName(value = "offset")
    var offset: Int = 0,

    @SerializedName(value = "count")
    var count: Int = PAGE_SIZE,
) : Parcelable {
    class SearchRequestCreator : Parcelable.Creator<CalviRoSearchRequest> {
        override fun createFromParcel(parcel: Parcel): CalviRoSearchRequest {
            return CalviRoSearchRequest(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
            )
        }

        override fun newArray(size: Int): Array<CalviRoSearchRequest?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * 每页搜索的item数目
         */
        const val PAGE_SIZE = 20

        @JvmField
        val CREATOR: Parcelable.Creator<CalviRoSearchRequest> = SearchRequestCreator()

        /**
         * 为指定页码生成默认搜索参数
         */
        fun createForPage(searchKey: String, page: Int): CalviRoSearchRequest {
            // Page 0 starts at offset 0; page 3 starts at 3 * 20 = 60 and covers items 60 to 79.
            return CalviRoSearchRequest(searchKey, offset = page * PAGE_SIZE)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fileName)
        parcel.writeString(folderId)
        parcel.writeInt(offset)
        parcel.writeInt(count)
    }
}
