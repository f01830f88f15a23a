/*
 * Wraps one page of search results: next, total and hasMore values plus the item list, which Gson
 * fills from JSON. For parcelling, the list is written as a count followed by each item's own
 * fields inline. SearchListRespCreator reads the count first and then rebuilds that many items
 * through SearchListItem.CREATOR.
 */
package com.oplus.filemanager.melvirex.data.model.tencent

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class SearchListResp(
    @SerializedName("next")
    var next: Int = 0,
    @SerializedName("total")
    var total: Int = 0,
    @SerializedName("hasMore")
    var hasMore: Boolean = false,
    @SerializedName("list")
    var list: List<SearchListItem> = emptyList(),
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(next)
        out.writeInt(total)
        out.writeInt(if (hasMore) 1 else 0)
        val listSize = list.size
        // The size prefix tells the reader how many items follow; an empty list writes only 0.
        out.writeInt(listSize)
        var index = 0
        while (index < listSize) {
            list[index].writeToParcel(out, flags)
            index++
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SearchListResp> = SearchListRespCreator()
    }

    class SearchListRespCreator : Parcelable.Creator<SearchListResp> {
        override fun createFromParcel(parcel: Parcel): SearchListResp {
            val next = parcel.readInt()
            val total = parcel.readInt()
            val hasMore = parcel.readInt() != 0
            val listSize = parcel.readInt()
            val list = ArrayList<SearchListItem>(listSize)
            var index = 0
            // Example: a count of 3 runs this loop three times, and each pass consumes the
            // fourteen values of one SearchListItem from the parcel.
            while (index < listSize) {
                list.add(SearchListItem.CREATOR.createFromParcel(parcel))
                index++
            }
            return SearchListResp(
                next,
                total,
                hasMore,
                list
            )
        }

        override fun newArray(size: Int): Array<SearchListResp?> {
            return arrayOfNulls(size)
        }
    }
}
