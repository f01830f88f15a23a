/*
 * Manages the client side of a bound ONet service: register2 binds to it from a task posted to
 * mainHandler, the connection callbacks install a link manager and set the initialized flag, and
 * cleanUp2 resets that state and fails any pending registration. A static pending InitCallback and
 * a static TimeoutTask are shared by all instances; the immediate-success path, the timeout and
 * cleanUp2 each clear that callback once they report on it. Device queries and nearby-device calls
 * go through isServiceReady, which needs both a service proxy and the initialized flag. release
 * tears down through cleanUp2(true) before unbinding.
 */
package com.oplus.onet;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;

import config.SdkConfig;
import feature.ONetEnableChecker;
import app.log2.SdkLogger2;
import detection.ServiceDetector;

import com.oplus.onet.callback.INearbyDevicesCallback;

import java.util.ArrayList;
import java.util.List;

public class SdkONetImpl extends ONetSdkBase {
    /**
     * Static, so a second register2 replaces the first caller's callback, and only the latest one
     * is failed by the timeout or by cleanup.
     */
    public static InitCallback registerCallback;
    /**
     * One shared task; each bind attempt removes it before reposting, so repeated registrations
     * restart the 10-second window instead of stacking timeouts.
     */
    public static TimeoutTask timeoutTask = new TimeoutTask();
    public IBinder binder;
    public IONetService netService;
    public Context context;
    public LinkCallback linkCallback;
    /**
     * Receives every LinkCallback passed to register2, repeats and nulls included; nothing in this
     * class removes entries.
     */
    public final ArrayList linkCallbacks = new ArrayList();
    public ServiceConnection serviceConnection;
    public boolean isConnecting = false;
    public boolean isBinding = false;
    public boolean isReady = false;
    /**
     * Written from the connection callbacks through setConnected; volatile, so other threads read
     * the latest write.
     */
    public volatile boolean connected = false;
    public boolean isDeInitialized = false;

    /**
     * Writes the flag and returns the same value.
     */
    public static boolean setConnected(SdkONetImpl sdk, boolean connected) {
        sdk.connected = connected;
        return connected;
    }

    @Override
    public List queryDevices(Bundle options) {
        SdkLogger2.debug("try", "get Cached Devices");
        if (!isServiceReady()) {
            return null;
        }

        if (ServiceDetector.compareVersion(1_02_00_52) >= 0) {
            try {
                return netService.getDevicesWithOptions(options);
            } catch (Exception e) {
                SdkLogger2.error("try", LogMessageBuilder.buildLogMessage("getCachedDeviceList Exception=").append(e.toString()).toString());
                return null;
            }
        } else {
            SdkLogger2.warn("try", "getCachedDevicesWithBundle() not supported!");
            return null;
        }
    }

