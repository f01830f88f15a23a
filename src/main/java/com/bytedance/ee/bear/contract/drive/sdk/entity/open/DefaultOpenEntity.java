/*
 * Open entity that adds no data: it reads only the base fields, and its CREATOR lets a parcel be
 * rebuilt as this exact type.
 */
package com.bytedance.ee.bear.contract.drive.sdk.entity.open;

import android.os.Parcel;

public class DefaultOpenEntity extends BaseOpenEntity {

    public static final Creator<DefaultOpenEntity> CREATOR = new Creator<DefaultOpenEntity>() {
        @Override
        public DefaultOpenEntity createFromParcel(Parcel source) {
            return new DefaultOpenEntity(source);
        }

        @Override
        public DefaultOpenEntity[] newArray(int size) {
            return new DefaultOpenEntity[size];
        }
    };

    public DefaultOpenEntity(Parcel source) {
        super(source);
    }
}
