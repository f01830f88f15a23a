/*
 * Pairs an open_id and a union_id as Gson maps them, both defaulting to empty strings. It parcels
 * them as two strings in that order, and only openId has a getter.
 */
package com.oplus.filemanager.melvirex.data.model.calviro

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ItemId(
    @SerializedName("open_id") private var openId: String = "",
    @SerializedName("union_id") private var unionId: String = "",
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    fun getOpenId(): String {
        return openId
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(openId)
        parcel.writeString(unionId)
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }

    class Creator : Parcelable.Creator<ItemId> {
        /**
         * A null string in the parcel throws on the non-null assertion.
         */
        override fun createFromParcel(parcel: Parcel) = ItemId(
            parcel.readString()!!,
            parcel.readString()!!
        )

        override fun newArray(size: Int): Array<ItemId?> {
            return arrayOfNulls(size)
        }
    }
}
