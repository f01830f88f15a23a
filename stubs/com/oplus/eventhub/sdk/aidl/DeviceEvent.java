package com.oplus.eventhub.sdk.aidl;

/*
 * Stand-in for com.oplus.eventhub.sdk.aidl.DeviceEvent (device event service data; the service is absent), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. It answers as a phone without that feature would, so the callers' fallbacks run.
 */
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class DeviceEvent implements Parcelable {
    public final Bundle data;

    public DeviceEvent(Parcel in) {
        data = in.readBundle(getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(data);
    }

    public static final Creator<DeviceEvent> CREATOR = new Creator<DeviceEvent>() {
        @Override
        public DeviceEvent createFromParcel(Parcel in) {
            return new DeviceEvent(in);
        }

        @Override
        public DeviceEvent[] newArray(int size) {
            return new DeviceEvent[size];
        }
    };
}
