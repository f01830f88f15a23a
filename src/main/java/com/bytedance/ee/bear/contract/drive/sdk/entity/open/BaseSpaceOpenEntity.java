/*
 * Open entity that reads five more strings after the base fields: mount node token, mount point,
 * business id, version and data version, in that order.
 */
package com.bytedance.ee.bear.contract.drive.sdk.entity.open;

import android.os.Parcel;

public class BaseSpaceOpenEntity extends BaseOpenEntity {

    public static final Creator<BaseSpaceOpenEntity> CREATOR = new Creator<BaseSpaceOpenEntity>() {
        @Override
        public BaseSpaceOpenEntity createFromParcel(Parcel source) {
            return new BaseSpaceOpenEntity(source);
        }

        @Override
        public BaseSpaceOpenEntity[] newArray(int size) {
            return new BaseSpaceOpenEntity[size];
        }
    };
    /**
     * These empty-string defaults never survive construction, because the constructor always
     * overwrites them, and readString may set null.
     */
    private String mBusinessId = "";
    private String mDataVersion = "";
    private String mMountNodeToken = "";
    private String mMountPoint = "";
    private String mVersion = "";

    public BaseSpaceOpenEntity(Parcel source) {
        super(source);
        mMountNodeToken = source.readString();
        mMountPoint = source.readString();
        mBusinessId = source.readString();
        mVersion = source.readString();
        mDataVersion = source.readString();
    }
}
