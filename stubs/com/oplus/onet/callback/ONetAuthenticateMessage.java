/*
 * Stand-in for the device-connect SDK (outside this program; no registry serves it): an authentication message.
 * The README names it.
 */
package com.oplus.onet.callback;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ONetAuthenticateMessage implements Parcelable {
    public static final Creator<ONetAuthenticateMessage> CREATOR = new Creator<ONetAuthenticateMessage>() {
        @Override
        public ONetAuthenticateMessage createFromParcel(Parcel in) {
            ONetAuthenticateMessage message = new ONetAuthenticateMessage();
            message.readFromParcel(in);
            return message;
        }

        @Override
        public ONetAuthenticateMessage[] newArray(int size) {
            return new ONetAuthenticateMessage[size];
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
