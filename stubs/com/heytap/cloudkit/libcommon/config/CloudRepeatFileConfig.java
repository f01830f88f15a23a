package com.heytap.cloudkit.libcommon.config;

/* Stand-in for the cloud-kit SDK (vendor SDK, not served by a registry): the members the project calls. */
public class CloudRepeatFileConfig {
    /** How a file that repeats one uploaded the same day is named: 0 keeps both, renaming the new one. */
    public final int renameType;

    public CloudRepeatFileConfig(int renameType) {
        this.renameType = renameType;
    }

    public static CloudRepeatFileConfig getDefault() {
        return new CloudRepeatFileConfig(0);
    }
}
