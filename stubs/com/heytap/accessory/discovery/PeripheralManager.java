/*
 * Stand-in for the accessory framework SDK (outside this program; no registry serves it): the peripheral (advertising) role.
 * The framework is absent here, so nothing initialises. The README names it.
 */
package com.heytap.accessory.discovery;

import android.content.Context;
import android.os.RemoteException;

import com.heytap.accessory.bean.SdkUnsupportedException;

public final class PeripheralManager {
    private static final PeripheralManager INSTANCE = new PeripheralManager();

    public static PeripheralManager getInstance() {
        return INSTANCE;
    }

    public boolean init(Context context) throws SdkUnsupportedException, RemoteException {
        return false;
    }

    public void release() {}
}
