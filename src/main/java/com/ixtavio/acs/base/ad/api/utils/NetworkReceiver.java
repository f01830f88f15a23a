/*
 * On each connectivity-change broadcast, checks whether the device is connected and calls
 * onNetConnect or onNetDisconnect on every registered listener. Adding, removing and clearing
 * listeners all go through one lock, and delivery runs on a copy of the list.
 */
package com.ixtavio.acs.base.ad.api.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import network.NetworkUtils;

/**
 * Network change listening
 */
public class NetworkReceiver extends BroadcastReceiver {

    /**
     * Static, so all receiver instances share one lock even though each has its own listener list.
     */
    private static final byte[] LOCK = new byte[0];

    private final List<NetworkListener> mNetworkListenerList = new ArrayList<>(3);

    public void addNetworkListener(NetworkListener networkListener) {
        synchronized (LOCK) {
            // Duplicates, judged by equals, are skipped so a listener is notified only once per
            // broadcast.
            if (!mNetworkListenerList.contains(networkListener)) {
                mNetworkListenerList.add(networkListener);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            boolean networkAvailable = NetworkUtils.isConnected(context);
            List<NetworkListener> listeners;
            synchronized (LOCK) {
                // Copying under the lock and iterating outside it keeps the lock free during
                // callbacks and lets a listener add or remove listeners from its callback without
                // a ConcurrentModificationException; such changes apply from the next broadcast.
                listeners = new ArrayList<>(mNetworkListenerList);
            }
            for (NetworkListener networkListener : listeners) {
                if (networkAvailable) {
                    networkListener.onNetConnect();
                } else {
                    networkListener.onNetDisconnect();
                }
            }
        }
    }

    public void releaseNetworkListener() {
        synchronized (LOCK) {
            mNetworkListenerList.clear();
        }
    }

    public void removeNetworkListener(NetworkListener networkListener) {
        synchronized (LOCK) {
            mNetworkListenerList.remove(networkListener);
        }
    }

    public interface NetworkListener {

        void onNetConnect();

        void onNetDisconnect();
    }
}
