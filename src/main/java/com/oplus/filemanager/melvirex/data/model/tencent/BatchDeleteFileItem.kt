/*
 * Holds three string fields that Gson fills by JSON key and that Android Parcel serialization
 * writes and reads by position, so both directions must keep one field order.
 */
package com.oplus.filemanager.melvirex.data.model.tencent

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class BatchDeleteFileItem(
    @SerializedName(value = "fileId")
    var fileId: String = "",
    @SerializedName(value = "type")
    var type: String = "",
    @SerializedName(value = "recoverable")
    var recoverable: String
):Parcelable{
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(fileId)
        out.writeString(type)
        out.writeString(recoverable)
    }

    companion object CREATOR : Parcelable.Creator<BatchDeleteFileItem> {
        /**
         * Reads fileId, type and recoverable in the order writeToParcel wrote them; a null string
         * from the parcel throws at the !! instead of becoming a default.
         */
        override fun createFromParcel(parcel: Parcel) = BatchDeleteFileItem(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!
        )

        override fun newArray(size: Int) = arrayOfNulls<BatchDeleteFileItem>(size)
    }
}
