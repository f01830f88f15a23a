/*
 * Receives device connection events as a Binder stub and only logs them. Disconnected, connected,
 * connecting and error each write a debug line and an error line, and ignore their argument. No
 * state is kept.
 */
package com.oplus.cast.service.sdk.router;

import android.util.Log;

import com.oplus.cast.service.sdk.DeviceInfo;
import com.oplus.cast.service.sdk.ErrorInfo;
import com.oplus.cast.service.sdk.IConnectStateListener;

public class OCDeviceConnectListener extends IConnectStateListener.Stub {
    private static final String TAG = "OCDeviceConnectListener";

    @Override // com.oplus.cast.service.sdk.IConnectStateListener
    public void onDisconnected(DeviceInfo deviceInfo) {
        Log.d(TAG, "onDisconnect " + ((Object) null) + "/" + this);
        Log.e(TAG, "mDeviceConnectListener is NULL");
    }

    @Override // com.oplus.cast.service.sdk.IConnectStateListener
    public void onConnected(DeviceInfo deviceInfo) {
        Log.d(TAG, "onConnect " + ((Object) null) + "/" + this);
        Log.e(TAG, "mDeviceConnectListener is NULL");
    }

    @Override // com.oplus.cast.service.sdk.IConnectStateListener
    public void onConnecting(DeviceInfo deviceInfo) {
        // This label has no trailing space, so the text "alterDeviceInfo" + "null" + "/" + this
        // reads as "alterDeviceInfonull/" followed by the object's string form. Filter on that
        // label to find connecting events.
        Log.d(TAG, "alterDeviceInfo" + ((Object) null) + "/" + this);
        Log.e(TAG, "mDeviceConnectListener is NULL");
    }

    @Override // com.oplus.cast.service.sdk.IConnectStateListener
    public void onError(ErrorInfo errorInfo) {
        Log.d(TAG, "onError" + ((Object) null) + "/" + this);
        Log.e(TAG, "mDeviceConnectListener is NULL");
    }
}
