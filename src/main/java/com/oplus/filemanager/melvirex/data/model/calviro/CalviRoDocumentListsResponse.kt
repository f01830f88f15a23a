/*
 * Holds one page of document entries that Gson parses from the keys files, next_offset and
 * next_filter, and carries that page across Parcel boundaries. writeToParcel writes the list size,
 * then each entry in list order, then the offset and the filter. The creator reads these back in
 * exactly that order, so the writer and the reader must be changed together.
 */
package com.oplus.filemanager.melvirex.data.model.calviro

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CalviRoDocumentListsResponse(
    @SerializedName(value = "files")
    val list: List<CalviRoDocumentItem> = listOf(),

    @SerializedName(value = "next_offset")
    val nextOffset: Int = 0,

    @SerializedName(value = "next_filter")
    private val nextFilter: String = "",
) : Parcelable {
    class DocumentListsResponseCreator : Parcelable.Creator<CalviRoDocumentListsResponse> {
        override fun createFromParcel(parcel: Parcel): CalviRoDocumentListsResponse {
            // The leading count says how many item records follow in the parcel; when it is zero
            // the loop is skipped and the response gets an empty list.
            val size = parcel.readInt()
            val entries = mutableListOf<CalviRoDocumentItem>()
            for (index in 0 until size) {
                entries.add(CalviRoDocumentItem.CREATOR.createFromParcel(parcel))
            }
            return CalviRoDocumentListsResponse(
                entries,
                parcel.readInt(),
                parcel.readString()!!,
            )
        }

        override fun newArray(size: Int): Array<CalviRoDocumentListsResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CalviRoDocumentListsResponse> = DocumentListsResponseCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(list.size)
        list.forEach { entry ->
            entry.writeToParcel(parcel, flags)
        }
        parcel.writeInt(nextOffset)
        parcel.writeString(nextFilter)
    }
}
