/*
 * Parcelable scan result holding two ints, a Long timestamp and an Int-to-Int risk map. It is
 * written in that order and rebuilt by the Parcel constructor through CREATOR.
 */
package com.coloros.phonemanager.safesdk.aidl

import android.os.Parcel
import android.os.Parcelable

class VirusScanEntity(
    val scanType: Int,
    val riskLevel: Int,
    val timestamp: Long,
    val riskInfo: Map<Int, Int>
) : Parcelable {

    /**
     * Reads must match the order in writeToParcel. The map written by writeMap comes back through
     * readHashMap and is cast to HashMap<Int, Int> without its entries being checked.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readLong(),
        parcel.readHashMap(Int::class.java.classLoader) as HashMap<Int, Int>
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(scanType)
        parcel.writeInt(riskLevel)
        parcel.writeLong(timestamp)
        parcel.writeMap(riskInfo)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VirusScanEntity> {
        override fun createFromParcel(parcel: Parcel): VirusScanEntity {
            return VirusScanEntity(parcel)
        }

        override fun newArray(size: Int): Array<VirusScanEntity?> {
            return arrayOfNulls(size)
        }
    }
}
