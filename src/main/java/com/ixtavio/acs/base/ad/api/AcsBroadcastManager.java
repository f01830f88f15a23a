/*
 * Keeps one process-wide holder of the application context and at most one connectivity broadcast
 * receiver, to which callers attach network listeners. registerNetworkReceiver must run before
 * addNetworkListener or removeNetworkListener have any effect, since both return silently while no
 * receiver exists. Each method checks state once without the lock and again under BROAD_LOCK, so
 * concurrent callers cannot create or unregister two receivers. unregisterNetworkReceiver drops
 * every listener along with the receiver, so listeners have to be added again after a new
 * registration.
 */
package com.ixtavio.acs.base.ad.api;

import android.content.Context;
import android.content.IntentFilter;

import com.ixtavio.acs.base.ad.api.utils.NetworkReceiver;

public class AcsBroadcastManager {

    /**
     * Declared volatile so the unlocked first read in getInstance sees a fully constructed
     * instance.
     */
    private static volatile AcsBroadcastManager instance = null;

    private static final byte[] LOCK = new byte[0];

    private Context mApplication;

    private static final byte[] BROAD_LOCK = new byte[0];

    private NetworkReceiver mReceiver;

    /**
     * Only the context from the first call is kept; later calls return the existing instance even
     * when given another context. A null context on that first call leaves mApplication null,
     * which turns registerNetworkReceiver into a no-op for the life of the process.
     */
    public static AcsBroadcastManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new AcsBroadcastManager(context);
                }
            }
        }
        return instance;
    }

    public AcsBroadcastManager(Context context) {
        if (context != null) {
            mApplication = context.getApplicationContext();
        }
    }

    public void addNetworkListener(NetworkReceiver.NetworkListener networkListener) {
        if (mReceiver == null) {
            return;
        }

        synchronized (BROAD_LOCK) {
            if (mReceiver == null) {
                return;
            }

            mReceiver.addNetworkListener(networkListener);
        }
    }

    public void registerNetworkReceiver() {
        if (mApplication == null || mReceiver != null) {
            return;
        }

        synchronized (BROAD_LOCK) {
            if (mApplication == null || mReceiver != null) {
                return;
            }

            mReceiver = new NetworkReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            mApplication.registerReceiver(mReceiver, filter);
        }
    }

    public void removeNetworkListener(NetworkReceiver.NetworkListener networkListener) {
        if (mReceiver == null) {
            return;
        }

        synchronized (BROAD_LOCK) {
            if (mReceiver == null) {
                return;
            }

            mReceiver.removeNetworkListener(networkListener);
        }
    }

    public void unregisterNetworkReceiver() {
        if (mApplication == null || mReceiver == null) {
            return;
        }

        synchronized (BROAD_LOCK) {
            if (mApplication == null) {
                return;
            }

            if (mReceiver == null) {
                return;
            }

            // Listeners are cleared before unregistering. mReceiver is cleared afterwards, so a
            // later registerNetworkReceiver creates a new receiver.
            mReceiver.releaseNetworkListener();
            mApplication.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    public Context getApplication() {
        return mApplication;
    }
}
