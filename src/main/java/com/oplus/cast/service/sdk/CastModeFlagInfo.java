/*
 * Holds one cast-mode record (package, component, window size, task and stack ids, a Bundle of
 * extras, window visibility, mode, flag and a callback method name) and moves it across Binder as
 * a Parcelable. writeToParcel writes the eleven fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order. Any field added,
 * removed or reordered must change both methods together, or every later field is read from the
 * wrong position.
 */
package com.oplus.cast.service.sdk;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class CastModeFlagInfo implements Parcelable {
    public String callbackMethod;
    public int castFlag;
    public int castMode;
    public ComponentName componentName;
    public Bundle extension;
    public int height;
    public String packageName;
    public int stackId;
    public int taskId;
    public int width;
    public boolean windowShown;

    /**
     * The class's only constructor; it reads the fields in exactly the order writeToParcel writes
     * them, so a record is built on the receiving side from a Parcel.
     */
    public CastModeFlagInfo(Parcel parcel) {
        this.packageName = parcel.readString();
        // ComponentName's own class loader is passed so the nested Parcelable can be instantiated;
        // a null component written by writeParcelable comes back as null.
        this.componentName = (ComponentName) parcel.readParcelable(ComponentName.class.getClassLoader());
        this.width = parcel.readInt();
        this.height = parcel.readInt();
        this.taskId = parcel.readInt();
        this.stackId = parcel.readInt();
        this.extension = parcel.readBundle(Bundle.class.getClassLoader());
        this.windowShown = parcel.readBoolean();
        this.castMode = parcel.readInt();
        this.castFlag = parcel.readInt();
        this.callbackMethod = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CastModeFlagInfo{pkgName='");
        sb.append(this.packageName);
        sb.append('\'');
        sb.append(", cpnName=");
        sb.append(this.componentName);
        sb.append(", width=");
        sb.append(this.width);
        sb.append(", height=");
        sb.append(this.height);
        sb.append(", taskId=");
        sb.append(this.taskId);
        sb.append(", stackId=");
        sb.append(this.stackId);
        sb.append(", extension=");
        sb.append(this.extension);
        sb.append(", windowShown=");
        sb.append(this.windowShown);
        sb.append(", castMode=");
        sb.append(this.castMode);
        sb.append(", castFlag=");
        sb.append(this.castFlag);
        sb.append(", callbackMethod='");
        sb.append(this.callbackMethod);
        sb.append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.packageName);
        parcel.writeParcelable(this.componentName, flags);
        parcel.writeInt(this.width);
        parcel.writeInt(this.height);
        parcel.writeInt(this.taskId);
        parcel.writeInt(this.stackId);
        parcel.writeBundle(this.extension);
        parcel.writeBoolean(this.windowShown);
        parcel.writeInt(this.castMode);
        parcel.writeInt(this.castFlag);
        parcel.writeString(this.callbackMethod);
    }

    /**
     * Binder stubs such as ICastModeFlagChangeListener use this to rebuild a record, but only
     * after they have read a non-zero presence marker.
     */
    public static final Creator<CastModeFlagInfo> CREATOR = new Creator() {
        @Override
        public CastModeFlagInfo createFromParcel(Parcel parcel) {
            return new CastModeFlagInfo(parcel);
        }

        @Override
        public CastModeFlagInfo[] newArray(int size) {
            return new CastModeFlagInfo[size];
        }
    };
}
