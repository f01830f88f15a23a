/*
 * Carries one device property (propertyId, value, deviceId) across a Parcel as three nullable
 * strings. The secondary constructor must read them in the same order writeToParcel writes them.
 * The CREATOR companion lets Parcel.createTypedArrayList rebuild instances, which
 * RemoteDeviceInternal uses for its properties list.
 */
package com.oplus.remotecontrol.remotecontrolsdk.bean

import android.os.Parcel
import android.os.Parcelable

data class ExportDevicePropertyInternal(
    var propertyId: String? = null,
    var value: String? = null,
    var deviceId: String? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(propertyId)
        parcel.writeString(value)
        parcel.writeString(deviceId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ExportDevicePropertyInternal> {
        override fun createFromParcel(parcel: Parcel): ExportDevicePropertyInternal {
            return ExportDevicePropertyInternal(parcel)
        }

        override fun newArray(size: Int): Array<ExportDevicePropertyInternal?> {
            return arrayOfNulls(size)
        }
    }
}
