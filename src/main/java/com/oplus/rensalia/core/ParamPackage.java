package com.oplus.rensalia.core;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The parameters a client asks the AI service to query or take (IService). Its values travel as one bundle, written and read in the same order; readFromParcel takes
 * back what the other side wrote into a reply.
 */
public class ParamPackage implements Parcelable {
    public static final Creator<ParamPackage> CREATOR = new Creator<ParamPackage>() {
        @Override
        public ParamPackage createFromParcel(Parcel in) {
            ParamPackage value = new ParamPackage();
            value.readFromParcel(in);
            return value;
        }

        @Override
        public ParamPackage[] newArray(int size) {
            return new ParamPackage[size];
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
