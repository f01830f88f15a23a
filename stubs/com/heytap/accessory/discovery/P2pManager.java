/*
 * Stand-in for the accessory framework SDK (outside this program; no registry serves it): the P2P role.
 * The framework is absent here, so nothing initialises. The README names it.
 */
package com.heytap.accessory.discovery;

import android.content.Context;
import android.os.RemoteException;

import com.heytap.accessory.bean.SdkUnsupportedException;

public final class P2pManager {
    private static final P2pManager INSTANCE = new P2pManager();

    public interface StateListener {
        void onStateChange(Object device, int preState, int nowState);
    }

    public static P2pManager getInstance() {
        return INSTANCE;
    }

    public boolean init(Context context, StateListener listener) throws SdkUnsupportedException, RemoteException {
        return false;
    }

    public void release() {}
}
