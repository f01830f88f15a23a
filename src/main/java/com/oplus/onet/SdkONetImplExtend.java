/*
 * Binds to the ONet service the same way as SdkONetImpl, but through a RegisterTask, and hands the
 * service an ILinkManagerExtendImpl built around a wrapped LinkCallback. On connection it also
 * publishes an IONetServiceExtendImpl in ServiceExtendHolder. Cleanup, the timeout and release
 * come from the parent unchanged.
 */
package com.oplus.onet;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;

import config.SdkConfig;
import app.log2.SdkLogger2;

import java.util.List;

public final class SdkONetImplExtend extends SdkONetImpl {

    public static final int DEFAULT_FLAG = 0;

    @Override
    public final List queryDevices(Bundle bundle) {
        SdkLogger2.warn("SdkONetImplExtend", "getCachedDevicesWithBundle() not supported!");
        return null;
    }

    @Override
    public final void register2(Context context, final InitCallback initCallback, LinkCallback linkCallback) {
        SdkConfig.getInstance().getClass();
        SdkLogger2.debug("SdkONetImplExtend", "register() ONetSdkVersion=14.4.60");
        this.context = context.getApplicationContext();
        registerCallback = initCallback;
        if (this.netService != null) {
            SdkLogger2.debug("SdkONetImplExtend", "open callback now");
            registerCallback = null;
            try {
                initCallback.onInitSuccess();
            } catch (Exception e) {
                SdkLogger2.debug("SdkONetImplExtend", LogMessageBuilder.buildLogMessage("register: Exception:").append(e.toString()).toString());
            }
        } else {
            SdkLogger2.debug("SdkONetImplExtend", "getLinkCallbackExtend :linkCallback=" + linkCallback);
            // A null LinkCallback gives a null wrapper, which is passed on to the link manager as
            // is.
            final LinkCallbackExtendImpl linkCallbackExtend = linkCallback == null ? null : new LinkCallbackExtendImpl(linkCallback);
            this.mainHandler.post(new RegisterTask(initCallback, linkCallbackExtend));
        }
    }

    public abstract static class SdkONetImplExtendHolder {
        public static final SdkONetImplExtend INSTANCE = new SdkONetImplExtend();
    }

    /**
     * Inner class, so its run method and connection callbacks write the outer instance's fields
     * directly.
     */
    public final class RegisterTask implements Runnable {
        public final InitCallback initCallback;
        public final LinkCallbackExtendImpl linkCallbackExtend;

        public RegisterTask(final InitCallback initCallback, final LinkCallbackExtendImpl linkCallbackExtend) {
            this.initCallback = initCallback;
            this.linkCallbackExtend = linkCallbackExtend;
        }

        @Override
        public final void run() {
            SdkLogger2.debug("SdkONetImplExtend", LogMessageBuilder.buildLogMessage("register() client pid=").append(Process.myPid()).append(", delegate=").append(this.initCallback).toString());
            Intent intent = new Intent();
            intent.setAction("com.oplus.onet.service.INTENT_SDK_BIND_SERVICE");
            intent.setPackage("com.oplus.onet");
            serviceConnection = new BindServiceConnection(this);
            try {
                mainHandler.removeCallbacks(SdkONetImpl.timeoutTask);
                // A connection within 10000 ms cancels this task; otherwise TimeoutTask fails the
                // registration with code 5.
                mainHandler.postDelayed(SdkONetImpl.timeoutTask, 10000);
                context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } catch (SecurityException e) {
                mainHandler.removeCallbacks(SdkONetImpl.timeoutTask);
                SdkLogger2.errorWithThrowable("SdkONetImplExtend", "register , SecurityException", e);
                // The timeout is already cancelled, so only code 4 is reported.
                this.initCallback.onInitFailure(4);
            }
        }

        public final class BindServiceConnection implements ServiceConnection {
            public final RegisterTask registerTask;

            public BindServiceConnection(final RegisterTask registerTask) {
                this.registerTask = registerTask;
            }

            @Override
            public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                SdkLogger2.debug("SdkONetImplExtend", "onServiceConnected , IBinder is " + iBinder);
                // Unlike the parent, the connected flag is not updated here, and the proxy and
                // wrapper are stored before the null check, so a null proxy still replaces
                // ServiceExtendHolder's wrapper.
                binder = iBinder;
                netService = IONetService.Stub.asInterface(iBinder);
                mainHandler.removeCallbacks(SdkONetImpl.timeoutTask);
                ServiceExtendHolder.ServiceExtendSingletonHolder.INSTANCE.extendService = new IONetServiceExtendImpl(netService);
                if (netService != null) {
                    try {
                        // Set before setLinkManager; if that call throws, cleanUp2 resets it.
                        initialized = true;
                        // initialized is true at this point, so the link manager receives true
                        // along with whatever registration is still pending.
                        netService.setLinkManager(new ILinkManagerExtendImpl(this.registerTask.linkCallbackExtend, initialized, SdkONetImpl.registerCallback));
                    } catch (RemoteException e) {
                        SdkLogger2.error("SdkONetImplExtend", "onServiceConnected:RemoteException=" + e);
                        cleanUp2(false);
                    }
                }
            }

            @Override
            public final void onServiceDisconnected(ComponentName componentName) {
                SdkLogger2.debug("SdkONetImplExtend", "onServiceDisconnected , ComponentName is " + componentName);
                binder = null;
                // Resets through the inherited cleanUp2, which fails any pending registration with
                // code 1 or 3.
                cleanUp2(false);
            }
        }
    }
}
