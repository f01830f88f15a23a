package com.heytap.cloudkit.libcommon.bean.io;

/* Stand-in for the cloud-kit SDK (vendor SDK, not served by a registry): the members the project calls. */
public enum CloudIOStatus {
    INIT(0), RUNNING(1), SUCCESS(2), FAIL(3), STOP(4);

    private final int status;

    CloudIOStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
