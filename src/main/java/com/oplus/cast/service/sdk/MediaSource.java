package com.oplus.cast.service.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Media the cast service plays, as IContextDataSource and IHeyCastService.setMediaSource pass it. The
 * callers read no field of it, so it carries none on the wire.
 */
public class MediaSource implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }

    public static final Creator<MediaSource> CREATOR = new Creator<MediaSource>() {
        @Override
        public MediaSource createFromParcel(Parcel parcel) {
            return new MediaSource();
        }

        @Override
        public MediaSource[] newArray(int size) {
            return new MediaSource[size];
        }
    };
}
