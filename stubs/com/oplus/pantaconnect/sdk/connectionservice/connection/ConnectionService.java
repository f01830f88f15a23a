/*
 * Stand-in for the device-connect SDK (outside this program; no registry serves it): the connection service's client. The service is absent here: no device is connected.
 * The README names it.
 */
package com.oplus.pantaconnect.sdk.connectionservice.connection;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public final class ConnectionService {
    private DisplayDeviceChangedCallback listener;

    public static ConnectionService create() {
        return new ConnectionService();
    }

    public CompletableFuture<List<DisplayDevice>> getDisplayDeviceList() {
        return CompletableFuture.completedFuture(Collections.emptyList());
    }

    /** Fails: there is no connected device to ask. */
    public CompletableFuture<P2pStatus> getP2pStatus(String protocolDeviceId) {
        CompletableFuture<P2pStatus> result = new CompletableFuture<>();
        result.completeExceptionally(new IllegalStateException("no connected device " + protocolDeviceId));
        return result;
    }

    public void registerDisplayDeviceStateListener(DisplayDeviceChangedCallback callback) {
        listener = callback;
    }

    public void unregisterDisplayDeviceStateListener() {
        listener = null;
    }
}
