/*
 * Space open entity that further reads an index int, a doc token string and a host type int after
 * the space strings; the setters let callers replace these values after unparceling.
 */
package com.bytedance.ee.bear.contract.drive.sdk.entity.open;

import android.os.Parcel;

public class SpaceThirdPartyOpenEntity extends BaseSpaceOpenEntity {

    public static final Creator<SpaceThirdPartyOpenEntity> CREATOR = new Creator<SpaceThirdPartyOpenEntity>() {
        @Override
        public SpaceThirdPartyOpenEntity createFromParcel(Parcel source) {
            return new SpaceThirdPartyOpenEntity(source);
        }

        @Override
        public SpaceThirdPartyOpenEntity[] newArray(int size) {
            return new SpaceThirdPartyOpenEntity[size];
        }
    };
    private int mIndex;
    private String mDocToken;
    private int mHostType;

    /**
     * The three reads follow the sender's int, string, int order, and the setters change only this
     * object, not the parcel it came from.
     */
    public SpaceThirdPartyOpenEntity(Parcel source) {
        super(source);
        mIndex = source.readInt();
        mDocToken = source.readString();
        mHostType = source.readInt();
    }

    public void setDocToken(String docToken) {
        mDocToken = docToken;
    }

    public void setHostType(int hostType) {
        mHostType = hostType;
    }

    public void setIndex(int index) {
        mIndex = index;
    }
}