    @Override
    public void register2(Context context2, final InitCallback initCallback, LinkCallback linkCallback2) {
        if (!ONetEnableChecker.isEnabled(context2)) {
            initCallback.onInitFailure(3);
            SdkLogger2.error("try", "checkOnetEnable, return!");
            return;
        }

        // Called only for the side effect of getInstance(); the result is discarded.
        SdkConfig.getInstance().getClass();

        linkCallback = linkCallback2;

        linkCallbacks.add(linkCallback2);

        SdkLogger2.debug("try", "register() ONetSdkVersion=14.4.60");

        this.context = context2.getApplicationContext();

        registerCallback = initCallback;

        // Already bound: the pending callback is cleared before onInitSuccess, and an exception
        // from that callback is logged rather than rethrown.
        if (netService != null) {
            SdkLogger2.debug("try", "open callback now");
            registerCallback = null;
            try {
                initCallback.onInitSuccess();
            } catch (Exception e) {
                SdkLogger2.debug("try", LogMessageBuilder.buildLogMessage("register: Exception:").append(e.toString()).toString());
            }
        } else {
            // Binding happens inside the posted task, so register2 returns before any bind is
            // attempted.
            this.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    SdkLogger2.debug("try", LogMessageBuilder.buildLogMessage("register() client pid=").append(Process.myPid()).append(",delegate=").append(initCallback).toString());
                    Intent intent = new Intent();
                    intent.setAction("com.oplus.onet.service.INTENT_SDK_BIND_SERVICE");
                    intent.setPackage("com.oplus.onet");
                    serviceConnection = new ServiceConnection() {
                        @Override
                        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                            SdkLogger2.debug("try", "onServiceConnected , IBinder is " + iBinder);
                            setConnected(SdkONetImpl.this, true);
                            SdkONetImpl sdk = SdkONetImpl.this;
                            sdk.binder = iBinder;
                            // Cancels the timeout so a late TimeoutTask cannot fail a registration
                            // whose service has arrived.
                            mainHandler.removeCallbacks(SdkONetImpl.timeoutTask);
                            // A null proxy skips the link manager and leaves initialized as it
                            // was, so no further setup happens on this connection.
                            if ((netService = IONetService.Stub.asInterface(iBinder)) != null) {
                                try {
                                    // Set before setLinkManager; if that call throws, cleanUp2
                                    // resets it.
                                    initialized = true;
                                    ILinkManagerImpl linkManager = new ILinkManagerImpl(SdkONetImpl.this);
                                    SdkLogger2.debug("try", "onServiceConnected_test_iLinkmanager_obj = " + System.identityHashCode(linkManager) + ", Current_threadID = " + Thread.currentThread().getId());
                                    netService.setLinkManager(linkManager);
                                } catch (Exception e) {
                                    SdkLogger2.error("try", LogMessageBuilder.buildLogMessage("initONetService() Exception: ").append(e.getLocalizedMessage()).toString());
                                    // Clears netService and initialized and fails any pending
                                    // registration with code 1 or 3.
                                    cleanUp2(false);
                                }
                            }
                        }

                        @Override
                        public final void onServiceDisconnected(ComponentName componentName) {
                            SdkLogger2.debug("try", "onServiceDisconnected , ComponentName is " + componentName);
                            setConnected(SdkONetImpl.this, false);
                            SdkONetImpl.this.binder = null;
                            // A dropped service gets the same reset; because netService becomes
                            // null, the next register2 binds again.
                            cleanUp2(false);
                        }
                    };
                    try {
                        mainHandler.removeCallbacks(SdkONetImpl.timeoutTask);
                        // Armed before bindService, so it also covers a bind that never calls
                        // back.
                        mainHandler.postDelayed(SdkONetImpl.timeoutTask, 10000);
                        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                    } catch (SecurityException e) {
                        mainHandler.removeCallbacks(SdkONetImpl.timeoutTask);
                        e.printStackTrace();
                        // The timeout was just cancelled, so code 5 does not follow this code 4.
                        initCallback.onInitFailure(4);
                    }
                }
            });
        }
    }

    @Override
    public final void registerNearbyDevicesChanged2(INearbyDevicesCallback iNearbyDevicesCallback) {
        SdkLogger2.debug("try", "register Nearby Devices Changed");
        if (!isServiceReady()) {
            return;
        }
        try {
            netService.registerNearbyCallback(iNearbyDevicesCallback);
        } catch (Exception e) {
            SdkLogger2.error("try", LogMessageBuilder.buildLogMessage("registerNearbyDevicesChanged Exception=").append(e.toString()).toString());
            e.printStackTrace();
        }
    }

    @Override
    public final void unregisterNearbyDevicesChanged() {
        SdkLogger2.debug("try", "unRegisterNearbyDevicesChanged");
        if (!isServiceReady()) {
            return;
        }
        try {
            // Unregistering is done through the service's release() call, with no callback
            // argument.
            netService.release();
        } catch (Exception e) {
            SdkLogger2.error("try", LogMessageBuilder.buildLogMessage("registerNearbyDevicesChanged Exception=").append(e.toString()).toString());
            e.printStackTrace();
        }
    }

    @Override
    public final void release() {
        cleanUp2(true);
        if (serviceConnection != null) {
            try {
                context.unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                SdkLogger2.error("try", LogMessageBuilder.buildLogMessage("release() unbind Exception: ").append(e.toString()).toString());
            }
            serviceConnection = null;
        }
    }

    /**
     * Only a deinit with a ready service calls deInit, and only when at least one compareVersion
     * result is non-negative; the reset that follows runs whatever isDeInit is.
     */
    public final void cleanUp2(boolean isDeInit) {
        SdkLogger2.debug("try", "cleanUp:isDeInit=" + isDeInit);
        SdkLogger2.debug("try", "handleDeInit:isDeInit=" + isDeInit);
        if (isServiceReady() && isDeInit) {
            try {
                if (ServiceDetector.compareVersion(2000021) < 0 && ServiceDetector.compareVersion(13001000) < 0) {
                    SdkLogger2.warn("try", "deInit() not supported!");
                } else {
                    netService.deInit();
                }
            } catch (Exception e) {
                SdkLogger2.error("try", LogMessageBuilder.buildLogMessage("cleanUp() Exception: ").append(e.getLocalizedMessage()).toString());
            }
        }
        netService = null;
        initialized = false;
        isConnecting = false;
        isBinding = false;
        isReady = false;
        // Clears the proxy from both process-wide holders as well, so they no longer use the
        // released service.
        ONetServiceHolder.getInstance().setService(null);
        DataBusClient.getInstance().setService(null);

        mainHandler.removeCallbacks(timeoutTask);

        // A still-pending registration fails here with code 1 if ONet is enabled or 3 if not; for
        // example, a disconnect on an enabled device reports 1.
        if (registerCallback != null) {
            if (ONetEnableChecker.isEnabled(context)) {
                registerCallback.onInitFailure(1);
            } else {
                registerCallback.onInitFailure(3);
            }
            registerCallback = null;
        }
    }

    public abstract static class SdkONetImplHolder {
        /**
         * Created on first access to this holder class, through Java class initialization.
         */
        public static final SdkONetImpl INSTANCE = new SdkONetImpl();
    }

    // Fails the pending registration when the service does not connect in time.
    public static final class TimeoutTask implements Runnable {
        @Override
        public final void run() {
            // Reads and clears the static before reporting, so a later cleanUp2 does not fail the
            // same registration again; with nothing pending, the task does nothing.
            InitCallback registerCallback = SdkONetImpl.registerCallback;
            if (registerCallback != null) {
                SdkONetImpl.registerCallback = null;
                registerCallback.onInitFailure(5);
                return;
            }

        }
    }

    /**
     * A proxy whose setLinkManager call failed fails this check, because cleanUp2 has already
     * cleared both fields.
     */
    public final boolean isServiceReady() {
        if (this.netService == null || !this.initialized) {
            SdkLogger2.error("try", LogMessageBuilder.buildLogMessage("ONET Service is not initialized:").append(this.initialized).toString());
            return false;
        }
        return true;
    }
}
