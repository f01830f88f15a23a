/*
 * Wraps a single int error code for Binder calls: writeToParcel writes that one int, the Parcel
 * constructor reads it back, and IConnectStateListener and IDeviceControlListener stubs rebuild it
 * through CREATOR.
 */
package com.oplus.cast.service.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class ErrorInfo implements Parcelable {
    public int error = 0;

    public ErrorInfo(Parcel parcel) {
        this.error = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Prints only the code, for example "error = 3".
        return "error = " + this.error;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.error);
    }

    public static final Creator<ErrorInfo> CREATOR = new Creator<ErrorInfo>() {
        @Override
        public ErrorInfo createFromParcel(Parcel parcel) {
            return new ErrorInfo(parcel);
        }

        @Override
        public ErrorInfo[] newArray(int size) {
            return new ErrorInfo[size];
        }
    };
}
