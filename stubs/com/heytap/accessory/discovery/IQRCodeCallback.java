/*
 * Stand-in for the accessory framework SDK (outside this program; no registry serves it): the QR code result callback.
 * The framework is absent here, so nothing initialises. The README names it.
 */
package com.heytap.accessory.discovery;

import android.os.RemoteException;

public abstract class IQRCodeCallback {
    public abstract void onSuccess(String message) throws RemoteException;

    public abstract void onFailure(int errCode) throws RemoteException;
}
