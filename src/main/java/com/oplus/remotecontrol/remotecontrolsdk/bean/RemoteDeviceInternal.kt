/*
 * Carries a remote device's identity, state, type, credentials and property list across a Parcel.
 * writeToParcel and the Parcel constructor must keep the same field order: three strings, two
 * ints, three strings, one int, then the typed list. Adding or reordering a field means changing
 * both sides together, or later fields are read from the wrong bytes.
 */
package com.oplus.remotecontrol.remotecontrolsdk.bean

import android.os.Parcel
import android.os.Parcelable

data class RemoteDeviceInternal(
    var deviceId: String? = null,
    var name: String? = null,
    var icon: String? = null,
    var deviceState: Int = 0,
    var deviceType: Int = 0,
    var deviceCode: String? = null,
    var devicePassword: String? = null,
    var remoteDeviceId: String? = null,
    var sameAccount: Int = 0,
    var properties: ArrayList<ExportDevicePropertyInternal>? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.createTypedArrayList(ExportDevicePropertyInternal)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(deviceId)
        parcel.writeString(name)
        parcel.writeString(icon)
        parcel.writeInt(deviceState)
        parcel.writeInt(deviceType)
        parcel.writeString(deviceCode)
        parcel.writeString(devicePassword)
        parcel.writeString(remoteDeviceId)
        parcel.writeInt(sameAccount)
        // Writes each ExportDevicePropertyInternal through its own writeToParcel, matching
        // createTypedArrayList in the constructor.
        parcel.writeTypedList(properties)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RemoteDeviceInternal> {
        override fun createFromParcel(parcel: Parcel): RemoteDeviceInternal {
            return RemoteDeviceInternal(parcel)
        }

        override fun newArray(size: Int): Array<RemoteDeviceInternal?> {
            return arrayOfNulls(size)
        }
    }
}
