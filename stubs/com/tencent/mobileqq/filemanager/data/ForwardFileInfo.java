/*
 * Stand-in for the chat app's forwarded-file record (com.tencent.mobileqq.filemanager.data, a class of
 * another program; absent from the tree): the name and size of a file the chat app hands over in the
 * "fileinfo" extra of its open intent.
 */
package com.tencent.mobileqq.filemanager.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ForwardFileInfo implements Parcelable {
    private final String mFileName;
    private final long mSize;

    public ForwardFileInfo(String fileName, long size) {
        mFileName = fileName;
        mSize = size;
    }

    protected ForwardFileInfo(Parcel in) {
        mFileName = in.readString();
        mSize = in.readLong();
    }

    public String getFileName() {
        return mFileName;
    }

    public long getSize() {
        return mSize;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFileName);
        dest.writeLong(mSize);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "ForwardFileInfo{" + mFileName + ", " + mSize + "}";
    }

    public static final Creator<ForwardFileInfo> CREATOR = new Creator<ForwardFileInfo>() {
        @Override
        public ForwardFileInfo createFromParcel(Parcel in) {
            return new ForwardFileInfo(in);
        }

        @Override
        public ForwardFileInfo[] newArray(int size) {
            return new ForwardFileInfo[size];
        }
    };
}
