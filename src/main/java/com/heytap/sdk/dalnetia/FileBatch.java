/*
 * Groups a description string with a list of file entries as a Parcelable; IDalneTia.Stub
 * unmarshals lists of it for pushFileBatches.
 */
package com.heytap.sdk.dalnetia;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FileBatch implements Parcelable {

    public String batchDes;

    /**
     * Starts as an empty list so toString and the CREATOR's readList, which appends into this
     * list, never meet null.
     */
    public List fileUris = new ArrayList<>();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "fileUris.size() = " + fileUris.size() + " batchDes = " + batchDes;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(batchDes);
        dest.writeList(fileUris);
    }

    public static final Creator<FileBatch> CREATOR = new Creator<FileBatch>() {
        @Override
        public FileBatch createFromParcel(Parcel in) {
            FileBatch batch = new FileBatch();
            batch.batchDes = in.readString();
            // Elements are unmarshalled with FileBatch's class loader, so every element class must
            // be reachable through it.
            in.readList(batch.fileUris, FileBatch.class.getClassLoader());
            return batch;
        }

        @Override
        public FileBatch[] newArray(int size) {
            return new FileBatch[size];
        }
    };
}
