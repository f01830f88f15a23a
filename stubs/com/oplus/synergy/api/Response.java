/*
 * Stand-in for the synergy (PC connect) SDK's response parcel, sent by the absent system service
 * through ISynergyResponseCallback. The README names it.
 */
package com.oplus.synergy.api;

import android.os.Parcel;
import android.os.Parcelable;

public class Response implements Parcelable {
    public static final Creator<Response> CREATOR = new Creator<Response>() {
        public Response createFromParcel(Parcel parcel) {
            return new Response();
        }

        public Response[] newArray(int size) {
            return new Response[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
    }
}
