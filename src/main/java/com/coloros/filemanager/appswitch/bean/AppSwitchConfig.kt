/*
 * Holds an on/off flag plus lists of package and activity names, and lets them be written to and
 * rebuilt from an Android Parcel.
 */
package com.coloros.filemanager.appswitch.bean

import android.os.Parcel
import android.os.Parcelable

data class AppSwitchConfig(
    var switchOn: Boolean = false,
    var packages: MutableList<String> = ArrayList(),
    var activities: MutableList<String> = ArrayList()
) : Parcelable {
    /**
     * Reads the fields in the same order writeToParcel writes them: flag byte, then packages, then
     * activities. Changing one order without the other misreads the data.
     */
    constructor(parcel: Parcel) : this() {
        // Any nonzero byte counts as on; writeToParcel only ever writes 1 or 0.
        switchOn = parcel.readByte() != 0.toByte()
        // Fills the empty lists created by the default constructor that this constructor delegates
        // to.
        parcel.readStringList(packages)
        parcel.readStringList(activities)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (switchOn) 1 else 0)
        parcel.writeStringList(packages)
        parcel.writeStringList(activities)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AppSwitchConfig> = object : Parcelable.Creator<AppSwitchConfig> {
            override fun createFromParcel(parcel: Parcel): AppSwitchConfig {
                return AppSwitchConfig(parcel)
            }

            override fun newArray(size: Int): Array<AppSwitchConfig?> {
                return arrayOfNulls(size)
            }
        }
    }
}
