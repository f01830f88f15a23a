/*
 * Parcelable menu action whose parcel layout is consumed but not kept: reading skips a fixed run
 * of values, and writing sends nothing.
 */
package com.bytedance.ee.bear.contract.drive.sdk.entity.menu;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class BaseMoreMenuAction implements Parcelable {

    public static final String TAG = "BaseMoreMenuAction";

    /**
     * The order and types of these reads must match the sender's layout exactly, because a
     * containing parcel, such as BaseOpenEntity's action list, keeps reading where this stops. Any
     * exception is only logged, leaving the position wherever the failure happened.
     */
    public BaseMoreMenuAction(Parcel source) {
        try {
            // Values are read only to advance the parcel position.
            source.readStrongBinder();

            source.readStrongBinder();

            source.readInt();
            source.readBundle();
            source.readBundle();
            source.readString();
            source.readInt();
            source.readInt();
            source.readByte();
            source.readByte();
            source.readString();
            source.readInt();
        } catch (Exception e) {
            Log.e(TAG, "BaseMoreMenuAction from parcel error", e);
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        Log.i(TAG, "writeToParcel");
    }

    public static final Creator<BaseMoreMenuAction> CREATOR = new Creator<BaseMoreMenuAction>() {
        @Override
        public BaseMoreMenuAction createFromParcel(Parcel source) {
            return new BaseMoreMenuAction(source);
        }

        @Override
        public BaseMoreMenuAction[] newArray(int size) {
            return new BaseMoreMenuAction[size];
        }
    };
}
