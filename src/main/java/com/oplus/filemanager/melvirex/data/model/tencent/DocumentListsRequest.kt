/*
 * Carries the parameters of a paged document-list request, serialized to JSON under the
 * SerializedName keys and parcelable for passing between components. writeToParcel and
 * RequestCreator share one five-field order.
 */
package com.oplus.filemanager.melvirex.data.model.tencent

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class DocumentListsRequest(
    @SerializedName("sortType") val sortType: String,
    @SerializedName("asc") val asc: Int,
    @SerializedName("start") val start: Int,
    @SerializedName("limit") val limit: Int,
    @SerializedName("folderID") val folderID: String
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(sortType)
        out.writeInt(asc)
        out.writeInt(start)
        out.writeInt(limit)
        out.writeString(folderID)
    }

    class RequestCreator : Parcelable.Creator<DocumentListsRequest> {
        /**
         * Reads sortType, asc, start, limit and folderID in write order. Nothing tags the three
         * ints, so swapping two reads would silently exchange values such as start and limit.
         */
        override fun createFromParcel(parcel: Parcel): DocumentListsRequest {
            return DocumentListsRequest(
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<DocumentListsRequest?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DocumentListsRequest> = RequestCreator()
    }
}
