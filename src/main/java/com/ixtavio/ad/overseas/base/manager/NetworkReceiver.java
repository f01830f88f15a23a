/*
 * Forwards connectivity-change broadcasts to registered listeners, passing whether the device is
 * connected and the network type as reported by NetworkUtils. The listener list is created only
 * when the first listener is added, so until then dispatching and removing do nothing. Each
 * dispatch walks a snapshot of the list, so listeners may register or unregister from inside their
 * callback.
 */
package com.ixtavio.ad.overseas.base.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import checks.RuntimeChecks;
import network.NetworkUtils;

public final class NetworkReceiver extends BroadcastReceiver {

    public interface NetworkListener {
        void onNetworkChanged(boolean connected, int netType);
    }

    /**
     * Null until the first addListener call; afterwards holds each listener at most once, in the
     * order they were added.
     */
    public List<NetworkListener> listeners;

    public final void addListener(NetworkListener networkListener) {
        RuntimeChecks.checkParameterNotNull(networkListener, "networkListener");
        initListeners();
        List<NetworkListener> list = this.listeners;
        // Adding a listener that is already present leaves the list unchanged, so it is still
        // notified once per change.
        if (list != null && !list.contains(networkListener)) {
            List<NetworkListener> list2 = this.listeners;
            RuntimeChecks.checkNotNull(list2);
            list2.add(networkListener);
        }
    }

    public final void initListeners() {
        if (this.listeners == null) {
            // Capacity 3 is only a starting size; the list grows past it as more listeners are
            // added.
            this.listeners = new ArrayList(3);
        }
    }

    public final void dispatchNetworkChange(boolean connected, int netType) {
        List<NetworkListener> list = this.listeners;
        if (list == null) {
            return;
        }
        RuntimeChecks.checkNotNull(list);
        if (list.size() <= 0) {
            return;
        }
        List<NetworkListener> list2 = this.listeners;
        RuntimeChecks.checkNotNull(list2);
        // Iterating a copy keeps a listener that adds or removes listeners during onNetworkChanged
        // from triggering a ConcurrentModificationException on the live list.
        for (NetworkListener networkListener : new ArrayList<>(list2)) {
            networkListener.onNetworkChanged(connected, netType);
        }
    }

    public final void removeListener(NetworkListener networkListener) {
        List<NetworkListener> list = this.listeners;
        if (list == null || networkListener == null) {
            return;
        }
        RuntimeChecks.checkNotNull(list);
        list.remove(networkListener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        RuntimeChecks.checkParameterNotNull(context, "context");
        RuntimeChecks.checkParameterNotNull(intent, "intent");
        // Broadcasts with any other action are ignored, so listeners hear only connectivity
        // changes.
        if (RuntimeChecks.areEqual("android.net.conn.CONNECTIVITY_CHANGE", intent.getAction())) {
            dispatchNetworkChange(NetworkUtils.isConnected(context), NetworkUtils.getNetworkType(context));
        }
    }
}
