/*
 * Keeps constants for connecting to the interconnect service: the service class name and its
 * package, an interval for checking the connection and a retry count.
 */
package com.oplus.interconnect.share.sdk.ipc;

public final class ServiceConnectivityImplKt {
    private static final long INTERVAL_CHECK_CONNECTING = 2000;
    private static final int RETRY_TIMES = 2;

    /**
     * SERVICE_NAME.
     */
    public static final String SERVICE_NAME = "com.oplus.interconnect.service.InterconnectService";

    /**
     * PACKAGE_FOR_PANTACONNECT.
     */
    public static final String PACKAGE_FOR_PANTACONNECT = "com.heytap.accessory";
}
