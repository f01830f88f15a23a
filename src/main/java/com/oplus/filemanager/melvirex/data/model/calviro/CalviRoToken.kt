/*
 * Holds a token value and its expiry as parsed by Gson, and writes both to a Parcel as a string
 * followed by an int.
 */
package com.oplus.filemanager.melvirex.data.model.calviro

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CalviRoToken(
    @SerializedName("value")
    val value: String = "",

    @SerializedName(value = "expire_at")
    private val expireTime: Int = 0,
) : Parcelable {
    class TokenCreator : Parcelable.Creator<CalviRoToken> {
        override fun createFromParcel(parcel: Parcel): CalviRoToken {
            return CalviRoToken(
                parcel.readString()!!,
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<CalviRoToken?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CalviRoToken> = TokenCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(value)
        // The private expiry is still written to the parcel, so a token rebuilt by TokenCreator is
        // equal to the original under data class equality.
        parcel.writeInt(expireTime)
    }
}
