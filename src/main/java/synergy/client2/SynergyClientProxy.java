/*
 * Chooses among up to three underlying clients at run time and forwards calls to whichever is
 * active. The constructor probes installed packages once to fix clientType, then always builds the
 * car client plus at most one of the other two. open picks the active client, registers any file
 * callback stored while none was active, then opens it. Two listeners stand between the underlying
 * clients and the caller's delegate: open and close pass only from the active client's type, while
 * enabled events pass through updateEnabledType, whose state also answers isSynergyEnabled.
 */
package synergy.client2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.MotionEvent;

import java.util.List;

import transfer.LocalFileInfo;
import callback.FileTransferCallback;
import core.SynergyClientCore;
import callback.SynergyClientDelegate;

/**
 * 车机synergyProxy客户端
 *
 * 车机代理Synergy，到底调用普通Synergy还是Car Synegy
 *
 */

public class SynergyClientProxy implements SynergyClient {
    private static final String TAG = "SynergyClientProxy";

    /**
     * 0 means no listener holds the enabled state; otherwise 1 or 2, the type of the listener that
     * set it. Changed only in updateEnabledType.
     */
    public int enabledType = 0;

    public final Context context;

    /**
     * Null until open; selectActiveClient sets it to carClient, normalClient or newClient, or back
     * to null when none applies.
     */
    public SynergyClientCore activeClient;

    /**
     * carClient is built in every constructor; only the one of normalClient and newClient that
     * clientType selects is built, and the other stays null.
     */
    public SynergyClientCore normalClient;
    public SynergyClientCore carClient;
    public SynergyClientCore newClient;

    public SynergyClientDelegate delegate;

    /**
     * 车机 synergy客户端回调
     */
    public final SynergyClientDelegate carDelegateListener = new SynergyClientDelegate() {

        // Forwarded only while the active client's getClientType() is 1. Before open there is no
        // active client, currentClientType is 0, and every open or close is dropped.
        @Override
        public void onOpen() {
            if (isClientTypeMismatch(1, "onOpen")) return;

            Log.d(TAG, "onOpen car client");
            SynergyClientDelegate delegate = SynergyClientProxy.this.delegate;
            if (delegate != null) {
                delegate.onOpen();
            }
        }

        @Override
        public void onClose() {
            if (isClientTypeMismatch(1, "onClose")) return;

            Log.d(TAG, "onClose car client");
            SynergyClientDelegate delegate = SynergyClientProxy.this.delegate;
            if (delegate != null) {
                delegate.onClose();
            }
        }

        // Not gated by the active client, so it can reach the delegate before open;
        // updateEnabledType drops it only while the other listener's type holds enabledType.
        @Override
        public void onSynergyEnabled(boolean enabled) {
            Log.d(TAG, "onSynergyEnabled car client: " + enabled);
            if (!updateEnabledType(1, enabled, "onSynergyEnabled car client")) {
                return;
            }
            SynergyClientDelegate delegate = SynergyClientProxy.this.delegate;
            if (delegate != null) {
                delegate.onSynergyEnabled(enabled);
            }
        }
    };
    /**
     * 普通 synergy客户端回调
     */
    public final SynergyClientDelegate linkerDelegateListener = new SynergyClientDelegate() {

        // Same gate as the car listener, but it expects type 2.
        @Override
        public void onOpen() {
            if (isClientTypeMismatch(2, "onOpen")) return;
            Log.d(TAG, "onOpen linker client");
            SynergyClientDelegate delegate = SynergyClientProxy.this.delegate;
            if (delegate != null) {
                delegate.onOpen();
            }
        }

        @Override
        public void onClose() {
            if (isClientTypeMismatch(2, "onClose")) return;

            Log.d(TAG, "onClose linker client");
            SynergyClientDelegate delegate = SynergyClientProxy.this.delegate;
            if (delegate != null) {
                delegate.onClose();
            }
        }

        @Override
        public void onSynergyEnabled(boolean enabled) {
            Log.d(TAG, "onSynergyEnabled linker client: " + enabled);
            if (!updateEnabledType(2, enabled, "onSynergyEnabled linker client")) {
                return;
            }
            SynergyClientDelegate delegate = SynergyClientProxy.this.delegate;
            if (delegate != null) {
                delegate.onSynergyEnabled(enabled);
            }
        }
    };
    /**
     * Holds only the latest callback registered while no client was active; flushPendingCallback
     * passes it on during open and clears it.
     */
    public FileTransferCallback pendingFileCallback;
    // 当前文件传输的Synergy客户端 commonHeySynergy/newHeySynergy
    public int clientType = -1;

