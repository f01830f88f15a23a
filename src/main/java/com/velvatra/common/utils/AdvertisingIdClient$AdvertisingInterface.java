/*
 * Wraps an IBinder as an IInterface; asBinder returns whatever the public binder field currently
 * holds.
 */
package com.velvatra.common.utils;

import android.os.IBinder;
import android.os.IInterface;

final class AdvertisingIdClient$AdvertisingInterface implements IInterface {
    @Override // android.os.IInterface
    public IBinder asBinder() {
        return binder;
    }

    public IBinder binder;
}
