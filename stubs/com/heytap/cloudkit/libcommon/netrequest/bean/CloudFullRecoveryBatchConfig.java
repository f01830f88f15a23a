package com.heytap.cloudkit.libcommon.netrequest.bean;

/* Stand-in for the cloud-kit SDK (vendor SDK, not served by a registry): the members the project calls. */
public class CloudFullRecoveryBatchConfig {
    private String appId;
    private String container;
    private int batchSize;

    public String getAppId() {
        return appId;
    }

    public String getContainer() {
        return container;
    }

    public int getBatchSize() {
        return batchSize;
    }
}
