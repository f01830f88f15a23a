/*
 * Binds to a car file-share service and treats a non-null service proxy as the bound state. On
 * connect it registers two callback routers and tells the delegate onOpen; a notified close
 * unregisters them, tells the delegate onClose and unbinds. Enabled means ucar_casting_state is 1,
 * the provider reports running mode 1001 or 1003, and it supports file share. When a binding dies
 * while the client is still enabled, it closes silently, waits 2 seconds on a main-looper handler,
 * then rebinds under a 2-second timeout.
 */
package synergy.client2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;

import com.oplus.synergy.api.FileInfo;
import com.oplus.synergy.api.ISynergyService;
import com.heytap.synergy.api.router.SynergyFileTransferCallbackRouter;
import com.heytap.synergy.api.router.SynergyResponseCallbackRouter;

import java.util.List;
import java.util.NoSuchElementException;

import callback.FileTransferCallback;
import core.SynergyClientCore;
import transfer.LocalFileInfo;

public class CarSynergyClient extends SynergyClientCore {

    /**
     * This is kept as one object because removeCallbacks and hasCallbacks match the posted
     * Runnable by identity; a fresh lambda per post could never be cancelled.
     */
    public final Runnable delayCheckTask = () -> handleBindingDied();

    /**
     * The same identity rule applies: setBindTimeout removes this exact instance before posting it
     * again, so at most one timeout is pending.
     */
    public final Runnable bindTimeoutTask = () -> onBindTimeout();

    /**
     * Non-null only between a successful onServiceConnected and the next disconnect or closeInner;
     * isBound reads this field.
     */
    public ISynergyService service;

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onBindingDied(ComponentName name) {
            ServiceConnection.super.onBindingDied(name);
            Log.w(getTag(), "onBindingDied: " + name);
            // Hands over to scheduleDelayCheck, which chooses between a silent close followed by a
            // retry and a notified close.
            scheduleDelayCheck();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.i(getTag(), "onServiceConnected: " + name);
            // A connection has arrived, so any pending bind timeout is cancelled before it can
            // close the client.
            setBindTimeout(false);
            service = ISynergyService.Stub.asInterface(binder);
            if (service != null) {
                try {
                    // The router objects are registered, not app callbacks, so an app callback set
                    // before connecting is already inside the router sent here.
                    service.c3(fileTransferCallback);
                    service.f3(responseCallback);
                } catch (RemoteException e) {
                    Log.w(getTag(), "register on service exception: ", e);
                }
                if (delegate != null) {
                    delegate.onOpen();
                }
            } else {
                Log.e(getTag(), "onServiceConnected but ISynergyService is null");
            }
        }

