package com.oplus.aiunit.core;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The configuration an AI unit is started with (IUnit). Its values travel as one bundle, written and read in the same order; readFromParcel takes
 * back what the other side wrote into a reply.
 */
public class ConfigPackage implements Parcelable {
    public static final Creator<ConfigPackage> CREATOR = new Creator<ConfigPackage>() {
        @Override
        public ConfigPackage createFromParcel(Parcel in) {
            ConfigPackage value = new ConfigPackage();
            value.readFromParcel(in);
            return value;
        }

        @Override
        public ConfigPackage[] newArray(int size) {
            return new ConfigPackage[size];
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
