/*
 * Open entity that keeps only the base fields but consumes five trailing values, a string, byte,
 * int, string and int, so the parcel is read past them.
 */
package com.bytedance.ee.bear.contract.drive.sdk.entity.open;

import android.os.Parcel;

public class OnlineOpenEntity extends BaseOpenEntity {

    public static final Creator<OnlineOpenEntity> CREATOR = new Creator<OnlineOpenEntity>() {
        @Override
        public OnlineOpenEntity createFromParcel(Parcel source) {
            return new OnlineOpenEntity(source);
        }

        @Override
        public OnlineOpenEntity[] newArray(int size) {
            return new OnlineOpenEntity[size];
        }
    };

    /**
     * Exceptions from these reads are not caught here.
     */
    public OnlineOpenEntity(Parcel source) {
        super(source);
        // Values are read only to advance the parcel position.
        source.readString();
        source.readByte();
        source.readInt();
        source.readString();
        source.readInt();
    }
}
