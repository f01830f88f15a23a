/*
 * Holds one page of the document list, a next value and its items. It parcels them as next, then
 * the item count, then each item's fields written inline.
 */
package com.oplus.filemanager.melvirex.data.model.tencent

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class DocumentListsResponse(
    @SerializedName("next") val next: Int = 0,
    @SerializedName("list") val list: List<DocumentListItem> = emptyList()
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(next)
        out.writeInt(list.size)
        // Each item is written through its own writeToParcel with no class tag, so the reader has
        // to call DocumentListItem.CREATOR directly. For two items the parcel holds next, then 2,
        // then both runs of fields.
        list.forEach { it.writeToParcel(out, flags) }
    }

    class ResponseCreator : Parcelable.Creator<DocumentListsResponse> {
        override fun createFromParcel(parcel: Parcel): DocumentListsResponse {
            val next = parcel.readInt()
            val listSize = parcel.readInt()
            val list = ArrayList<DocumentListItem>(listSize)
            // An empty list was written with a count of 0, so repeat runs zero times and an empty
            // list comes back.
            repeat(listSize) {
                list.add(DocumentListItem.CREATOR.createFromParcel(parcel))
            }
            return DocumentListsResponse(next, list)
        }

        override fun newArray(size: Int): Array<DocumentListsResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DocumentListsResponse> = ResponseCreator()
    }
}
