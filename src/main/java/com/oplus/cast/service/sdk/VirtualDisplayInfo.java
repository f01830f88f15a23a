package com.oplus.cast.service.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The virtual display IHeyCastService.createVirtualDisplay hands back. The callers read no field of
 * it, so it carries none on the wire.
 */
public class VirtualDisplayInfo implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }

    public static final Creator<VirtualDisplayInfo> CREATOR = new Creator<VirtualDisplayInfo>() {
        @Override
        public VirtualDisplayInfo createFromParcel(Parcel parcel) {
            return new VirtualDisplayInfo();
        }

        @Override
        public VirtualDisplayInfo[] newArray(int size) {
            return new VirtualDisplayInfo[size];
        }
    };
}
