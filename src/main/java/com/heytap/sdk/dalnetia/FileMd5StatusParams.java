/*
 * Carries a file Uri, its md5 and an int upload status as a Parcelable; IFileStatusCallback.Stub
 * rebuilds lists of it for onFileStatusChanged.
 */
package com.heytap.sdk.dalnetia;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class FileMd5StatusParams implements Parcelable {
    public Uri fileUri;

    public String md5;

    /**
     * Passed through as a raw int; nothing in this class restricts its values.
     */
    public int uploadStatus;

    /**
     * The only constructor reads the Uri, then md5, then uploadStatus, matching writeToParcel; all
     * three steps must stay in that order.
     */
    public FileMd5StatusParams(Parcel in) {
        fileUri = in.readParcelable(Uri.class.getClassLoader());
        md5 = in.readString();
        uploadStatus = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "fileUri = " + fileUri + " md5 = " + md5 + " uploadStatus = " + uploadStatus;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(fileUri, flags);
        dest.writeString(md5);
        dest.writeInt(uploadStatus);
    }

    public static final Creator<FileMd5StatusParams> CREATOR = new Creator<FileMd5StatusParams>() {
        @Override
        public FileMd5StatusParams createFromParcel(Parcel in) {
            return new FileMd5StatusParams(in);
        }

        @Override
        public FileMd5StatusParams[] newArray(int size) {
            return new FileMd5StatusParams[size];
        }
    };
}
