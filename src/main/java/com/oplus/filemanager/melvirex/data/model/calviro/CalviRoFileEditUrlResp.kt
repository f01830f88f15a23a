/*
 * Carries an edit address and an optional token from a Gson-parsed response, and flattens both
 * into a Parcel. It writes a presence flag, then the token's own fields only when a token exists,
 * then the url.
 */
package com.oplus.filemanager.melvirex.data.model.calviro

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * 获取文件编辑地址及 token 的 response 结构体
 */
data class CalviRoFileEditUrlResp(
    @SerializedName(value = "token")
    val token: CalviRoToken? = null,

    @SerializedName(value = "url")
    val url: String = "",
) : Parcelable {
    class FileEditUrlRespCreator : Parcelable.Creator<CalviRoFileEditUrlResp> {
        override fun createFromParcel(parcel: Parcel): CalviRoFileEditUrlResp {
            return CalviRoFileEditUrlResp(
                if (parcel.readInt() == 0) {
                    null
                } else {
                    CalviRoToken.CREATOR.createFromParcel(parcel)
                },
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<CalviRoFileEditUrlResp?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CalviRoFileEditUrlResp> = FileEditUrlRespCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Copying the property to a local lets the compiler smart-cast it to non-null for the call
        // below.
        val nonNullToken = token
        if (nonNullToken == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            nonNullToken.writeToParcel(parcel, flags)
        }
        parcel.writeString(url)
    }
}
