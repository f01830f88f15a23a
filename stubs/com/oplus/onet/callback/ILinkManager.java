/*
 * Stand-in for the device-connect SDK (outside this program; no registry serves it): the link events the device-connect service sends to the app.
 * The README names it.
 */
package com.oplus.onet.callback;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

import com.oplus.onet.device.ONetDevice;

public interface ILinkManager extends IInterface {
    void updateDevice(ONetDevice device, Bundle bundle);

    void notifyStateChange(ONetDevice device, int state, Bundle bundle);

    void connectDevice(ONetDevice device, Bundle bundle);

    int queryLinkState(ONetDevice device, int pairType);

    byte[] getData(int pairType, int deviceType, Bundle bundle);

    void ping();

    void updateDeviceState(ONetDevice device, boolean online, Bundle bundle);

    abstract class Stub extends Binder implements ILinkManager {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
