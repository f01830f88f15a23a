/*
 * Makes a generated AdmData message parcelable by flattening it into one string and two ints:
 * value, type number and spec number. Null fields in the message read as an empty string or the
 * unknown type and spec values.
 */
package com.ixtavio.overseas.ad.api.entity

import android.os.Parcel
import android.os.Parcelable
import com.heytap.ad.show.gateway.overseas.AdmType
import com.heytap.ad.show.gateway.overseas.Spec

data class AdmData(val pbAdmData: com.heytap.ad.show.gateway.overseas.AdmData) :
    Parcelable {

    /**
     * Reads in the same order writeToParcel writes; the enums are rebuilt from their numbers.
     */
    constructor(parcel: Parcel) : this(
        pbAdmData = com.heytap.ad.show.gateway.overseas.AdmData(
            parcel.readString(),
            AdmType.fromValue(parcel.readInt()),
            Spec.fromValue(parcel.readInt())
        )
    )

    fun getValue(): String = pbAdmData.value ?: ""

    /**
     * For example, a message with no type yields ADM_UNKNOWN's number rather than null.
     */
    fun getType(): Int = pbAdmData.type?.value ?: AdmType.ADM_UNKNOWN.value

    fun getSpec(): Int = pbAdmData.spec?.value ?: Spec.SPEC_UNKNOWN.value


    override fun toString(): String {
        return "AdmData(value='${getValue()}', type=${getType()}, spec=${getSpec()})"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(getValue())
        parcel.writeInt(getType())
        parcel.writeInt(getSpec())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AdmData> {
        override fun createFromParcel(parcel: Parcel): AdmData {
            return AdmData(parcel)
        }

        override fun newArray(size: Int): Array<AdmData?> {
            return arrayOfNulls(size)
        }
    }


}
