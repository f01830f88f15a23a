/*
 * Open entity with only the base and space fields; its constructor adds no reads, and its CREATOR
 * rebuilds a parcel as this type.
 */
package com.bytedance.ee.bear.contract.drive.sdk.entity.open;

import android.os.Parcel;

public class SpaceAttachmentOpenEntity extends BaseSpaceOpenEntity {

    /**
     * Reading stops after the five space strings.
     */
    public SpaceAttachmentOpenEntity(Parcel source) {
        super(source);
    }

    public static final Creator<SpaceAttachmentOpenEntity> CREATOR = new Creator<SpaceAttachmentOpenEntity>() {
        @Override
        public SpaceAttachmentOpenEntity createFromParcel(Parcel source) {
            return new SpaceAttachmentOpenEntity(source);
        }

        @Override
        public SpaceAttachmentOpenEntity[] newArray(int size) {
            return new SpaceAttachmentOpenEntity[size];
        }
    };
}
