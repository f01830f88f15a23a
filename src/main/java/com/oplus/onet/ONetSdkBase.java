/*
 * Base for the SDK backends. It declares registration, nearby-device callbacks and release, and
 * inherits the device query. It also holds a main-thread Handler and a volatile initialized flag
 * that subclasses set and other threads read.
 */
package com.oplus.onet;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.oplus.onet.callback.INearbyDevicesCallback;

public abstract class ONetSdkBase implements DeviceListProvider {
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public volatile boolean initialized = false;

    public abstract void register2(Context context, InitCallback initCallback, LinkCallback linkCallback);

    public abstract void registerNearbyDevicesChanged2(INearbyDevicesCallback iNearbyDevicesCallback);

    public abstract void unregisterNearbyDevicesChanged();

    /** Drops the connection to the device service and its state. */
    public abstract void release();
}
