/*
 * Describes a rename call that Gson serializes with the keys fileId and new_name, and that passes
 * through a Parcel as two strings, fileId first and then title.
 */
package com.oplus.filemanager.melvirex.data.model.calviro

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class CalviRoRenameRequest(
    @SerializedName(value = "fileId")
    var fileId: String,

    @SerializedName(value = "new_name")
    var title: String,
) : Parcelable {
    class RenameRequestCreator : Parcelable.Creator<CalviRoRenameRequest> {
        override fun createFromParcel(parcel: Parcel): CalviRoRenameRequest {
            // Reads the two strings in the same order writeToParcel writes them; each !! throws if
            // its slot held a null string.
            return CalviRoRenameRequest(
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<CalviRoRenameRequest?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CalviRoRenameRequest> = RenameRequestCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fileId)
        parcel.writeString(title)
    }
}
