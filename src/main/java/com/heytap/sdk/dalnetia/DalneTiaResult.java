/*
 * Carries an int code and a message string across Binder as a Parcelable;
 * IDalneTia.queryFileResult returns it, and IDalneTia.Stub writes it after a presence flag.
 */
package com.heytap.sdk.dalnetia;

import android.os.Parcel;
import android.os.Parcelable;

public class DalneTiaResult implements Parcelable {

    public int code;

    public String message;

    public DalneTiaResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Reads the fields in the order writeToParcel writes them, code then message; changing one
     * order without the other misreads the parcel.
     */
    public DalneTiaResult(Parcel in) {
        code = in.readInt();
        message = in.readString();
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(message);
    }

    public static final Creator<DalneTiaResult> CREATOR = new Creator<DalneTiaResult>() {
        @Override
        public DalneTiaResult createFromParcel(Parcel in) {
            return new DalneTiaResult(in);
        }

        @Override
        public DalneTiaResult[] newArray(int size) {
            return new DalneTiaResult[size];
        }
    };
}
