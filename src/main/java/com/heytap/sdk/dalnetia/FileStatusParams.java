/*
 * Carries a file Uri and an int upload status as a Parcelable, the same layout as
 * FileMd5StatusParams but without the md5.
 */
package com.heytap.sdk.dalnetia;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class FileStatusParams implements Parcelable {
    public Uri fileUri;

    public int uploadStatus;

    /**
     * Reads the Uri, then uploadStatus, matching writeToParcel; a parcel written by
     * FileMd5StatusParams would misread here because its md5 sits between those two fields.
     */
    public FileStatusParams(Parcel in) {
        fileUri = in.readParcelable(Uri.class.getClassLoader());
        uploadStatus = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "fileUri = " + fileUri + " uploadStatus = " + uploadStatus;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Passes the caller's flags on to the Uri's own writeToParcel.
        dest.writeParcelable(fileUri, flags);
        dest.writeInt(uploadStatus);
    }

    public static final Creator<com.heytap.sdk.dalnetia.FileStatusParams> CREATOR = new Creator<com.heytap.sdk.dalnetia.FileStatusParams>() {
        @Override
        public com.heytap.sdk.dalnetia.FileStatusParams createFromParcel(Parcel in) {
            return new com.heytap.sdk.dalnetia.FileStatusParams(in);
        }

        @Override
        public com.heytap.sdk.dalnetia.FileStatusParams[] newArray(int size) {
            return new com.heytap.sdk.dalnetia.FileStatusParams[size];
        }
    };
}
