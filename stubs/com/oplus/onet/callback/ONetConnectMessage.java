/*
 * Stand-in for the device-connect SDK (outside this program; no registry serves it): a connect request message.
 * The README names it.
 */
package com.oplus.onet.callback;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ONetConnectMessage implements Parcelable {
    public static final Creator<ONetConnectMessage> CREATOR = new Creator<ONetConnectMessage>() {
        @Override
        public ONetConnectMessage createFromParcel(Parcel in) {
            ONetConnectMessage message = new ONetConnectMessage();
            message.readFromParcel(in);
            return message;
        }

        @Override
        public ONetConnectMessage[] newArray(int size) {
            return new ONetConnectMessage[size];
        }
    };

    private Bundle extras = new Bundle();

    public void readFromParcel(Parcel in) {
        extras = in.readBundle(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(extras);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
