/*
 * Parcelable wrapper around one of two platform EventRequestConfig classes, picked by
 * isAndroid11OrLater(). Reading goes through CREATOR into the Parcel constructor.
 * describeContents() and writeToParcel() forward to the wrapped object, so the Parcel layout is
 * whatever that class writes.
 */
package com.heytap.addon.eventhub.sdk.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import app.compat3.CompatChecks;

public class EventRequestConfig implements Parcelable {

    public com.oplus.eventhub.sdk.aidl.EventRequestConfig oplusConfig;
    public com.coloros.eventhub.sdk.aidl.EventRequestConfig colorosConfig;

    public EventRequestConfig(Parcel paramParcel) {
        if (CompatChecks.isAndroid11OrLater()) {
            oplusConfig = new com.oplus.eventhub.sdk.aidl.EventRequestConfig(paramParcel);
        } else {
            colorosConfig = new com.coloros.eventhub.sdk.aidl.EventRequestConfig(paramParcel);
        }
    }

    @Override
    public int describeContents() {
        // Every method re-runs the platform check and dereferences the matching field. The check
        // must give the same answer it gave when the constructor ran, or the other, null field is
        // used.
        return CompatChecks.isAndroid11OrLater() ? oplusConfig.describeContents() : colorosConfig.describeContents();
    }

    @Override
    public void writeToParcel(Parcel paramParcel, int paramInt) {
        if (CompatChecks.isAndroid11OrLater()) {
            oplusConfig.writeToParcel(paramParcel, paramInt);
        } else {
            colorosConfig.writeToParcel(paramParcel, paramInt);
        }
    }

    public static final Parcelable.Creator<EventRequestConfig> CREATOR = new Parcelable.Creator<EventRequestConfig>() {
        public EventRequestConfig createFromParcel(Parcel paramAnonymousParcel) {
            return new EventRequestConfig(paramAnonymousParcel);
        }

        public EventRequestConfig[] newArray(int paramAnonymousInt) {
            return new EventRequestConfig[paramAnonymousInt];
        }
    };
}
