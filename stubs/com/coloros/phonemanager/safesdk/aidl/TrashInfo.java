/*
 * Stand-in for the phone manager's clean-up SDK (com.coloros.phonemanager.safesdk.aidl, absent from the
 * tree; the phone manager is another program): one junk item its scan found, as sent across its binder.
 */
package com.coloros.phonemanager.safesdk.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class TrashInfo implements Parcelable {
    public String mPath;
    public long mSize;

    public TrashInfo(String path, long size) {
        mPath = path;
        mSize = size;
    }

    protected TrashInfo(Parcel in) {
        mPath = in.readString();
        mSize = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPath);
        dest.writeLong(mSize);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "TrashInfo{" + mPath + ", " + mSize + "}";
    }

    public static final Creator<TrashInfo> CREATOR = new Creator<TrashInfo>() {
        @Override
        public TrashInfo createFromParcel(Parcel in) {
            return new TrashInfo(in);
        }

        @Override
        public TrashInfo[] newArray(int size) {
            return new TrashInfo[size];
        }
    };
}
