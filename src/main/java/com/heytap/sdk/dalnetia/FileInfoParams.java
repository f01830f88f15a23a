/*
 * Pairs a file Uri with an md5 string as a Parcelable; IDalneTia.Stub rebuilds lists of it for
 * queryFileStatus and checkFileStatus.
 */
package com.heytap.sdk.dalnetia;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class FileInfoParams implements Parcelable {

    public Uri fileUri;

    public String md5;

    /**
     * The only constructor reads from a Parcel, in the same Uri-then-md5 order that writeToParcel
     * uses.
     */
    public FileInfoParams(Parcel in) {
        fileUri = in.readParcelable(Uri.class.getClassLoader());
        md5 = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "fileUri = " + fileUri + " md5 = " + md5;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the Uri's class name, so the reader needs Uri's class loader as
        // passed above; a null Uri comes back as null.
        dest.writeParcelable(fileUri, flags);
        dest.writeString(md5);
    }

    public static final Creator<FileInfoParams> CREATOR = new Creator<FileInfoParams>() {
        @Override
        public FileInfoParams createFromParcel(Parcel in) {
            return new FileInfoParams(in);
        }

        @Override
        public FileInfoParams[] newArray(int size) {
            return new FileInfoParams[size];
        }
    };
}
