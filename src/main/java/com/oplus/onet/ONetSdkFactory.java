/*
 * Chooses one ONetSdkBase backend for the process and caches it. On the first call it checks
 * whether the device service exists. If it does not, the OafSdkImpl singleton is used. If it does,
 * a version check against 1020040 picks SdkONetImplExtend when the result is negative and
 * SdkONetImpl otherwise.
 */
package com.oplus.onet;

import android.content.Context;

import app.log2.SdkLogger2;

import detection.ServiceDetector;
import app.sdk.SdkInitializer;

public abstract class ONetSdkFactory {
    public static final String TAG = "ONetSdk";
    /**
     * Never cleared here, so the first choice is kept even if the service appears later.
     */
    public static ONetSdkBase instance;

    public static synchronized ONetSdkBase getInstance() {
        ONetSdkBase oNetSdkBase;
        synchronized (ONetSdkFactory.class) {
            if (instance == null) {
                boolean isService = ServiceDetector.isServiceExisted();
                SdkLogger2.debug(TAG, "isONetServiceExisted=" + isService);
                if (isService) {
                    if (ServiceDetector.getServiceVersion(1020040) < 0) {
                        instance = SdkONetImplExtend.SdkONetImplExtendHolder.INSTANCE;
                    } else {
                        instance = SdkONetImpl.SdkONetImplHolder.INSTANCE;
                    }
                } else {
                    instance = OafSdkImpl.InstanceHolder.INSTANCE;
                }
            }
            oNetSdkBase = instance;
        }
        return oNetSdkBase;
    }

    /**
     * Runs SdkInitializer on every call, not just the first, before returning the cached backend.
     */
    public static synchronized ONetSdkBase getInstance(Context context) {
        ONetSdkBase oNetSdkBase;
        synchronized (ONetSdkFactory.class) {
            SdkInitializer.initialize(context);
            oNetSdkBase = getInstance();
        }
        return oNetSdkBase;
    }
}
