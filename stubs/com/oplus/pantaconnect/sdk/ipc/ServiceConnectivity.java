/*
 * Stand-in for the device-connect SDK (outside this program; no registry serves it): the binding to the connection service. The service is absent here, so binding fails.
 * The README names it.
 */
package com.oplus.pantaconnect.sdk.ipc;

public final class ServiceConnectivity {
    public static final Companion Companion = new Companion();
    private static final ServiceConnectivity INSTANCE = new ServiceConnectivity();

    public boolean bind() {
        return false;
    }

    public boolean isConnected() {
        return false;
    }

    public static final class Companion {
        public ServiceConnectivity create() {
            return INSTANCE;
        }
    }
}
