package com.android.documentsui.base;

import android.os.Parcel;
import android.os.Parcelable;

/*
 * Stand-in for the system file picker's (DocumentsUI) description of a storage root, which the
 * file manager sends in the picker's launch intent. Only the fields the file manager fills; they
 * travel in the parcel in declaration order.
 */
public class RootInfo implements Parcelable {
    public String authority;
    public String rootId;
    public String documentId;
    public long availableBytes;
    public String derivedMimeTypes[];
    public String queryArgs;
    public int flags;

    public RootInfo() {
    }

    protected RootInfo(Parcel in) {
        authority = in.readString();
        rootId = in.readString();
        documentId = in.readString();
        availableBytes = in.readLong();
        derivedMimeTypes = in.createStringArray();
        queryArgs = in.readString();
        flags = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int parcelFlags) {
        dest.writeString(authority);
        dest.writeString(rootId);
        dest.writeString(documentId);
        dest.writeLong(availableBytes);
        dest.writeStringArray(derivedMimeTypes);
        dest.writeString(queryArgs);
        dest.writeInt(flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RootInfo> CREATOR = new Creator<RootInfo>() {
        @Override
        public RootInfo createFromParcel(Parcel in) {
            return new RootInfo(in);
        }

        @Override
        public RootInfo[] newArray(int size) {
            return new RootInfo[size];
        }
    };
}
