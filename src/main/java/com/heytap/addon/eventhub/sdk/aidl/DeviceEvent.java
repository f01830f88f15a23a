/*
 * Parcelable wrapper that, when read from a Parcel, builds one of two platform DeviceEvent classes
 * from that same Parcel, chosen by isAndroid11OrLater(). CREATOR is the hook the Android
 * Parcelable machinery uses to rebuild instances, and it goes through the Parcel constructor.
 */
package com.heytap.addon.eventhub.sdk.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import app.compat3.CompatChecks;

public class DeviceEvent implements Parcelable {

    /**
     * Only the field for the chosen platform is set; the other stays null.
     */
    public com.oplus.eventhub.sdk.aidl.DeviceEvent oplusEvent;
    public com.coloros.eventhub.sdk.aidl.DeviceEvent colorosEvent;

    public DeviceEvent(Parcel paramParcel) {
        if (CompatChecks.isAndroid11OrLater()) {
            this.oplusEvent = new com.oplus.eventhub.sdk.aidl.DeviceEvent(paramParcel);
        } else {
            this.colorosEvent = new com.coloros.eventhub.sdk.aidl.DeviceEvent(paramParcel);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel paramParcel, int paramInt) {
    }

    public static final Parcelable.Creator<DeviceEvent> CREATOR = new Parcelable.Creator<DeviceEvent>() {

        @Override
        public DeviceEvent createFromParcel(Parcel paramAnonymousParcel) {
            return new DeviceEvent(paramAnonymousParcel);
        }

        @Override
        public DeviceEvent[] newArray(int paramAnonymousInt) {
            return new DeviceEvent[paramAnonymousInt];
        }
    };
}
