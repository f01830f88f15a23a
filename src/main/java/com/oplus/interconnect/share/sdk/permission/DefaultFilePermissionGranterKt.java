package com.oplus.interconnect.share.sdk.permission;

/**
 * Packages that are granted access to shared files.
 *
 */
public final class DefaultFilePermissionGranterKt {
    /**
     * GRANT_PACKAGE_PTC.
     */
    public static final String GRANT_PACKAGE_PTC = "com.heytap.accessory";

    /**
     * GRANT_PACKAGE_SOLLETO.
     */
    public static final String GRANT_PACKAGE_SOLLETO = "com.coloros.solleto";

    /**
     * GRANT_PACKAGE_ONEPLUS_SOLLETO.
     */
    public static final String GRANT_PACKAGE_ONEPLUS_SOLLETO = "com.oneplus.solleto";
}
