package com.oplus.aiunit.core;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One frame of input or output that an AI unit processes (IUnit). Its values travel as one bundle, written and read in the same order; readFromParcel takes
 * back what the other side wrote into a reply.
 */
public class FramePackage implements Parcelable {
    public static final Creator<FramePackage> CREATOR = new Creator<FramePackage>() {
        @Override
        public FramePackage createFromParcel(Parcel in) {
            FramePackage value = new FramePackage();
            value.readFromParcel(in);
            return value;
        }

        @Override
        public FramePackage[] newArray(int size) {
            return new FramePackage[size];
        }
    };

    private Bundle values = new Bundle();

    public Bundle getValues() {
        return values;
    }

    public void readFromParcel(Parcel in) {
        Bundle read = in.readBundle(getClass().getClassLoader());
        values = read != null ? read : new Bundle();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(values);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
