/*
 * Describes one file to collect (owning module, content Uri, name, size, type code and link
 * strings) so it can cross a Binder call. The Parcel constructor and writeToParcel must keep the
 * same field order. IDiskCollect's Stub uses CREATOR to rebuild a typed list of these.
 */
package com.heytap.sdk.dalnetia.collection;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class DiskCollectParams implements Parcelable {

    public String module;
    public Uri fileUri;
    public String fileName;
    public long fileSize;
    public int fileType;
    public String link;

    public String linkId;

    public String extra;


    /**
     * As the only declared constructor, this means instances come from a Parcel. Fields are read
     * in exactly the order writeToParcel writes them, because Parcel data carries no field names.
     */
    public DiskCollectParams(Parcel in) {
        module = in.readString();
        // The Uri class loader lets the nested Parcelable be resolved, and a null Uri written by
        // writeParcelable reads back as null.
        fileUri = in.readParcelable(Uri.class.getClassLoader());
        fileName = in.readString();
        fileSize = in.readLong();
        fileType = in.readInt();
        link = in.readString();
        linkId = in.readString();
        extra = in.readString();
    }

    public static final Creator<DiskCollectParams> CREATOR = new Creator<DiskCollectParams>() {
        @Override
        public DiskCollectParams createFromParcel(Parcel in) {
            return new DiskCollectParams(in);
        }

        @Override
        public DiskCollectParams[] newArray(int size) {
            return new DiskCollectParams[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "module = " + module
                + "fileUri = " + fileUri
                + " fileName = " + fileName
                + " fileSize = " + fileSize
                + " fileType = " + fileType
                + " link = " + link
                + " linkId = " + linkId
                + " extra = " + extra;
    }

    /**
     * A field added or moved here must be mirrored in the Parcel constructor, or every later field
     * is read from the wrong position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(module);
        dest.writeParcelable(fileUri,flags);
        dest.writeString(fileName);
        dest.writeLong(fileSize);
        dest.writeInt(fileType);
        dest.writeString(link);
        dest.writeString(linkId);
        dest.writeString(extra);
    }
}
