/*
 * Stand-in for the phone manager's clean-up SDK (com.coloros.phonemanager.safesdk.aidl, absent from the
 * tree; the phone manager is another program): one junk category of a scan and its items.
 */
package com.coloros.phonemanager.safesdk.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TrashClearCategory implements Parcelable {
    public int mTrashType;
    public List<TrashInfo> mTrashInfoList = new ArrayList<>();

    public TrashClearCategory(int trashType) {
        mTrashType = trashType;
    }

    protected TrashClearCategory(Parcel in) {
        mTrashType = in.readInt();
        in.readTypedList(mTrashInfoList, TrashInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mTrashType);
        dest.writeTypedList(mTrashInfoList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TrashClearCategory> CREATOR = new Creator<TrashClearCategory>() {
        @Override
        public TrashClearCategory createFromParcel(Parcel in) {
            return new TrashClearCategory(in);
        }

        @Override
        public TrashClearCategory[] newArray(int size) {
            return new TrashClearCategory[size];
        }
    };
}
