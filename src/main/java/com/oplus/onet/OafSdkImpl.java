/*
 * Backend used when the device service is absent, built on the accessory CentralManager,
 * PeripheralManager and P2pManager. register2 stores the callbacks and the application context,
 * then initAsync runs initOaf on a background thread. The SDK counts as initialized only when all
 * three managers initialize. Otherwise the managers are released and initCallback gets failure
 * code 1. Nearby-device callbacks and device queries are not supported. release tears down all
 * three managers and clears the flag so that a later register2 can initialize again.
 */
package com.oplus.onet;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import app.log2.SdkLogger2;

import com.heytap.accessory.bean.SdkUnsupportedException;
import com.heytap.accessory.discovery.CentralManager;
import com.heytap.accessory.discovery.P2pManager;
import com.heytap.accessory.discovery.PeripheralManager;
import com.oplus.onet.callback.INearbyDevicesCallback;

import config.SdkConfig;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

public final class OafSdkImpl extends ONetSdkBase {
    public final ConcurrentHashMap cache = new ConcurrentHashMap();
    public Context context;
    public InitCallback initCallback;
    public LinkCallback linkCallback;

    @Override // com.oplus.onet.ONetSdkBase
    public final void register2(Context context, InitCallback initCallback, LinkCallback linkCallback) {
        SdkConfig.getInstance().getClass();
        SdkLogger2.info("SdkOafImpl", "register() ONetSdkVersion=14.4.60");
        this.initCallback = initCallback;
        this.linkCallback = linkCallback;
        // The application context is what initOaf later passes to each manager, and it outlives
        // the caller's context.
        this.context = context.getApplicationContext();
        initAsync();
    }

    @Override // com.oplus.onet.ONetSdkBase
    public final void registerNearbyDevicesChanged2(INearbyDevicesCallback callback) {
        SdkLogger2.warn("SdkOafImpl", "registerNearbyDevicesChanged() not supported!");
    }

    @Override // com.oplus.onet.ONetSdkBase
    public final void unregisterNearbyDevicesChanged() {
        SdkLogger2.warn("SdkOafImpl", "unRegisterNearbyDevicesChanged() not supported!");
    }

    @Override // com.oplus.onet.DeviceListProvider
    public final List queryDevices(Bundle filterBundle) {
        return null;
    }

    @Override
    public final void release() {
        CentralManager.getInstance().release();
        PeripheralManager.getInstance().release();
        P2pManager.getInstance().release();
        initialized = false;
    }

    /**
     * Returns at once when already initialized. Otherwise initOaf runs through
     * CompletableFuture.runAsync, so register2 returns before initialization ends and the init
     * callbacks arrive on a background thread.
     */
    public final synchronized void initAsync() {
        if (initialized) {
            SdkLogger2.debug("SdkOafImpl", "oaf already inited");
            return;
        }
        CompletableFuture.runAsync(() -> {
            OafSdkImpl.this.initOaf();
        });
    }

    public final void initOaf() {
        boolean qInit;
        boolean pInit;
        boolean p2pInit;
        try {
            SdkLogger2.info("SdkOafImpl", "init oaf");
            qInit = CentralManager.getInstance().init(context);
            pInit = PeripheralManager.getInstance().init(context);
            // The P2P state listener only logs each transition.
            p2pInit = P2pManager.getInstance().init(context, (iOafDevice, preState, nowState) -> {
                SdkLogger2.debug("SdkOafImpl", "P2pManager onStateChange preState=" + preState + ",nowState=" + nowState);
            });
            // All three managers must succeed. Results of true, true and false leave the flag
            // false, which triggers the release and onInitFailure(1) below.
            initialized = qInit && pInit && p2pInit;
            SdkLogger2.info("SdkOafImpl", "init oaf finished");
            // Without an initCallback, the method stops here. The initialized flag is the only
            // result, and the release below is not reached.
            if (initCallback == null) {
                return;
            }
            if (!initialized) {
                CentralManager.getInstance().release();
                PeripheralManager.getInstance().release();
                P2pManager.getInstance().release();
                initCallback.onInitFailure(1);
                return;
            }
        } catch (SdkUnsupportedException | RemoteException ex) {
            SdkLogger2.error("SdkOafImpl", "init oaf failed" + ex);
            if (initCallback != null) {
                initCallback.onInitFailure(1);
            }
            return;
        }
        // Reached only after a successful init with a non-null initCallback. A throwing callback
        // is logged and does not affect the initialized flag.
        try {
            initCallback.onInitSuccess();
        } catch (Exception ex) {
            SdkLogger2.debug("SdkOafImpl", "initOaf: Exception:" + ex.toString());
        }
    }

    public abstract static class InstanceHolder {
        public static final OafSdkImpl INSTANCE = new OafSdkImpl();
    }
}
