/*
 * Stand-in for the accessory framework SDK (outside this program; no registry serves it): the central (scanning) role.
 * The framework is absent here, so nothing initialises. The README names it.
 */
package com.heytap.accessory.discovery;

import android.content.Context;
import android.os.RemoteException;

import com.heytap.accessory.bean.SdkUnsupportedException;

public final class CentralManager {
    private static final CentralManager INSTANCE = new CentralManager();

    public static CentralManager getInstance() {
        return INSTANCE;
    }

    public boolean init(Context context) throws SdkUnsupportedException, RemoteException {
        return false;
    }

    public void release() {}
}
