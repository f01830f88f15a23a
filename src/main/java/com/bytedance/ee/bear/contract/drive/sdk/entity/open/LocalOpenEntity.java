/*
 * Open entity for a local file: after the base fields it reads the file path, file type,
 * third-party app id and content provider authority strings, which the getters return as read.
 */
package com.bytedance.ee.bear.contract.drive.sdk.entity.open;

import android.os.Parcel;

public class LocalOpenEntity extends BaseOpenEntity {

    public static final Creator<LocalOpenEntity> CREATOR = new Creator<LocalOpenEntity>() {
        @Override
        public LocalOpenEntity createFromParcel(Parcel source) {
            return new LocalOpenEntity(source);
        }

        @Override
        public LocalOpenEntity[] newArray(int size) {
            return new LocalOpenEntity[size];
        }
    };
    private String mLocalFilePath;
    private String mFileType;
    private String mThirdPartyAppID;
    private String mBizContentProviderAuthority;

    /**
     * There is no try/catch here, unlike the base constructor, so a failing read among these four
     * throws out of createFromParcel.
     */
    public LocalOpenEntity(Parcel source) {
        super(source);
        mLocalFilePath = source.readString();
        mFileType = source.readString();
        mThirdPartyAppID = source.readString();
        mBizContentProviderAuthority = source.readString();
    }

    public String getBizContentProviderAuthority() {
        return mBizContentProviderAuthority;
    }

    public String getFileType() {
        return mFileType;
    }

    public String getLocalFilePath() {
        return mLocalFilePath;
    }

    /**
     * Same field as getLocalFilePath; both return the path read from the parcel.
     */
    public String getLocalPath() {
        return mLocalFilePath;
    }

    public String getThirdPartyAppID() {
        return mThirdPartyAppID;
    }
}
