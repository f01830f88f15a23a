package com.heytap.cloudkit.libcommon.bean.io;

/* Stand-in for the cloud-kit SDK (vendor SDK, not served by a registry): the members the project calls. */
public enum CloudSliceStatus {
    INIT(0), SUCCESS(1), FAIL(2);

    private final int status;

    CloudSliceStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
