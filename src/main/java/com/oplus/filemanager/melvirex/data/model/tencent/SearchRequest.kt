/*
 * A Gson-serialized, Parcelable search query that carries the search text plus filter, sort and
 * paging fields. The defaults give a title search over all result types, 20 results per page,
 * sorted by "browse". The Parcel constructor reads the fields back in the same order that
 * writeToParcel writes them, which lets the query pass between Android components. forPage builds
 * a default request for one zero-based page.
 */
package com.oplus.filemanager.melvirex.data.model.tencent

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SearchRequest(
    @SerializedName("searchKey") var searchKey: String,
    @SerializedName("searchType") var searchType: String = SEARCH_TYPE_TITLE,
    @SerializedName("resultType") var resultType: String = RESULT_TYPE_ALL,
    @SerializedName("folderID") var folderID: String? = null,
    @SerializedName("offset") var offset: Int = 0,
    @SerializedName("size") var size: Int = PAGE_SIZE,
    @SerializedName("sortType") var sortType: String = "browse",
    @SerializedName("asc") var asc: Int = 0,
    @SerializedName("byOwnership") var byOwnership: Int = 1,
    @SerializedName("fileTypes") var fileTypes: String? = null
) : Parcelable {

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. The `!!` fields throw if the
     * parcel held null in that slot, while folderID and fileTypes may come back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
    )

    /**
     * The write order must match the Parcel constructor, so any field added here must be added
     * there at the same position.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(searchKey)
        out.writeString(searchType)
        out.writeString(resultType)
        out.writeString(folderID)
        out.writeInt(offset)
        out.writeInt(size)
        out.writeString(sortType)
        out.writeInt(asc)
        out.writeInt(byOwnership)
        out.writeString(fileTypes)
    }

    override fun describeContents(): Int = 0

    companion object {
        const val SEARCH_TYPE_TITLE = "title"
        const val SEARCH_TYPE_CONTENT = "content"
        const val SEARCH_TYPE_OWNER = "owner"
        const val RESULT_TYPE_ALL = "all"
        const val RESULT_TYPE_FOLDER = "folder"
        const val PAGE_SIZE = 20

        @JvmField
        val CREATOR = object : Parcelable.Creator<SearchRequest> {
            override fun createFromParcel(parcel: Parcel) = SearchRequest(parcel)
            override fun newArray(size: Int) = arrayOfNulls<SearchRequest>(size)
        }

        /**
         * The page is zero-based, so page 2 gives offset 2 × 20 = 40. Every other field keeps its
         * default.
         */
        fun forPage(searchKey: String, page: Int): SearchRequest = SearchRequest(
            searchKey = searchKey,
            offset = page * PAGE_SIZE,
        )
    }
}
