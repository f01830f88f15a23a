/*
 * Request body holding the file ids to delete in one call. Gson sends it as file_ids, and the
 * Parcelable code carries the same list between Android components.
 */
package com.oplus.filemanager.melvirex.data.model.calviro

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CalviRoBatchDeleteRequest(
    @SerializedName("file_ids") private var fileIds: List<String>

) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(fileIds)
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }

    class Creator : Parcelable.Creator<CalviRoBatchDeleteRequest> {
        override fun createFromParcel(parcel: Parcel) =
            CalviRoBatchDeleteRequest(
                parcel.createStringArrayList()!!
            )

        override fun newArray(size: Int): Array<CalviRoBatchDeleteRequest?> {
            return arrayOfNulls(size)
        }
    }
}
