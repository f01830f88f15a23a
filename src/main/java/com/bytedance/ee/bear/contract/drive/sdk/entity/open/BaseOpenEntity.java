/*
 * Base of the open entities: its constructor reads a fixed sequence from a Parcel, keeping app id,
 * file id, name, unique id, file extension and extras and skipping the rest. Subclasses read their
 * own fields from the same parcel right after super returns. Getters expose the kept values;
 * writeToParcel only logs, so dest receives no data.
 */
package com.bytedance.ee.bear.contract.drive.sdk.entity.open;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.bytedance.ee.bear.contract.drive.sdk.entity.menu.BaseMoreMenuAction;

import java.util.ArrayList;
import java.util.List;

public class BaseOpenEntity implements Parcelable {
    public static final Creator<BaseOpenEntity> CREATOR = new Creator<BaseOpenEntity>() {
        @Override
        public BaseOpenEntity createFromParcel(Parcel source) {
            return new BaseOpenEntity(source);
        }

        @Override
        public BaseOpenEntity[] newArray(int size) {
            return new BaseOpenEntity[size];
        }
    };

    public static final String TAG = "BaseOpenEntity";
    private String mAppId;
    private String mFileId;
    private String mFileName;
    private String mUniqueId;
    private String mFileExt;
    private Bundle mExtras;

    /**
     * Any read that throws is logged and swallowed, so fields not yet reached stay null, and a
     * subclass still continues reading from wherever the parcel stopped.
     */
    public BaseOpenEntity(Parcel source) {
        try {
            mAppId = source.readString();
            mFileId = source.readString();
            mFileName = source.readString();
            mUniqueId = source.readString();
            List<BaseMoreMenuAction> actions = new ArrayList<>();
            // readList builds each element through BaseMoreMenuAction's CREATOR, consuming its
            // values; the list itself is dropped.
            source.readList(actions, BaseMoreMenuAction.class.getClassLoader());

            // Values not kept are read only to advance the parcel position.
            source.readStrongBinder();
            source.readInt();
            source.readString();
            source.readString();
            // mFileExt sits between skipped values, so adding or removing any read above it shifts
            // every later field, including those of subclasses.
            mFileExt = source.readString();
            mExtras = source.readBundle();
            source.readInt();
            source.readByte();
            source.readString();
            source.readString();
            source.readByte();
            source.readString();

            source.readLong();

            source.readStrongBinder();

        } catch (Exception e) {
            Log.e("QXZ", "BaseOpenEntity from parcel error", e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAppId() {
        return mAppId;
    }

    public Bundle getExtras() {
        return mExtras;
    }

    public String getFileExt() {
        return mFileExt;
    }

    public String getFileId() {
        return mFileId;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getUniqueId() {
        return mUniqueId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Log.i(TAG, "writeToParcel");
    }
}
