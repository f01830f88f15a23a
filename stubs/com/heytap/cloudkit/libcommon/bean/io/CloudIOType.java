package com.heytap.cloudkit.libcommon.bean.io;

/* Stand-in for the cloud-kit SDK (vendor SDK, not served by a registry): the members the project calls. */
public enum CloudIOType {
    UPLOAD(1), DOWNLOAD(2);

    private final int type;

    CloudIOType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
