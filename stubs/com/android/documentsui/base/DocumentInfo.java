package com.android.documentsui.base;

import android.os.Parcel;
import android.os.Parcelable;

/*
 * Stand-in for the system file picker's (DocumentsUI) description of one document of a path.
 * Only the fields the file manager fills.
 */
public class DocumentInfo implements Parcelable {
    public String authority;
    public String documentId;
    public String displayName;

    public DocumentInfo() {
    }

    protected DocumentInfo(Parcel in) {
        authority = in.readString();
        documentId = in.readString();
        displayName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(authority);
        dest.writeString(documentId);
        dest.writeString(displayName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DocumentInfo> CREATOR = new Creator<DocumentInfo>() {
        @Override
        public DocumentInfo createFromParcel(Parcel in) {
            return new DocumentInfo(in);
        }

        @Override
        public DocumentInfo[] newArray(int size) {
            return new DocumentInfo[size];
        }
    };
}