    /**
     * Read on every selectActiveClient; a missing package or meta-data bundle is caught and counts
     * as false.
     */
    public static boolean hasCarShareFlag(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            if (manager != null) {
                ApplicationInfo info = manager.getApplicationInfo("com.coloros.solleto", PackageManager.GET_META_DATA);
                Bundle metaData = info.metaData;
                boolean result = metaData.getBoolean("car_file_share");
                Log.d(TAG, "checkCarShareFlag: " + result);
                return result;
            }
        } catch (Exception e) {
            Log.e(TAG, "checkCarShareFlag error: " + e);
        }
        return false;
    }

    /**
     * True only for a found package whose uid is non-zero, so uid 0 counts as absent; exceptions
     * other than NameNotFoundException are not caught.
     */
    public final boolean isPackageInstalled(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (info.uid != 0) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, String.format("%s not found", packageName));
            return false;
        }
        return false;
    }

    /**
     * Synchronized so the check and update are one step when both listeners report. Trace from
     * enabledType 0: the car listener reports true, so enabledType becomes 1 and the event passes;
     * the linker listener then reports true and is dropped; the car listener reports false, so
     * enabledType returns to 0 and that event passes. A false from either listener while at 0 also
     * passes and changes nothing.
     */
    public final synchronized boolean updateEnabledType(int type, boolean enabled, String enabledFunc) {
        if (enabledType != 0) {
            // 如果已经类型不对，不能暴露出对象者类型的回调
            if (enabledType != type) {
                Log.d(TAG, enabledFunc + " enabled synergy client type not match, expect type: " + type + ", real type: " + enabledType);
                return false;
            }

            // 如果当前类型是合法的，直接进行第二个类型是否可用
            if (!enabled) {
                enabledType = 0;
            }
            return true;
        }

        // 如果当前类型是初始值，需要进一步判断是否需要改变当前类型（如果是true就需要改变，否则不变代表另外一个类型onSynergyEnabled(false)会到这里）
        if (enabled) {
            enabledType = type;
        }
        return true;
    }

    /**
     * 0 when no client is active, otherwise the active client's own type number, which the
     * listeners compare with 1 and 2.
     */
    public final int currentClientType() {
        if (activeClient == null) {
            return 0;
        }
        return activeClient.getClientType();
    }

    public final boolean isClientTypeMismatch(int expectedType, String actionName) {
        int currentType = currentClientType();
        if (currentType == expectedType) {
            return false;
        }
        Log.d(TAG, actionName + " synergy client type not match, expect type: " + expectedType + ", real type: " + currentType);
        return true;
    }

    /**
     * Called from open only after selectActiveClient found a client, so
     * registerFileTransferCallback goes straight to that client instead of storing the callback
     * again; the callback is cleared even if registration threw.
     */
    public final void flushPendingCallback() {
        if (pendingFileCallback != null) {
            try {
                registerFileTransferCallback(pendingFileCallback);
            } catch (RemoteException e) {
                Log.e(TAG, "registerFileTransferCallback exception: " + e);
            }
            pendingFileCallback = null;
        }
    }

    /**
     * clientType is settled before any client is built. Each listener is registered before init,
     * so any callback that init raises already has a listener.
     */
    public SynergyClientProxy(Context context) {
        this.context = context;
        this.clientType = detectClientType();
        // 创建车机synergy客户端
        this.carClient = new CarSynergyClient(context);
        this.carClient.registerDelegate(this.carDelegateListener);
        this.carClient.init();
        // clientType 0 builds SynergyClientImpl and 1 builds ServiceSynergyClient, both reporting
        // through linkerDelegateListener; -1 builds neither, leaving only the car client.
        switch (this.clientType) {
            case 0:
                Log.d(TAG, "build normal HeySynergy");
                this.normalClient = new SynergyClientImpl(context);
                this.normalClient.registerDelegate(this.linkerDelegateListener);
                this.normalClient.init();
                break;
            case 1:
                Log.d(TAG, "build new HeySynergy");
                this.newClient = new ServiceSynergyClient(context);
                this.newClient.registerDelegate(this.linkerDelegateListener);
                this.newClient.init();
                break;
            default:
                Log.w(TAG, "not found HeySynergy");
                break;
        }
    }

    /**
     * Same meta-data read as the merge check in ServiceSynergyClient; any failure or a missing key
     * reads as false.
     */
    public final boolean hasMergeFlag(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            if (manager != null) {
                ApplicationInfo info = manager.getApplicationInfo("com.oplus.linker", PackageManager.GET_META_DATA);
                Bundle metaData = info.metaData;
                boolean result = metaData.getBoolean("heysynergy_op_merge");
                Log.d(TAG, "merge flag result -> " + result);
                return result;
            }
        } catch (Exception e) {
            Log.e(TAG, "get package error" + e);
        }
        return false;
    }

    /**
     * Trace: without the merge flag, the first probed package gives 1; if only the second is
     * installed, the result is 0. With the flag set, only the flagged package is probed, giving 1.
     * If no probed package is found, the result is -1, and the constructor builds no non-car
     * client.
     */
    public final int detectClientType() {
        if (!hasMergeFlag(this.context)) {
            // 不是merge的机器，按照原有逻辑
            if (isPackageInstalled(this.context, "com.oplus.synergy")) {
                return 1;
            }
            if (isPackageInstalled(this.context, "com.heytap.synergy")) {
                return 0;
            }
        } else {
            if (isPackageInstalled(this.context, "com.oplus.linker")) {
                return 1;
            }
        }

        return -1;
    }

    /**
     * Selection runs on every open, so the active client can change between opens as the share
     * flag or the car client's enabled state changes.
     */
    @Override
    public void open() {
        Log.d(TAG, "open");
        selectActiveClient();
        if (this.activeClient == null) {
            Log.e(TAG, "open not found synergy client!");
            return;
        }

        flushPendingCallback();

        this.activeClient.open();
    }

    /**
     * 选择对应的
     */
    public final void selectActiveClient() {
        // The car client wins only when the share flag is set and it reports enabled; otherwise
        // clientType decides.
        if (hasCarShareFlag(this.context) && this.carClient.isSynergyEnabled()) {
            Log.d(TAG, "use car synergy client");
            if (!(this.activeClient instanceof CarSynergyClient)) {
                this.activeClient = this.carClient;
            }
            return;
        }

        // 不是车机版，走普通版本的
        Log.d(TAG, "use other synergy client");
        SynergyClientCore client = null;
        // On this path an active ServiceSynergyClient is kept as is; with clientType -1 the
        // default branch leaves client null, so activeClient is cleared.
        switch (this.clientType) {
            case 0:
                Log.d(TAG, "use normal HeySynergy");
                if (this.activeClient instanceof ServiceSynergyClient) {
                    return;
                }
                client = this.normalClient;
                break;

            case 1:
                Log.d(TAG, "use new HeySynergy");
                if (this.activeClient instanceof ServiceSynergyClient) {
                    return;
                }
                client = this.newClient;

                break;

            default:
                Log.w(TAG, "not found HeySynergy");
                break;
        }
        this.activeClient = client;
    }

    /**
     * Closes only the active client; the other clients built in the constructor are left as they
     * are.
     */
    @Override
    public void close() {
        if (this.activeClient == null) {
            Log.w(TAG, "close not open synergy client");
            return;
        }
        this.activeClient.close();
    }

    /**
     * Reflects enabled events received through the listeners rather than the active client, so it
     * can be true before open.
     */
    @Override
    public boolean isSynergyEnabled() {
        Log.d(TAG, "isSynergyEnabled current enabled synergy client: " + enabledType);
        return enabledType != 0;
    }

    /**
     * Without an active client the returned text is a fixed message, not a package name.
     */
    @Override
    public String getServicePackageName() {
        if (this.activeClient == null) {
            Log.w(TAG, "getSynergyServicePackageName not open synergy client");
            return "not open synergy client";
        }
        return this.activeClient.getServicePackageName();
    }

    @Override
    public boolean isSynergyEvent(MotionEvent motionEvent) {
        if (this.activeClient == null) {
            Log.w(TAG, "isSynergyEvent not open synergy client");
            return false;
        }
        return this.activeClient.isSynergyEvent(motionEvent);
    }

    /**
     * Returns -3 without an active client, the same value ServiceSynergyClient uses when not
     * connected.
     */
    @Override
    public int openFileOnRemote(LocalFileInfo fileInfo) {
        if (this.activeClient == null) {
            Log.w(TAG, "openFileOnRemote not open synergy client");
            return -3;
        }
        return this.activeClient.openFileOnRemote(fileInfo);
    }

    @Override
    public int dragFiles(List<LocalFileInfo> fileInfoList) {
        if (this.activeClient == null) {
            Log.w(TAG, "dragFileOnRemote not open synergy client");
            return -3;
        }
        return this.activeClient.dragFiles(fileInfoList);
    }

    @Override
    public void registerDelegate(SynergyClientDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void clearDelegate() {
        this.delegate = null;
    }

    /**
     * Without an active client the callback is stored rather than dropped, and a later call
     * overwrites it; open then registers it.
     */
    @Override
    public void registerFileTransferCallback(FileTransferCallback fileTransferCallback) throws RemoteException {
        if (this.activeClient == null) {
            this.pendingFileCallback = fileTransferCallback;
            return;
        }
        this.activeClient.registerFileTransferCallback(fileTransferCallback);
    }

    /**
     * Does nothing without an active client and leaves any stored pending callback in place.
     */
    @Override
    public void unregisterFileTransferCallback(FileTransferCallback fileTransferCallback) throws RemoteException {
        if (this.activeClient == null) {
            Log.w(TAG, "unregisterFileTransferCallback not open synergy client");
            return;
        }
        this.activeClient.unregisterFileTransferCallback(fileTransferCallback);
    }

    /**
     * Needs an active client, so it only has an effect after open.
     */
    @Override
    public void linkToDeath(IBinder.DeathRecipient deathRecipient) {
        if (this.activeClient == null) {
            Log.w(TAG, "linkToDeath not open synergy client");
            return;
        }
        this.activeClient.linkToDeath(deathRecipient);
    }

    @Override
    public void unlinkToDeath(IBinder.DeathRecipient deathRecipient) {
        if (this.activeClient == null) {
            Log.w(TAG, "unlinkToDeath not open synergy client");
            return;
        }
        this.activeClient.unlinkToDeath(deathRecipient);
    }
}
