/*
 * Parcelable record of an ad material's url, md5, size, id and spec, written and read field by
 * field in one fixed order.
 */
package com.ixtavio.overseas.ad.api.entity

import android.os.Parcel
import android.os.Parcelable

data class MatData(
    val url: String,
    val md5: String,
    val size: Long,
    val id: Int,
    val spec: Int
) : Parcelable {

    /**
     * Must read in writeToParcel's order: string, string, long, int, int. A null string read back
     * becomes empty, so null never reaches the non-null url or md5.
     */
    constructor(parcel: Parcel) : this(
        url = parcel.readString() ?: "",
        md5 = parcel.readString() ?: "",
        size = parcel.readLong(),
        id = parcel.readInt(),
        spec = parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(md5)
        parcel.writeLong(size)
        parcel.writeInt(id)
        parcel.writeInt(spec)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "MatData(url=$url, md5=$md5, size=$size, id=$id, spec=$spec)"
    }


    companion object CREATOR : Parcelable.Creator<MatData> {
        override fun createFromParcel(parcel: Parcel): MatData {
            return MatData(parcel)
        }

        override fun newArray(size: Int): Array<MatData?> {
            return arrayOfNulls(size)
        }
    }

}
