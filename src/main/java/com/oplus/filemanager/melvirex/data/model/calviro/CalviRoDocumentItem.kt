/*
 * Holds one document entry as Gson maps it: group, parent and id as ItemId values, plus fname,
 * fsize, ftype, fver, ctime and mtime. Fields are private, with read-only getters for some of
 * them. The Parcelable code writes and reads every field in one fixed order so the item can pass
 * between Android components.
 */
package com.oplus.filemanager.melvirex.data.model.calviro

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CalviRoDocumentItem(
    @SerializedName("group") private var group: ItemId? = null,
    @SerializedName("parent") private var parent: ItemId? = null,
    @SerializedName("id") private var id: ItemId? = null,
    @SerializedName("fname") private var fname: String = "",
    @SerializedName("fsize") private var size: Int = 0,
    @SerializedName("ftype") private var ftype: String = "",
    @SerializedName("fver") private var fver: Int = 0,
    @SerializedName("ctime") private var ctime: Int = 0,
    @SerializedName("mtime") private var mtime: Int = 0,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    fun getMtime(): Int {
        return mtime
    }

    fun getCtime(): Int {
        return ctime
    }

    fun getFtype(): String {
        return ftype
    }

    fun getFname(): String {
        return fname
    }

    fun getParent(): ItemId? {
        return parent
    }

    fun getId(): ItemId? {
        return id
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each nullable ItemId is preceded by a flag, 0 for null and 1 for present, so the reader
        // knows whether an ItemId follows.
        if (group == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            group!!.writeToParcel(parcel, flags)
        }
        if (parent == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parent!!.writeToParcel(parcel, flags)
        }
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            id!!.writeToParcel(parcel, flags)
        }
        // Field order here must match createFromParcel exactly, since a Parcel carries no field
        // names.
        parcel.writeString(fname)
        parcel.writeInt(size)
        parcel.writeString(ftype)
        parcel.writeInt(fver)
        parcel.writeInt(ctime)
        parcel.writeInt(mtime)
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }

    class Creator : Parcelable.Creator<CalviRoDocumentItem> {
        override fun createFromParcel(parcel: Parcel): CalviRoDocumentItem {
            val group = if (parcel.readInt() == 0) null else ItemId.CREATOR.createFromParcel(parcel)
            val parent = if (parcel.readInt() == 0) null else ItemId.CREATOR.createFromParcel(parcel)
            val id = if (parcel.readInt() == 0) null else ItemId.CREATOR.createFromParcel(parcel)
            // The arguments mix a named fname with positional ones. This works only because fname
            // sits in its own position, so the reads that follow go to size, ftype, fver, ctime
            // and mtime in that order.
            return CalviRoDocumentItem(
                group,
                parent,
                id,
                fname = parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
            )
        }

        override fun newArray(size: Int): Array<CalviRoDocumentItem?> {
            return arrayOfNulls(size)
        }
    }
}