        @Override
        public void onNullBinding(ComponentName name) {
            ServiceConnection.super.onNullBinding(name);
            setBindTimeout(false);
            Log.w(getTag(), "onServiceDisconnected: " + name);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(getTag(), "onServiceDisconnected: " + name);
            service = null;
            // A pending delay check means the binding-died path has already closed and will
            // rebind, so the delegate is not told of a close here.
            if (hasDelayCheckPending()) {
                Log.i(getTag(), "onServiceDisconnected, but delay reconnect, not notify close");
                return;
            }
            // Otherwise this is a plain loss: the timeout is dropped and the delegate gets
            // onClose.
            setBindTimeout(false);
            if (delegate != null) {
                delegate.onClose();
            }
        }
    };

    public final ContentObserver carStateObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.d(getTag(), "car connect state change");
            // Only the casting setting is observed; provider running-mode or file-share changes
            // are seen only when isSynergyEnabled is next called.
            updateEnabledState(true);
        }
    };

    /**
     * The provider is queried with call() for its running mode and for file-share support.
     */
    public final Uri carStateUri = Uri.parse("content://com.oplus.ocar.OCarEntryProvider");

    public final Handler handler = new Handler(Looper.getMainLooper());

    public final SynergyFileTransferCallbackRouter fileTransferCallback = new SynergyFileTransferCallbackRouter();
    public final SynergyResponseCallbackRouter responseCallback = new SynergyResponseCallbackRouter();

    public CarSynergyClient(Context context) {
        super(context);
    }

    @Override
    public String getTag() {
        return "CarSynergyClient";
    }

    @Override
    public void registerFileTransferCallback(FileTransferCallback callback) throws RemoteException {
        Log.d(getTag(), "registerFileTransferCallback");
        // Sets the app callback on the router even with no service; onServiceConnected later
        // registers this same router.
        fileTransferCallback.setAppCallback(callback);
        if (service != null) {
            service.c3(fileTransferCallback);
        }
    }

    @Override
    public void unregisterFileTransferCallback(FileTransferCallback callback) throws RemoteException {
        fileTransferCallback.setAppCallback(null);
        if (service != null) {
            service.f5(fileTransferCallback);
        }
    }

    @Override
    public void linkToDeath(IBinder.DeathRecipient callback) {
        if (service == null) {
            Log.w(getTag(), "linkToDeath mService is null");
            return;
        }

        try {
            // Flags are 0; a RemoteException, thrown when the remote process has already died, is
            // logged instead of propagated.
            service.asBinder().linkToDeath(callback, 0);
        } catch (RemoteException exception) {
            Log.w(getTag(), "linkToDeath exception", exception);
        }
    }

    @Override
    public void unlinkToDeath(IBinder.DeathRecipient callback) {
        if (service == null) {
            Log.w(getTag(), "unlinkToDeath mService is null");
            return;
        }
        try {
            service.asBinder().unlinkToDeath(callback, 0);
        } catch (NoSuchElementException exception) {
            Log.w(getTag(), "unlinkToDeath exception", exception);
        }
    }

    @Override
    public boolean isSynergyEvent(MotionEvent event) {
        if (event == null) {
            Log.w(getTag(), "isSynergyEvent event is null");
            return false;
        }

        int deviceId = event.getDeviceId();
        Log.d(getTag(), "isSynergyEvent deviceId: " + deviceId);

        // Car input uses ids 979 to 988 inclusive, the ten just below BaseSynergyClient's range
        // that starts at 989, so the two never overlap.
        return deviceId >= 979 && deviceId <= 988;
    }

    @Override
    public boolean isSynergyEnabled() {
        // The default is 0 when the setting is absent, so a missing setting means disabled without
        // querying the provider.
        boolean isSupport = Settings.Global.getInt(context.getContentResolver(), "ucar_casting_state", 0) == 1;
        if (!isSupport) {
            return false;
        }

        try {
            boolean isCarConnect = false;
            Bundle bundle = context.getContentResolver().call(carStateUri, "getRunningMode", null, null);
            // A null bundle becomes mode -1, which fails the check below.
            int connectMode = bundle != null ? bundle.getInt("mode") : -1;
            // Example: casting 1, mode 1003 and supportFileShare true give true; mode 1002 stops
            // here with false.
            if (connectMode == 1001 || connectMode == 1003) {
                isCarConnect = true;
            }
            Log.d(getTag(), "isSynergyEnabled isCarConnect: " + isCarConnect + ", mode: " + connectMode);
            if (!isCarConnect) {
                return false;
            }
            bundle = context.getContentResolver().call(carStateUri, "isSupportFileShare", null, null);
            isSupport = bundle != null && bundle.getBoolean("supportFileShare");
            Log.d(getTag(), "isSynergyEnabled isSupportFileShare: " + isSupport);
            return isSupport;
        } catch (IllegalArgumentException exception) {
            Log.w(getTag(), "isSynergyEnabled exception", exception);
            return false;
        }
    }

    @Override
    public void initEnabledListener() {
        Log.d(getTag(), "initEnabledListener");
        context.getContentResolver().unregisterContentObserver(carStateObserver);
        context.getContentResolver().registerContentObserver(Settings.Global.getUriFor("ucar_casting_state"), false, carStateObserver);
        updateEnabledState(false);
    }

    @Override
    public void open() {
        // With no delegate nothing is bound; a timeout armed by handleBindingDied then fires
        // closeInner(true) later.
        if (delegate == null) {
            Log.d(getTag(), "open not register SynergyClientManagerDelegate");
            return;
        }

        // When not bound, onOpen arrives later from onServiceConnected; when already bound, the
        // delegate is told at once.
        if (!isBound()) {
            Intent intent = new Intent();
            intent.setAction("com.oplus.ocar.action.CAR_FILE_SHARE_SYNERGY");
            intent.setPackage("com.coloros.solleto");
            boolean isBinding = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            Log.d(getTag(), "open bind car client: " + isBinding);
        } else {
            Log.d(getTag(), "open car client already bound");
            delegate.onOpen();
        }
    }

    @Override
    public void close() {
        // close always notifies, even when nothing is bound, so the delegate gets onClose on every
        // call.
        boolean isBind = isBound();
        Log.d(getTag(), "close isBind: " + isBind);
        closeInner(true);
    }

    @Override
    public String getServicePackageName() {
        return "com.coloros.solleto";
    }

    @Override
    public int openFileOnRemote(LocalFileInfo fileInfo) {
        if (service == null) {
            Log.w(getTag(), "openFileOnRemote mService is null");
            // -3 means no service or a failed remote call; any other value comes from the service.
            return -3;
        }

        Log.d(getTag(), "openFileOnRemote: " + fileInfo);
        try {
            return service.b1(FileInfo.fromBean(fileInfo));
        } catch (RemoteException exception) {
            Log.w(getTag(), "openFileOnRemote exception", exception);
            return -3;
        }
    }

    @Override
    public int dragFiles(List<LocalFileInfo> fileInfoList) {
        if (service == null) {
            Log.w(getTag(), "dragFileOnRemote mService is null");
            return -3;
        }

        Log.d(getTag(), "dragFileOnRemote: " + fileInfoList);
        try {
            return service.q(fileInfoList);
        } catch (RemoteException exception) {
            Log.w(getTag(), "dragFileOnRemote exception", exception);
            return -3;
        }
    }

    @Override
    public int getClientType() {
        return 1;
    }

    public final void scheduleDelayCheck() {
        // Cancels any bind timeout so it cannot fire a second close.
        setBindTimeout(false);
        boolean enabled = isSynergyEnabled();
        // When enabled, the close is silent and a retry follows in 2 seconds; when disabled, the
        // close is notified and there is no retry.
        closeInner(!enabled);
        if (enabled) {
            handler.removeCallbacks(delayCheckTask);
            handler.postDelayed(delayCheckTask, 2000L);
        }
    }

    public final boolean hasDelayCheckPending() {
        return handler.hasCallbacks(delayCheckTask);
    }

    public final boolean isBound() {
        return service != null;
    }

    /**
     * Also unbinds when no service is connected, as a bind still waiting for its connection or one
     * whose binding died stays registered until unbound. When isNotify is false, the remote calls
     * are skipped and the delegate is not told.
     */
    public void closeInner(boolean isNotify) {
        boolean isBind = isBound();
        Log.d(getTag(), "closeInner isBind: " + isBind + ", isNotify: " + isNotify);

        ISynergyService tmpService = service;
        // The field is cleared before any remote call, so isBound is already false while
        // unregistering runs and after it fails.
        service = null;

        if (isNotify) {
            if (tmpService != null) {
                try {
                    // These undo the two registrations made in onServiceConnected: f5 for the file
                    // router and f2 for the response router.
                    tmpService.f5(fileTransferCallback);
                    tmpService.f2(responseCallback);
                } catch (RemoteException exception) {
                    Log.w(getTag(), "closeInner unregister remote callback exception", exception);
                }
            }
            if (delegate != null) {
                delegate.onClose();
            }
        }

        try {
            // unbindService throws IllegalArgumentException when the connection is not registered,
            // so a repeated close only logs.
            context.unbindService(serviceConnection);
        } catch (IllegalArgumentException exception) {
            Log.w(getTag(), "closeInner unbind service exception", exception);
        }
    }

    public final void handleBindingDied() {
        // Runs 2 seconds after a died binding; if still enabled, it arms the timeout before open
        // so that a bind that never connects gets closed.
        boolean enabled = isSynergyEnabled();
        Log.d(getTag(), "handleBindingDied delay check, isEnabled: " + enabled);
        if (enabled) {
            setBindTimeout(true);
            open();
        }
    }

    public final void onBindTimeout() {
        boolean isBind = isBound();
        Log.d(getTag(), "bind timeout, isBind: " + isBind);
        if (isBind) {
            return;
        }
        // No connection arrived within 2 seconds, so the client does a full close with delegate
        // notice.
        closeInner(true);
    }

    public final void setBindTimeout(boolean isTimeout) {
        Log.d(getTag(), "setBindTimeout: " + isTimeout);
        // Removing first leaves at most one timer; false only cancels.
        handler.removeCallbacks(bindTimeoutTask);
        if (isTimeout) {
            handler.postDelayed(bindTimeoutTask, 2000L);
        }
    }

}
