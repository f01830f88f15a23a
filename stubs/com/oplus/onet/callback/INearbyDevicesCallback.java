/*
 * Stand-in for the binder callback of the device-connect service (outside this program; no
 * registry serves it): nearby device changes. The README names it.
 */
package com.oplus.onet.callback;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

import com.oplus.onet.device.ONetDevice;

public interface INearbyDevicesCallback extends IInterface {
    void onStateChanged(int oldState, int newState, ONetDevice peerDevice);

    void onStatusChanged(int type, Bundle bundle);

    abstract class Stub extends Binder implements INearbyDevicesCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
