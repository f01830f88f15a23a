package com.heytap.cloudkit.libcommon.config;

/* Stand-in for the cloud-kit SDK (vendor SDK, not served by a registry): the members the project calls. */
public enum CloudEnv {
    RELEASE, TEST;

    /**
     * The cloud-kit server is not rebuilt. Its host ("host:port") comes from the setting
     * cloudkit.host, which points at a replacement running on this machine.
     */
    public String getCnHost() {
        return System.getProperty("cloudkit.host", "localhost");
    }

    public String getOverseasHost() {
        return getCnHost();
    }
}
