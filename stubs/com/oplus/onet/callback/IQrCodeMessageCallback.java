/*
 * Stand-in for the device-connect SDK (outside this program; no registry serves it): QR code message callback.
 * The README names it.
 */
package com.oplus.onet.callback;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface IQrCodeMessageCallback extends IInterface {
    void onMessage(String message, Bundle bundle) throws RemoteException;

    void onError(int errorCode, Bundle bundle) throws RemoteException;
}
