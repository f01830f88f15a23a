/*
 * Passes accessory QR code results to an IQrCodeMessageCallback. A success passes the message and
 * a failure passes the error code, each with a null second argument. The callback must be set
 * before either result arrives.
 */
package com.oplus.onet;

import android.os.RemoteException;

import com.heytap.accessory.discovery.IQRCodeCallback;
import com.oplus.onet.callback.IQrCodeMessageCallback;

class QrCodeCallback extends IQRCodeCallback {
    public IQrCodeMessageCallback callback;

    @Override // com.heytap.accessory.discovery.IQRCodeCallback
    public final void onSuccess(String message) throws RemoteException {
        this.callback.onMessage(message, null);
    }

    @Override // com.heytap.accessory.discovery.IQRCodeCallback
    public final void onFailure(int errCode) throws RemoteException {
        this.callback.onError(errCode, null);
    }
}
