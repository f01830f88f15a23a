package com.oplus.app;

/*
 * Stand-in for com.oplus.app.OplusAppEnterInfo (an app-switch event), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. It answers as a phone without that feature would, so the callers' fallbacks run.
 */
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class OplusAppEnterInfo implements Parcelable {
    public Intent intent;
    public String targetName;
    public Bundle extension = new Bundle();

    public OplusAppEnterInfo() {
    }

    protected OplusAppEnterInfo(Parcel in) {
        intent = in.readParcelable(Intent.class.getClassLoader(), Intent.class);
        targetName = in.readString();
        extension = in.readBundle(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(intent, flags);
        dest.writeString(targetName);
        dest.writeBundle(extension);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OplusAppEnterInfo> CREATOR = new Creator<OplusAppEnterInfo>() {
        @Override
        public OplusAppEnterInfo createFromParcel(Parcel in) {
            return new OplusAppEnterInfo(in);
        }

        @Override
        public OplusAppEnterInfo[] newArray(int size) {
            return new OplusAppEnterInfo[size];
        }
    };

    @Override
    public String toString() {
        return "OplusAppEnterInfo{" + targetName + ", " + intent + "}";
    }
}
