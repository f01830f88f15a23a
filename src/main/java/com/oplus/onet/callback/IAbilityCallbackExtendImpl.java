package com.oplus.onet.callback;

import android.os.IBinder;

/**
 * Wraps the app's ability callback for the device-connect service.
 */
public class IAbilityCallbackExtendImpl implements IAbilityCallback {
    public final IAbilityCallback abilityCallback;

    public IAbilityCallbackExtendImpl(IAbilityCallback abilityCallback) {
        this.abilityCallback = abilityCallback;
    }

    @Override
    public IBinder asBinder() {
        return abilityCallback.asBinder();
    }
}
