/*
 * Stand-in for the DingTalk app's file entry parcelable (com.alibaba.alimei, another program's
 * class that no registry serves): the fields IntentKeyParser reads from a DingTalk file intent.
 */
package com.alibaba.alimei.cspace.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DentryModel implements Parcelable {
    public String name;
    public long id;
    public long size;
    public String path;
    public String parentPath;
    public String spaceId = "";
    public long modifiedTime;

    public DentryModel() {
    }

    protected DentryModel(Parcel in) {
        name = in.readString();
        id = in.readLong();
        size = in.readLong();
        path = in.readString();
        parentPath = in.readString();
        spaceId = in.readString();
        modifiedTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeLong(id);
        dest.writeLong(size);
        dest.writeString(path);
        dest.writeString(parentPath);
        dest.writeString(spaceId);
        dest.writeLong(modifiedTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DentryModel> CREATOR = new Creator<DentryModel>() {
        @Override
        public DentryModel createFromParcel(Parcel in) {
            return new DentryModel(in);
        }

        @Override
        public DentryModel[] newArray(int size) {
            return new DentryModel[size];
        }
    };
}
