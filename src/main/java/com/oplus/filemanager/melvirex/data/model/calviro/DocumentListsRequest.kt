/*
 * Request carrying count, offset, order, order_by, parent_id and filter under their Gson names,
 * plus a Parcelable form that passes the same six values between Android components.
 */
package com.oplus.filemanager.melvirex.data.model.calviro

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class DocumentListsRequest(
    @SerializedName("count") private var count: Int,
    @SerializedName("offset") private var offset: Int,
    @SerializedName("order") private var order: String,
    @SerializedName("order_by") private var orderBy: String,
    @SerializedName("parent_id") private var parentId: String,
    @SerializedName("filter") private var filter: String,
) : Parcelable {
    companion object {
        /**
         * Maps a numeric order to the text the order field takes: 1 gives asc, and every other
         * value, including 0 and negatives, gives desc.
         */
        fun toOrderString(order: Int): String {
            return when (order) {
                1 -> {
                    "asc"
                }
                else -> {
                    "desc"
                }
            }
        }

        @JvmField
        val CREATOR = Creator()
    }

    class Creator : Parcelable.Creator<DocumentListsRequest> {
        /**
         * Reads follow writeToParcel order, two ints and then four strings, and each string is
         * asserted non-null.
         */
        override fun createFromParcel(parcel: Parcel) = DocumentListsRequest(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!
        )

        override fun newArray(size: Int): Array<DocumentListsRequest?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(count)
        parcel.writeInt(offset)
        parcel.writeString(order)
        parcel.writeString(orderBy)
        parcel.writeString(parentId)
        parcel.writeString(filter)
    }
}
