package com.heytap.cloudkit.libcommon.config;

/* Stand-in for the cloud-kit SDK (vendor SDK, not served by a registry): the members the project calls. */
public enum CloudLogLevel {
    LEVEL_VERBOSE, LEVEL_DEBUG, LEVEL_INFO, LEVEL_WARN, LEVEL_ERROR
}
