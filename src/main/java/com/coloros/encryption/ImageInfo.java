package com.coloros.encryption;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Image facts the encryption service returns for a file in the private safe (getImageInfo).
 */
public class ImageInfo implements Parcelable {
    public String mimeType;
    public long width;
    public long height;

    public ImageInfo() {
    }

    protected ImageInfo(Parcel in) {
        mimeType = in.readString();
        width = in.readLong();
        height = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mimeType);
        dest.writeLong(width);
        dest.writeLong(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel in) {
            return new ImageInfo(in);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };
}
