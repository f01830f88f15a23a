/*
 * Connects this client to a remote distributed file service and relays its events to a
 * DfmListener. The flow runs from init to ONet registration, then onetCallback, then a worker task
 * that picks one online peer of the other kind (phone or tablet) and binds the service. After that
 * come onServiceConnected and runDfmService, whose DfmServiceRemoteCb reports status, metadata and
 * readiness. All state lives on one lazily created singleton whose flags, lists and runners are
 * shared by binder threads and two TaskExecutors. unInit tears the session down and drops the
 * singleton. When the platform reports PTC support, several public calls are handed to a separate
 * PTC manager instead.
 */
package com.oplus.dfs.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.dfs.IDfmServiceRemoteCallback;
import com.oplus.dfs.IDfsService;
import com.oplus.dfs.imp.FileInfo;
import com.oplus.dfs.meta.util.PackageUtil;
import com.oplus.dfs.util.DfsRuntimeException;
import com.oplus.dfs.util.inf.FileDisconnectReason;
import com.oplus.onet.InitCallback;
import com.oplus.onet.LinkCallback;
import com.oplus.onet.ONetSdkFactory;
import com.oplus.onet.callback.INearbyDevicesCallback;
import com.oplus.onet.device.ONetDevice;
import com.oplus.pantaconnect.sdk.PlatformInitialization;

import app.dfs.DfsFileEntry;
import app.dfs.TaskExecutor;
import device.RemoteDeviceHolder;
import dfs.DfsContextManager;
import dfs.DfsJsonUtil;
import dfs.DfsTracking;
import listener.DfmListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Singleton reached through getInstance. Many nested callbacks call getInstance() rather than
 * holding this object, so after resetInstance they act on whichever instance is current.
 */
public class DfsManager {

    private static final String DFM_CLIENT_TAG = "DfsManager Client";

    /**
     * Combined with the package below into an explicit intent in bindDfsService, so bindService
     * can only match a service in that package.
     */
    private static final String DFS_SERVICE_ACTION = "com.oplus.dfs.AIDL_SERVICE";

    private static final String DFS_SERVICE_PACKAGE = "com.oplus.dfs";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object;
     * cleared by resetInstance at the end of a full unInit.
     */
    public static volatile DfsManager instance;

    /**
     * Application context, set once by the first init that gets past its checks and used for
     * binding, ONet calls and tracking. It stays null until then, and several methods return early
     * on null.
     */
    public Context context = null;

    /**
     * Binder proxy set in onServiceConnected and cleared by resetBindState,
     * handleServiceDisconnected and unInit. Calls through it throw NullPointerException while it
     * is null, and callers catch that as Exception.
     */
    public IDfsService dfsService;

    /**
     * Receives all client notifications. Only the first non-null listener given to init is kept,
     * until unInit clears it.
     */
    public DfmListener stateListener;

    /**
     * Created once by runDfmService and reused on every later run, including after a rebind,
     * because resetBindState does not clear it.
     */
    public IDfmServiceRemoteCallback remoteCallback;

    /**
     * Set true when the service connects and false on reset. remoteDeviceChanged skips a rebind
     * only when this and isDfsRunning are both true.
     */
    public AtomicBoolean serviceBound = new AtomicBoolean(false);

    /**
     * Read by isDfsRunning. It is set only when onServiceConnected runs, not when the bind is
     * issued, so a pending bind still counts as not running.
     */
    public AtomicBoolean bindRequested = new AtomicBoolean(false);

    /**
     * Raised when the service reports an exit. handleUnexpectedDisconnect polls it and
     * handleDfsDeath lowers it, so an exit announced by status is handled before the binder
     * disconnect that follows.
     */
    public AtomicBoolean exiting = new AtomicBoolean(false);

    /**
     * Incremented per ONet registration and only logged; unInit sets it back to 0.
     */
    public AtomicInteger initCount = new AtomicInteger(0);

    /**
     * Guards handleAsyncOnetConnect so register2 runs once per manager until unInit clears the
     * flag.
     */
    public AtomicBoolean onetBound = new AtomicBoolean(false);

    /**
     * Monitor for readyCount, which is changed from runner threads and from
     * handleServiceDisconnected.
     */
    public Object stateLock = new Object();

    // Counts the two readiness signals (fuse metadata and P2P channel) before notifying the listener.
    public int readyCount = 0;

    /**
     * Set from DFS_PERMISSION in status bundles. Together with remoteSupportsDfs it decides
     * whether an unexpected disconnect triggers a rebind.
     */
    public boolean remotePermission = false;

    /**
     * Set by onDfmRemoteSupport or a true DFS_REMOTE_SUPPORT_KEY, and cleared by
     * onDfmRemoteNotSupport or a false value of that key.
     */
    public boolean remoteSupportsDfs = false;

    /**
     * Returned by isRemoteReady on the non-PTC path. Set when a status bundle holds the DMP search
     * key; cleared by an exit status, resetBindState and unInit.
     */
    public boolean dortaVanSupported = false;

    /**
     * Returned by getTaskRunner; runs service callbacks, listener notifications and the delayed
     * rebind check. It is null before init and after a full unInit, and most posters skip their
     * work while it is null.
     */
    public TaskExecutor mainTaskRunner;

    /**
     * Runs device queries and bind attempts; onOpenHandle, delayedCheckAndBindAgain and
     * remoteDeviceChanged post here.
     */
    public TaskExecutor workerTaskRunner;

    /**
     * Fixed by each passing init from PlatformInitialization.isSupportPTC. When true, init, both
     * P2P starts, file-name listing, readiness, unInit and URI lookup delegate to the PTC manager.
     */
    public boolean usePtc = false;

    /**
     * Set by remoteDfsP2PConnect when it has to bind first. The next metadata callback then
     * performs the P2P connect and clears it.
     */
    public boolean pendingP2pConnect = false;

    public boolean tabletDevice = false;

    /**
     * Holds each connection whose bind succeeded, removed again on disconnect. unInit
     * unbinds all of them.
     */
    public List connections = new ArrayList();

    /**
     * Binder callbacks for one bind attempt; each bindDfsService call creates its own instance.
     * The platform delivers these callbacks on the main thread, so longer work is handed to the
     * main task runner.
     */
    public static class DfsServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            Log.i(DFM_CLIENT_TAG, "[Step3]: DFS service has connected");
            getInstance().setDfsService(IDfsService.Stub.asInterface(service));
            // serviceBound and the running flag are set before the listener hears of the
            // connection, so a listener that reads state already sees it as connected.
            getInstance().getServiceBound().set(true);
            getInstance().markDfsRunning();
            // Normally already added when the bind was issued; added here only if missing.
            if (!getInstance().connections.contains(this)) {
                getInstance().connections.add(this);
            }
            // The count includes connections bound earlier that are still recorded, so a value
            // above 1 shows repeated binds.
            Log.i(DFM_CLIENT_TAG, "onServiceConnected: connect times=" + getInstance().connections.size());
            if (getInstance().getStateListener() != null) {
                getInstance().getStateListener().onDfsServiceConnected();
            }
            // Starting DFM is a binder call that may end in a death report, so it runs off the
            // main thread. With no runner (after unInit) the service stays bound but DFM is never
            // started.
            if (getInstance().getTaskRunner() != null) {
                getInstance().getTaskRunner().execute(() -> runDfmStartOnConnect());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.e(DFM_CLIENT_TAG, "Dfs Service Disconnected, unbind service, and clear bind status..");
            // Unbinding stops the platform from reconnecting this binding. Removing it from
            // connections keeps unInit from unbinding it a second time.
            getInstance().context.unbindService(this);
            getInstance().connections.remove(this);
            // Recovery sleeps and may rebind, so it runs on the main task runner instead of the
            // main thread.
            getInstance().getTaskRunner().execute(() -> handleUnexpectedDisconnect());
        }

        /**
         * Starts DFM for the peer held in RemoteDeviceHolder, sending only its type and name with
         * no forcedP2PConnect key. Any failure, including a null service proxy, is tracked and
         * reported to the listener as DFS death.
         */
        public static void runDfmStartOnConnect() {
            RemoteDeviceHolder remoteDeviceHolder = RemoteDeviceHolder.getInstance();
            int remoteDeviceType = remoteDeviceHolder.getDeviceType();
            String remoteDeviceName = remoteDeviceHolder.getDeviceName();
            Bundle runDfmBundle = new Bundle();
            runDfmBundle.putInt("deviceType", remoteDeviceType);
            runDfmBundle.putString("deviceName", remoteDeviceName);
            try {
                getInstance().runDfmService(runDfmBundle);
            } catch (Exception e) {
                Log.e(DFM_CLIENT_TAG, "DFM service run fail", e);
                DfsTracking.trackSdkException(getInstance().context, "method_onServiceConnected", e);
                if (getInstance().getStateListener() != null) {
                    getInstance().getStateListener().onDfsDeath();
                }
            }
        }

        /**
         * Decides whether a lost connection was an announced exit or a crash. After a 100 ms pause
         * it waits while exiting is set, with at most 11 further 100 ms sleeps (waitCount 10 down
         * to 0), so about 1.2 s in all. If handleDfsDeath has run by then, the running flag is
         * already false.
         */
        public static void handleUnexpectedDisconnect() {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                Log.i(DFM_CLIENT_TAG, "onServiceDisconnected: e=", e);
            }
            if (getInstance().exiting.get()) {
                Log.i(DFM_CLIENT_TAG, "onServiceDisconnected: waiting exit msg handle first.");
                int waitCount = 10;
                while (getInstance().exiting.get()) {
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e2) {
                        Log.i(DFM_CLIENT_TAG, "onServiceDisconnected: sleep error, e=", e2);
                    }
                    Log.i(DFM_CLIENT_TAG, "onServiceDisconnected: waiting exiting...");
                    int waitCount2 = waitCount - 1;
                    if (waitCount <= 0) {
                        break;
                    }
                    waitCount = waitCount2;
                }
            }
            // Not running means an exit status already cleared the flag or the connection never
            // completed; both end with a reset and no rebind.
            if (!getInstance().isDfsRunning()) {
                Log.i(DFM_CLIENT_TAG, "onServiceDisconnected: normal disconnect.");
                getInstance().resetBindState();
                return;
            }
            // Treated as a crash: the state is reset first, which also clears RemoteDeviceHolder,
            // before the rebind decision.
            getInstance().resetBindState();
            Log.d(DFM_CLIENT_TAG,
                    "DFM remote support: " + getInstance().remoteSupportsDfs + " permission: " + getInstance().remotePermission);
            // Rebinds only if the peer was last reported as supporting DFS with permission
            // granted. The 2 s wait gives the service time to come back before the new bind.
            if (getInstance().remoteSupportsDfs && getInstance().remotePermission) {
                Log.i(DFM_CLIENT_TAG, "Dfs run next again!!!");
                try {
                    Thread.sleep(2000L);
                } catch (InterruptedException e3) {
                    Log.e(DFM_CLIENT_TAG, "sleep error");
                }
                getInstance().bindDfsService();
            }
        }
    }

    /**
     * Result of ONet registration. Success continues with onOpenHandle on a worker task. Failure
     * notifies the listener and tears down with clearAllState, but only when a listener is set.
     */
    public InitCallback onetCallback = new InitCallback() {
        @Override
        public void onInitSuccess() {
            Log.i(DFM_CLIENT_TAG, "[Step1]: ONet Service connect success");
            DfsManager.this.onOpenHandle();
        }

        @Override
        public void onInitFailure(int i) {
            Log.e(DFM_CLIENT_TAG, "ONet service start fail: " + i);
            if (getInstance().getStateListener() != null) {
                getInstance().getStateListener().onServiceStartFailed();
                DfsManager.this.clearAllState();
            }
        }
    };

    /**
     * Link events are not used: the connect, disconnect and error handlers do nothing, no pair
     * data is supplied (an empty array) and the proposed pair type is accepted unchanged.
     */
    public LinkCallback onetDeviceListener = new LinkCallback() {
        @Override
        public void onDeviceConnected(ONetDevice device, Bundle intentBundle) {
        }

        @Override
        public void onDeviceDisconnected(ONetDevice device, Bundle intentBundle) {
        }

        @Override
        public void onError(ONetDevice device, int pairType, Bundle intentBundle) {
        }

        @Override
        public byte[] onPairData(int pairType, int deviceType, Bundle intentBundle) {
            return new byte[0];
        }

        @Override
        public int onPairTypeReceived(ONetDevice device, int pairType) {
            return pairType;
        }
    };

    /**
     * Created lazily by registerRemoteDeviceOnline under this object's lock. Non-null means
     * registration was already attempted, even if that attempt threw.
     */
    public INearbyDevicesCallback nearbyCallback = null;

    /**
     * Double-checked lazy creation. After resetInstance the next call builds a fresh manager with
     * default fields, so init has to run again.
     */
    public static DfsManager getInstance() {
        if (instance == null) {
            synchronized (DfsManager.class) {
                if (instance == null) {
                    instance = new DfsManager();
                }
            }
        }
        return instance;
    }

    /**
     * Entry point; returns early when PackageUtil reports the DFS package missing. Every context
     * is recorded in DfsContextManager, but setup runs only when afterInit is true or the context
     * is new. Example: a second init with the same activity and afterInit false only re-adds the
     * context and logs. Exceptions are tracked and lead to clearAllState.
     */
    public void init(Context context, DfmListener dfmListener, boolean afterInit) {
        try {
            Log.i(DFM_CLIENT_TAG, "init: context recved=" + context + ", needInit=" + afterInit);
            if (!PackageUtil.isDfsInstalled(context)) {
                Log.w(DFM_CLIENT_TAG, "init: dfs not installed, return.");
                return;
            }
            // hasContext must be read before addContext; the other way round every context would
            // already look known.
            boolean contains = DfsContextManager.hasContext(context);
            DfsContextManager.addContext(context);
            if (afterInit || !contains) {
                // Only the first init that reaches here sets the application context, the tracking
                // SDK and platform initialization; later inits reuse them.
                if (this.context == null) {
                    Context applicationContext = context.getApplicationContext();
                    this.context = applicationContext;
                    DfsTracking.initTrackingSDK(applicationContext);
                    Log.i(DFM_CLIENT_TAG, "[Step]: init");
                    PlatformInitialization.init(this.context);
                }
                boolean supportPTC = PlatformInitialization.isSupportPTC();
                this.usePtc = supportPTC;
                if (supportPTC) {
                    Log.i(DFM_CLIENT_TAG, "support ptc.");
                    // On PTC the original context and listener go to the PTC manager. This manager
                    // then keeps no listener or runners, and its later calls branch on usePtc.
                    com.oplus.dfs.service.ptc.DfsManager.getOrCreateInstance().initPtc(context, dfmListener);
                    return;
                }
                Log.i(DFM_CLIENT_TAG, "support onet");
                this.tabletDevice = isTablet();
                // Keeps the first listener; one passed to a later init is ignored until unInit
                // clears the field.
                if (stateListener == null) {
                    stateListener = dfmListener;
                }
                if (mainTaskRunner == null) {
                    createTaskRunners();
                }
                // Registers with ONet; the bind flow continues in onetCallback once the SDK
                // reports success.
                handleAsyncOnetConnect();
                return;
            }
            Log.i(DFM_CLIENT_TAG, "init: no need init, just save context.");
        } catch (Exception e) {
            Log.e(DFM_CLIENT_TAG, "init: failed. clear All State.", e);
            DfsTracking.trackSdkException(this.context, "sdk_init_exception", e);
            clearAllState();
        }
    }

    /**
     * Both runners are replaced together. init calls this only when mainTaskRunner is null, so
     * each manager creates them once.
     */
    public final void createTaskRunners() {
        mainTaskRunner = new TaskExecutor(6);
        workerTaskRunner = new TaskExecutor(1);
    }

    /**
     * onetBound makes repeated inits register only once. It is set after register2 returns, so a
     * throwing register2 leaves it false and a later init can retry.
     */
    public final void handleAsyncOnetConnect() {
        if (!this.onetBound.get()) {
            Log.i(DFM_CLIENT_TAG, "handleAsyncONETConnect: start bind onetSdk, mInitCount=" + initCount.incrementAndGet());
            ONetSdkFactory.getInstance(context).register2(context, onetCallback, onetDeviceListener);
            this.onetBound.set(true);
            Log.i(DFM_CLIENT_TAG, "handleAsyncONETConnect: finish bind onetSdk");
        }
    }

    /**
     * Device queries and binding block on IPC, so they run on the worker runner. With no runner
     * (after unInit) the step is skipped.
     */
    public final void onOpenHandle() {
        TaskExecutor taskRunner = workerTaskRunner;
        if (taskRunner == null) {
            Log.e(DFM_CLIENT_TAG, "onOpenHandle: no mDeviceChangeThreadHelper found, return.");
            return;
        }
        taskRunner.execute(() -> tryBindDfsServiceAndNotify());
    }

    /**
     * 10 for a tablet, 8 for a phone. It is compared with ONet device types so only a peer of the
     * other kind is paired, and it reads the feature flag on every call.
     */
    public final int getLocalDeviceType() {
        return isTablet() ? 10 : 8;
    }

    /**
     * Any exception while reading the feature counts as a phone and is tracked.
     */
    public static boolean isTablet() {
        try {
            if (OplusFeatureConfigManager.getInstance().hasFeature("oplus.hardware.type.tablet")) {
                Log.i(DFM_CLIENT_TAG, "isTablet: localDevice is pad.");
                return true;
            }
        } catch (Exception e) {
            Log.e(DFM_CLIENT_TAG, "fail to hasFeature" + e.getMessage());
            DfsTracking.trackSdkException(getInstance().context, "sdk_get_device_type_exception", e);
        }
        Log.i(DFM_CLIENT_TAG, "isTablet: localDevice is phone.");
        return false;
    }

    /**
     * Running means the service connection completed (bindRequested is set in onServiceConnected),
     * not merely that a bind was issued.
     */
    public final boolean isDfsRunning() {
        return bindRequested.get();
    }

    /**
     * A direct attempt, then device watching, then a delayed retry. An already online peer is
     * bound by the direct query, later arrivals by the nearby callback, and a missed first bind by
     * the retry.
     */
    public final void tryBindDfsServiceAndNotify() {
        tryBindDfsServiceAgain();
        registerRemoteDeviceOnline();
        scheduleDelayedBind();
    }

    /**
     * The retry is scheduled only when a peer is already held.
     */
    public final void scheduleDelayedBind() {
        if (RemoteDeviceHolder.getInstance().hasRemoteDevice() && mainTaskRunner != null) {
            mainTaskRunner.execute(() -> delayedCheckAndBindAgain());
        }
    }

    /**
     * Sleeps 2 s on the main runner, then re-queries and binds on the worker runner if the
     * connection has not completed. This covers a first bind that failed, or that was skipped
     * because the peer was not new.
     */
    public final void delayedCheckAndBindAgain() {
        try {
            Thread.sleep(2000L);
        } catch (InterruptedException e) {
            Log.w(DFM_CLIENT_TAG, "checkAndBindAgain: e=", e);
        }
        if (getInstance().isDfsRunning()) {
            Log.i(DFM_CLIENT_TAG, "checkAndBindAgain: dfs is running, no need bind again, return.");
        } else {
            workerTaskRunner.execute(() -> checkAndBindAgain());
        }
    }

    /**
     * Refreshes the held peer first, then binds if any peer is held, whether or not it changed.
     */
    public final void checkAndBindAgain() {
        queryAndUpdateConnectedDevice();
        if (RemoteDeviceHolder.getInstance().hasRemoteDevice()) {
            Log.i(DFM_CLIENT_TAG, "checkAndBindAgain: bind DFS service again.");
            bindDfsService();
        } else {
            Log.i(DFM_CLIENT_TAG, "checkAndBindAgain: no device found. return.");
        }
    }

    /**
     * Synchronized so two worker tasks cannot both create and register a callback.
     */
    public final void registerRemoteDeviceOnline() {
        synchronized (this) {
            if (nearbyCallback != null) {
                return;
            }
            nearbyCallback = new INearbyDevicesCallback.Stub() {
                @Override
                public void onStateChanged(int oldState, int newState, ONetDevice peerDevice) {
                    Log.i(DFM_CLIENT_TAG, "Dice onStateChanged, oldState=" + oldState + ", newState=" + newState + ", oNetvice=" + peerDevice);
                    // Events whose new state is 4, and events that leave the state unchanged, are
                    // dropped.
                    if (newState == 4 || oldState == newState) {
                        Log.i(DFM_CLIENT_TAG, "onStateChanged: ignore the event, return.");
                        return;
                    }
                    int peerDeviceType = peerDevice.getDeviceType();
                    // Only a phone or tablet peer of the other kind triggers a re-check; same-kind
                    // peers and other types are dropped.
                    if (peerDeviceType == 10 || peerDeviceType == 8) {
                        int localDeviceType = getLocalDeviceType();
                        if (localDeviceType == peerDeviceType) {
                            Log.i(DFM_CLIENT_TAG, "onStateChanged: localDeviceType is same with peer. return");
                            return;
                        } else {
                            remoteDeviceChanged();
                            return;
                        }
                    }
                    Log.i(DFM_CLIENT_TAG, "onStateChanged: not pad or phone, return.");
                }

                @Override
                public void onStatusChanged(int hasChanged, Bundle bundle) {
                    Log.i(DFM_CLIENT_TAG, "Dice onStatusChanged, type=" + hasChanged);
                    // Status type 2 (a tag change, per the log) is ignored; every other type
                    // re-checks the peer.
                    if (hasChanged == 2) {
                        Log.i(DFM_CLIENT_TAG, "onStatusChanged: type=KEY_NEARBY_DEVICE_TAG_CHANGED, return.");
                    } else {
                        remoteDeviceChanged();
                    }
                }
            };
            try {
                ONetSdkFactory.getInstance(this.context).registerNearbyDevicesChanged2(nearbyCallback);
            } catch (Exception e) {
                Log.e(DFM_CLIENT_TAG, "registerRemoteDeviceOnline: failed", e);
                DfsTracking.trackSdkException(this.context, "sdk_reg_listener_exception", e);
            }
        }
    }

    /**
     * Re-queries on the worker runner. Offline peer gives onDfsDeath; an unchanged peer or a
     * running connection does nothing; otherwise it binds. Example: a tablet appears while nothing
     * is bound, so queryAndUpdateConnectedDevice returns true, isDfsRunning is false and
     * bindDfsService runs.
     */
    public final void remoteDeviceChanged() {
        workerTaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                boolean changed = DfsManager.this.queryAndUpdateConnectedDevice();
                if (!RemoteDeviceHolder.getInstance().hasRemoteDevice()) {
                    Log.i(DFM_CLIENT_TAG, "remoteDeviceChanged: remoteDevice offline, notify dfs death.");
                    DfsManager.getInstance().getStateListener().onDfsDeath();
                } else if (!changed) {
                    Log.i(DFM_CLIENT_TAG, "no ONet Device is updated, return.");
                } else if (DfsManager.getInstance().getServiceBound().get() && DfsManager.getInstance().isDfsRunning()) {
                    Log.i(DFM_CLIENT_TAG, "remoteDeviceChanged: dfs service is running..");
                } else {
                    Log.i(DFM_CLIENT_TAG, "remoteDeviceChanged: new device connected, bind dfs.");
                    DfsManager.this.bindDfsService();
                }
            }
        });
    }

    /**
     * Binds only when the query found a new peer, so an unchanged peer is not bound again from
     * this path.
     */
    public final void tryBindDfsServiceAgain() {
        boolean updated = queryAndUpdateConnectedDevice();
        if (!updated) {
            Log.i(DFM_CLIENT_TAG, "tryBindDfsServiceAgain: no new device found, return.");
        } else if (context == null) {
            Log.e(DFM_CLIENT_TAG, "tryBindDfsServiceAgain: mContext is null, return");
        } else {
            Log.i(DFM_CLIENT_TAG, "[Step3]: Bind DFS Service.");
            bindDfsService();
        }
    }

    /**
     * Returns true only when a qualifying peer is found and RemoteDeviceHolder reports it as new,
     * then stores it. No peer clears the holder and returns false; a known peer returns false and
     * leaves the holder as it is.
     */
    public final boolean queryAndUpdateConnectedDevice() {
        ONetDevice oNetDevice = getRemoteDevice();
        if (oNetDevice == null) {
            Log.e(DFM_CLIENT_TAG, "queryAndUpdateConnectedDevic: no devic found, return.");
            RemoteDeviceHolder.getInstance().setRemoteDevice(null);
            return false;
        }
        if (RemoteDeviceHolder.getInstance().isNewDevice(oNetDevice)) {
            Log.d(DFM_CLIENT_TAG, "queryAndUpdateConnectedDevic: Find new remote devic");
            RemoteDeviceHolder.getInstance().setRemoteDevice(oNetDevice);
            return true;
        }
        return false;
    }

    /**
     * Asks ONet for devices filtered by online state 1 and account level 1, and scans them in
     * order. The first phone or tablet decides: it is returned if its type differs from the local
     * type, otherwise the result is null at once. Example: local phone (8) and list [tablet 10]
     * returns the tablet. Errors are tracked and give null.
     */
    public final ONetDevice getRemoteDevice() {
        try {
            Bundle filterBundle = new Bundle();
            filterBundle.putInt("cached_dev_bundle_key_online_state", 1);
            filterBundle.putInt("cached_dev_bundle_key_account_level", 1);
            List<ONetDevice> devices = ONetSdkFactory.getInstance(this.context).queryDevices(filterBundle);
            if (devices == null) {
                Log.i(DFM_CLIENT_TAG, "ONet cachedDevicesWithBundle object is null");
                return null;
            }
            if (devices.isEmpty()) {
                Log.i(DFM_CLIENT_TAG, "Same account ONet devices is empty");
                return null;
            }
            for (ONetDevice oNetDevice : devices) {
                int localDeviceType = getLocalDeviceType();
                int remoteDeviceType = oNetDevice.getDeviceType();
                if (remoteDeviceType == 10 || remoteDeviceType == 8) {
                    Log.i(DFM_CLIENT_TAG, "Connect Device: Local device type: " + localDeviceType + " remote device type: " + remoteDeviceType);
                    if (localDeviceType != remoteDeviceType) {
                        return oNetDevice;
                    }
                    Log.i(DFM_CLIENT_TAG, "remoteDeviceType is same with local, return.");
                    return null;
                }
            }
        } catch (Exception e) {
            Log.e(DFM_CLIENT_TAG, "getRemoteDeviceConnect: failed", e);
            DfsTracking.trackSdkException(this.context, "sdk_get_conn_device_exception", e);
        }
        return null;
    }

    /**
     * Returns without binding when context is null. A false result from bindService becomes an
     * exception so it shares the failure path: tracking, onServiceStartFailed and resetBindState.
     */
    public final void bindDfsService() {
        Log.i(DFM_CLIENT_TAG, "Ready Start bind dfs service");
        Intent intent = new Intent(DFS_SERVICE_ACTION);
        intent.setPackage(DFS_SERVICE_PACKAGE);
        if (context == null) {
            Log.e(DFM_CLIENT_TAG, "BindDfsService context is null");
            return;
        }
        try {
            // Flag 1 is Context.BIND_AUTO_CREATE. Each call passes a fresh DfsServiceConnection,
            // so repeated binds create several connections. Each successful bind is recorded in
            // connections, connected or not, and unInit unbinds each of them.
            DfsServiceConnection serviceConnection = new DfsServiceConnection();
            if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                Log.e(DFM_CLIENT_TAG, "bindService fail");
                throw new DfsRuntimeException("bindService fail, No permission to bind to Dfs Service");
            }
            // Added right after a successful bind, so unInit can unbind it even if it never
            // connects.
            connections.add(serviceConnection);
            Log.i(DFM_CLIENT_TAG, "bindDfsService: bind method finished..");
        } catch (Exception e) {
            Log.e(DFM_CLIENT_TAG, "bindService fail: ", e);
            DfsTracking.trackSdkException(context, "method_bind_dfs_service", e);
            if (getInstance().getStateListener() != null) {
                getInstance().getStateListener().onServiceStartFailed();
            }
            resetBindState();
        }
    }

    /**
     * Clears everything tied to one connection, including the held peer. It keeps remoteCallback,
     * connections, the remote support flags and the listener.
     */
    public final void resetBindState() {
        bindRequested.set(false);
        serviceBound.set(false);
        dfsService = null;
        dortaVanSupported = false;
        RemoteDeviceHolder.getInstance().clearRemoteDevice();
    }

    /**
     * Receives DFM events on binder threads. Status bundles are handled inline on that thread,
     * including any exit delay; most other events are posted to the main task runner and dropped
     * when it is null.
     */
    private class DfmServiceRemoteCb extends IDfmServiceRemoteCallback.Stub {
        @Override
        public void onDfmStatus(Bundle bundle) {
            try {
                // Errors from a malformed status bundle are tracked instead of being thrown back
                // across the binder.
                DfsManager.getInstance().handleDfmStatus(bundle);
            } catch (Exception e) {
                Log.e(DfsManager.DFM_CLIENT_TAG, "onDfmStatus: error ", e);
                DfsTracking.trackSdkException(DfsManager.this.context, "method_onDfmStatus", e);
            }
        }

        @Override
        public void onDfmRemoteSupport() {
            // The flag is set even when there is no runner, so rebind decisions still see it.
            DfsManager.getInstance().setRemotePermissionSupport();
            if (DfsManager.getInstance().getTaskRunner() != null) {
                Log.i(DfsManager.DFM_CLIENT_TAG, "[Step5]: DFM service remote support");
                DfsManager.getInstance().getTaskRunner().execute(() -> notifyRemoteSupported());
            }
        }

        @Override
        public void onDfmRemoteNotSupport() {
            DfsManager.getInstance().clearRemotePermissionSupport();
        }

        @Override
        public void onDfmRemoteBtConnected() {
            Log.i(DfsManager.DFM_CLIENT_TAG, "[Step6]: DFM service remote BT connect");
        }

        @Override
        public void onDfmRemoteMetaData(final Bundle metaDataBundle) {
            if (DfsManager.getInstance().getTaskRunner() != null) {
                DfsManager.getInstance().getTaskRunner().execute((Runnable) () -> this.handleRemoteMetadataBundle(metaDataBundle));
            }
        }

        private void handleRemoteMetadataBundle(Bundle metaDataBundle) {
            DfsManager.this.handleRemoteMetaData(metaDataBundle);
            // Metadata goes out first and the pending connect second, so the listener has the
            // device entry before P2P starts.
            if (pendingP2pConnect) {
                Log.i(DfsManager.DFM_CLIENT_TAG, "remote DFS P2P connect");
                DfsManager.this.remoteDfsP2PConnect();
                pendingP2pConnect = false;
            }
        }

        @Override
        public void onDfmRemoteFuseMetadataReady() {
            Log.i(DfsManager.DFM_CLIENT_TAG, "[Step8]: DFM Remote Fuse metadata ready!");
            // Fuse readiness and P2P channel readiness each add one to readyCount; the listener
            // fires when the second arrives.
            DfsManager.this.postRemoteFileReady();
        }

        @Override
        public void onDfmRemoteP2pChannelConnected() {
            Log.i(DfsManager.DFM_CLIENT_TAG, "[Step8]: DFM Remote P2P Channel connect");
            DfsManager.this.postRemoteFileReadyAlt();
        }

        @Override
        public void onDfmRemoteFileChanged() {
            if (DfsManager.getInstance().getTaskRunner() != null) {
                Log.i(DfsManager.DFM_CLIENT_TAG, "DFM Remote File change!");
                DfsManager.getInstance().getTaskRunner().execute(() -> notifyRemoteFileChanged());
            }
        }

        @Override
        public void onDfmRemoteDeviceDisconnected() {
            if (DfsManager.getInstance().getTaskRunner() != null) {
                Log.e(DfsManager.DFM_CLIENT_TAG, "DfmRemoteDeviceDisconnected");
                DfsManager.getInstance().getTaskRunner().execute(() -> notifyRemoteDeviceDisconnected());
            }
        }

        @Override
        public void onP2pConflict(final int errType) {
            Log.e(DfsManager.DFM_CLIENT_TAG, "P2P conflict type: " + errType);
            if (DfsManager.getInstance().getTaskRunner() != null) {
                DfsManager.getInstance().getTaskRunner().execute((Runnable) () -> handleP2pConflict(errType));
            }
        }

        private void handleP2pConflict(int errType) {
            // -1 is reported as the P2P link already being in use; any other value is passed on as
            // a conflict code.
            if (errType == -1) {
                Log.e(DfsManager.DFM_CLIENT_TAG, "P2P used");
                DfsManager.getInstance().getStateListener().onP2PUsed();
                return;
            }
            Log.e(DfsManager.DFM_CLIENT_TAG, "P2P conflict");
            DfsManager.getInstance().getStateListener().onP2PConnectionConflict(errType);
        }

        private void notifyRemoteSupported() {
            if (DfsManager.getInstance().getStateListener() != null) {
                DfsManager.getInstance().getStateListener().onRemoteSupported();
            }
        }

        private void notifyRemoteFileChanged() {
            DfsManager.getInstance().getStateListener().onRemoteFileChanged();
        }

        private void notifyRemoteDeviceDisconnected() {
            DfsManager.getInstance().getStateListener().onRemoteDeviceDisconnected();
        }
    }

    public final void setRemotePermissionSupport() {
        remoteSupportsDfs = true;
    }

    public final void clearRemotePermissionSupport() {
        remoteSupportsDfs = false;
    }

    /**
     * Non-forced P2P start. With a held peer it runs DFM with forcedP2PConnect false and reports
     * failure as NOT_SUPPORT_D2D. Without one it sets pendingP2pConnect, looks for a peer and
     * binds, and the connect happens when metadata arrives; if no peer is found the listener gets
     * onDfsDeath.
     */
    public void remoteDfsP2PConnect() {
        if (this.usePtc) {
            com.oplus.dfs.service.ptc.DfsManager.getOrCreateInstance().remoteDfsP2pConnect();
            return;
        }
        try {
            if (RemoteDeviceHolder.getInstance().hasRemoteDevice()) {
                RemoteDeviceHolder remoteDeviceHolder = RemoteDeviceHolder.getInstance();
                int remoteDeviceType = remoteDeviceHolder.getDeviceType();
                String remoteDeviceName = remoteDeviceHolder.getDeviceName();
                Bundle runDfmBundle = new Bundle();
                runDfmBundle.putInt("deviceType", remoteDeviceType);
                runDfmBundle.putString("deviceName", remoteDeviceName);
                runDfmBundle.putBoolean("forcedP2PConnect", false);
                try {
                    Log.i(DFM_CLIENT_TAG, "remoteDfsP2PConnect: DFS service run with P2P");
                    // Tracking is recorded before the run, so a run that fails still counts as a
                    // P2P connect.
                    reportP2pConnect(remoteDeviceName);
                    runDfmService(runDfmBundle);
                    return;
                } catch (Exception e) {
                    Log.e(DFM_CLIENT_TAG, "remoteDfsP2PConnect: DFM service run fail");
                    if (getInstance().getStateListener() != null) {
                        getInstance().getStateListener().onFileDisconnect(FileDisconnectReason.NOT_SUPPORT_D2D);
                    }
                    DfsTracking.trackSdkException(context, "sdk_connect_p2p_exception", e);
                    return;
                }
            }
            Log.i(DFM_CLIENT_TAG, "remoteDfsP2PConnect: first bindService dfs, then wait for remote dfs P2P connect");
            this.pendingP2pConnect = true;
            boolean hasDevice = queryAndUpdateConnectedDevice();
            if (!hasDevice) {
                Log.i(DFM_CLIENT_TAG, "remoteDfsP2PConnect: no connected device.");
                getInstance().getStateListener().onDfsDeath();
            } else {
                Log.i(DFM_CLIENT_TAG, "remoteDfsP2PConnect: Dfs run next");
                bindDfsService();
            }
        } catch (Exception e2) {
            Log.e(DFM_CLIENT_TAG, "remoteDfsP2PConnect: DFM service bind or run fail", e2);
            DfsTracking.trackSdkException(context, "sdk_connect_p2p_exception", e2);
        }
    }

    /**
     * Reports the local device kind and the peer name; a null name is sent as the text "null".
     */
    public final void reportP2pConnect(String remoteDeviceName) {
        String deviceType = isTablet() ? "tablet" : "phone";
        String deviceName = remoteDeviceName == null ? "null" : remoteDeviceName;
        DfsTracking.trackConnectP2P(context, deviceType, deviceName);
    }

    /**
     * Synchronized so concurrent starts create at most one DfmServiceRemoteCb, and later runs
     * reuse it. It throws RemoteException from the binder and NullPointerException when no service
     * is connected; callers catch Exception.
     */
    public final synchronized void runDfmService(Bundle runDfmServiceBundle) throws RemoteException {
        Log.i(DFM_CLIENT_TAG, "[Step]: DFM service start run");
        if (getInstance().getRemoteCallback() == null) {
            DfmServiceRemoteCb dfmServiceRemoteCb = new DfmServiceRemoteCb();
            getInstance().setRemoteCallback(dfmServiceRemoteCb);
            getInstance().getDfsService().runDfmService(runDfmServiceBundle, dfmServiceRemoteCb);
        } else {
            getInstance().getDfsService().runDfmService(runDfmServiceBundle, getInstance().getRemoteCallback());
        }
    }

    /**
     * Each key is optional and applied on its own, in the order support, permission, exit, DMP
     * search. Example: a bundle holding only DFS_PERMISSION=false just clears remotePermission. A
     * Long value under DFS_EXIT_KEY blocks this binder thread that many milliseconds; any other
     * value type means no delay.
     */
    public final void handleDfmStatus(Bundle bundle) {
        if (bundle.containsKey("DFS_REMOTE_SUPPORT_KEY")) {
            if (bundle.getBoolean("DFS_REMOTE_SUPPORT_KEY")) {
                Log.i(DFM_CLIENT_TAG, "notify remote support");
                remoteSupportsDfs = true;
            } else {
                Log.i(DFM_CLIENT_TAG, "notify remote not support");
                remoteSupportsDfs = false;
            }
        }
        if (bundle.containsKey("DFS_PERMISSION")) {
            if (bundle.getBoolean("DFS_PERMISSION")) {
                Log.i(DFM_CLIENT_TAG, "notify permission granted!");
                remotePermission = true;
            } else {
                Log.i(DFM_CLIENT_TAG, "notify remote denied!");
                remotePermission = false;
            }
        }
        if (bundle.containsKey("DFS_EXIT_KEY")) {
            Log.i(DFM_CLIENT_TAG, "notify DFS exit!");
            // Raised before handleServiceDisconnected so a binder disconnect arriving meanwhile
            // waits in handleUnexpectedDisconnect instead of rebinding.
            exiting.set(true);
            long delay = 0;
            Object sleep = bundle.get("DFS_EXIT_KEY");
            if (sleep instanceof Long) {
                delay = (Long) sleep;
            }
            if (delay != 0) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    Log.i(DFM_CLIENT_TAG, "sleep error");
                }
            }
            dortaVanSupported = false;
            // Acts only if the connection is marked running; that path posts handleDfsDeath, which
            // lowers exiting again.
            handleServiceDisconnected();
        }
        // This is checked after the exit key, so a bundle carrying both keys leaves
        // dortaVanSupported true.
        if (bundle.containsKey("DFS_REMOTE_SUPPORT_DMP_SEARCH_KEY")) {
            Log.i(DFM_CLIENT_TAG, "notify remote support DMP search");
            dortaVanSupported = true;
        }
    }

    /**
     * Builds one DfsFileEntry for the peer. Type and name come from RemoteDeviceHolder, the remote
     * ID goes in dfsPath, free space in size, total space in modifiedTime, and the parsed media
     * list in children. Example: STORAGE_FREE_SIZE "500" and STORAGE_SIZE "1000" give size 500 and
     * modifiedTime 1000. A missing or non-numeric size makes Long.valueOf throw, which is tracked,
     * and the listener gets nothing.
     */
    public final void handleRemoteMetaData(Bundle metaDataBundle) {
        try {
            DfsFileEntry remoteDeviceEntry = new DfsFileEntry();
            String remoteDeviceId = metaDataBundle.getString("REMOTE_DEVICE_ID");
            Long remoteDeviceExternalStorageFreeSpace = Long.valueOf(metaDataBundle.getString("STORAGE_FREE_SIZE"));
            Long remoteDeviceExternalStorageSpace = Long.valueOf(metaDataBundle.getString("STORAGE_SIZE"));
            Log.i(DFM_CLIENT_TAG, "[Step7]: DFM service remote metadata");
            List remoteFileList = DfsJsonUtil.parseObjectList(metaDataBundle.getString("MEDIA_INFO"));
            ArrayList fileList = new ArrayList();
            if (remoteFileList != null && !remoteFileList.isEmpty()) {
                Iterator iterator = remoteFileList.iterator();
                // The entries go into the children as parsed: Gson's maps, lists and values.
                while (iterator.hasNext()) {
                    fileList.add(iterator.next());
                }
            }
            remoteDeviceEntry.setType(RemoteDeviceHolder.getInstance().deviceType);
            remoteDeviceEntry.setName(RemoteDeviceHolder.getInstance().deviceName);
            remoteDeviceEntry.setDfsPath(remoteDeviceId);
            remoteDeviceEntry.setSize(remoteDeviceExternalStorageFreeSpace);
            remoteDeviceEntry.setModifiedTime(remoteDeviceExternalStorageSpace);
            remoteDeviceEntry.setChildren(fileList);
            Log.i(DFM_CLIENT_TAG,
                    "[Step7]:  RemoteDeviceType: " + remoteDeviceEntry.getType() + " RemoteDeviceName: " + remoteDeviceEntry.getName() + " RemoteDeviceExternalStorageFreeSpace: " + remoteDeviceEntry.getSize() + " RemoteDeviceExternalStorageSpace: " + remoteDeviceEntry.getModifiedTime());
            if (getInstance().getStateListener() != null) {
                getInstance().getStateListener().onRemoteMetaData(remoteDeviceEntry);
            }
        } catch (Exception e) {
            Log.e(DFM_CLIENT_TAG, "handleRemoteMetaData: failed", e);
            DfsTracking.trackSdkException(context, "method_handleRemoteMetaData", e);
        }
    }

    /**
     * Synchronous binder query. Returns null when the service returns no bundle or the bundle has
     * no FILE_INFO key. On any failure, including no connected service, it also tells the listener
     * NOT_SUPPORT_D2D and returns null.
     */
    public List getRemoteFileList(String remotePath) {
        List files = null;
        try {
            BaseBundle bundle = this.dfsService.getRemoteFileListInfo(remotePath);
            if (bundle == null) {
                Log.e(DFM_CLIENT_TAG, "getRemoteFileListInfo: no file returned");
                return null;
            }
            if (bundle.containsKey("FILE_INFO")) {
                files = DfsJsonUtil.parseFileInfoList(bundle.getString("FILE_INFO"));
            }
        } catch (Exception e) {
            Log.e(DFM_CLIENT_TAG, "DFM service run fail", e);
            DfmListener dfmListener = this.stateListener;
            if (dfmListener != null) {
                dfmListener.onFileDisconnect(FileDisconnectReason.NOT_SUPPORT_D2D);
            }
        }
        return files;
    }

    /**
     * Maps each FileInfo to its name. A null or empty result gives null, not an empty array. An
     * element that is not a FileInfo throws ClassCastException, which is tracked and also gives
     * null.
     */
    public String[] listFileNames(String remotePath) {
        try {
            if (this.usePtc) {
                return com.oplus.dfs.service.ptc.DfsManager.getOrCreateInstance().getRemoteFileNames(remotePath);
            } else {
                List files = getRemoteFileList(remotePath);
                if (files != null && !files.isEmpty()) {
                    String[] fileNames = new String[files.size()];
                    for (int i = 0; i < files.size(); i++) {
                        fileNames[i] = ((FileInfo) files.get(i)).getFileName();
                    }
                    return fileNames;
                }
                Log.w(DFM_CLIENT_TAG, "listFileNames: get no files");
                return null;
            }
        } catch (Exception e) {
            Log.e(DFM_CLIENT_TAG, "listFileNames: error ", e);
            DfsTracking.trackSdkException(context, "method_listFileNames", e);
            return null;
        }
    }

    /**
     * True once the peer reported DMP search support, until an exit status, bind reset or unInit
     * clears it.
     */
    public boolean isRemoteReady() {
        if (this.usePtc) {
            return com.oplus.dfs.service.ptc.DfsManager.getOrCreateInstance().isDortaVanSupported();
        }
        return dortaVanSupported;
    }

    /**
     * Forced variant of the P2P start: it sends the same bundle as remoteDfsP2PConnect but with
     * forcedP2PConnect true. It neither checks for a held peer nor falls back to binding, and
     * failures are reported as NOT_SUPPORT_D2D.
     */
    public void runDfsService() {
        if (this.usePtc) {
            com.oplus.dfs.service.ptc.DfsManager.getOrCreateInstance().connectWithForcedP2p();
            return;
        }
        try {
            RemoteDeviceHolder remoteDeviceHolder = RemoteDeviceHolder.getInstance();
            int remoteDeviceType = remoteDeviceHolder.getDeviceType();
            String remoteDeviceName = remoteDeviceHolder.getDeviceName();
            Bundle runDfmBundle = new Bundle();
            runDfmBundle.putInt("deviceType", remoteDeviceType);
            runDfmBundle.putString("deviceName", remoteDeviceName);
            runDfmBundle.putBoolean("forcedP2PConnect", true);
            Log.i(DFM_CLIENT_TAG, "DFS service run with P2P forced");
            reportP2pConnect(remoteDeviceName);
            runDfmService(runDfmBundle);
        } catch (Exception e) {
            Log.e(DFM_CLIENT_TAG, "DFM service run fail");
            if (getInstance().getStateListener() != null) {
                getInstance().getStateListener().onFileDisconnect(FileDisconnectReason.NOT_SUPPORT_D2D);
            }
            DfsTracking.trackSdkException(context, "sdk_connect_p2p_exception", e);
        }
    }

    /**
     * Runs on the main runner after an exit status. After 300 ms, a peer still visible to ONet
     * means only the file service went away, reported as NOT_SUPPORT_D2D; otherwise it reports DFS
     * death. exiting is cleared last, which releases any handleUnexpectedDisconnect waiting on it.
     */
    public final void handleDfsDeath() {
        try {
            Thread.sleep(300L);
        } catch (InterruptedException e) {
            Log.e(DFM_CLIENT_TAG, "handleServiceDisconnected run: ", e);
        }
        boolean remoteDeviceFound = isRemoteDeviceFound();
        if (remoteDeviceFound) {
            Log.e(DFM_CLIENT_TAG, "BT connect, notify file disconnect");
            getInstance().getStateListener().onFileDisconnect(FileDisconnectReason.NOT_SUPPORT_D2D);
        } else {
            Log.e(DFM_CLIENT_TAG, "Dfs Service death");
            getInstance().getStateListener().onDfsDeath();
        }
        exiting.set(false);
    }

    /**
     * A live ONet query rather than the held peer, synchronized on this like the other
     * device-state methods.
     */
    public final boolean isRemoteDeviceFound() {
        boolean found;
        synchronized (this) {
            if (getRemoteDevice() == null) {
                found = false;
            } else {
                found = true;
            }
        }
        return found;
    }

    /**
     * Shared by the ONet and init failure paths; it does exactly what unInit does.
     */
    public final void clearAllState() {
        Log.i(DFM_CLIENT_TAG, "clear all state");
        unInit();
    }

    /**
     * PTC releases the PTC manager only. While other contexts remain registered (non-zero count),
     * it drops per-peer state but keeps the binding, runners and listener. For the last context it
     * shuts down runners, releases ONet, unbinds each recorded connection, clears state and drops
     * the singleton.
     */
    public void unInit() {
        Log.i(DFM_CLIENT_TAG, "[Step]: unInit");
        if (this.usePtc) {
            com.oplus.dfs.service.ptc.DfsManager.getOrCreateInstance().release();
            return;
        }
        if (DfsContextManager.decrementContextCount() != 0) {
            Log.i(DFM_CLIENT_TAG, "unInit: other activiy useing dfs, do not unbind, just return.");
            RemoteDeviceHolder.getInstance().clearRemoteDevice();
            readyCount = 0;
            dortaVanSupported = false;
        } else {
            try {
                // Without a context nothing was set up here, so only the singleton is dropped.
                if (this.context != null) {
                    if (this.mainTaskRunner != null) {
                        this.mainTaskRunner.shutdown();
                        this.mainTaskRunner = null;
                    }
                    if (this.workerTaskRunner != null) {
                        this.workerTaskRunner.shutdown();
                        this.workerTaskRunner = null;
                    }
                    if (ONetSdkFactory.getInstance(this.context) != null) {
                        ONetSdkFactory.getInstance(this.context).release();
                    }
                    if (this.nearbyCallback != null) {
                        this.nearbyCallback = null;
                    }
                    // Every connection whose bind succeeded is unbound, even after an
                    // exit status cleared bindRequested. The connections list is cleared
                    // either way.
                    if (this.bindRequested.get() || !this.connections.isEmpty()) {
                        this.bindRequested.set(false);
                        this.serviceBound.set(false);
                        int times = this.connections.size();
                        Log.i(DFM_CLIENT_TAG, "unInit: unbind dfs times=" + times);
                        for (int i = 0; i < times; i++) {
                            Context context = this.context;
                            ServiceConnection serviceConnection = (ServiceConnection) this.connections.get(i);
                            context.unbindService(serviceConnection);
                        }
                    }
                    this.connections.clear();
                    this.dfsService = null;
                    this.stateListener = null;
                    this.dortaVanSupported = false;
                    this.readyCount = 0;
                    this.initCount.set(0);
                    this.onetBound.set(false);
                    this.exiting.set(false);
                    RemoteDeviceHolder.getInstance().clearRemoteDevice();
                    Log.i(DFM_CLIENT_TAG, "[Step]: unInit end");
                } else {
                    Log.e(DFM_CLIENT_TAG, "context is null");
                }
            } catch (Exception e) {
                Log.e(DFM_CLIENT_TAG, "unInit: failed", e);
                DfsTracking.trackSdkException(this.context, "sdk_uninit_exception", e);
            } finally {
                // Runs even when teardown throws, so the next getInstance starts from a fresh
                // object; references held elsewhere still point at the old one.
                resetInstance();
            }
        }
    }

    public static void resetInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Synchronized and guarded by isDfsRunning, so a repeated exit or disconnect is handled once.
     * The running flag is cleared before death handling is posted.
     */
    public final synchronized void handleServiceDisconnected() {
        if (getInstance().isDfsRunning()) {
            Log.e(DFM_CLIENT_TAG, "Dfs Service Disconnected: handleServiceDisconnected");
            getInstance().markDfsNotRunning();
            RemoteDeviceHolder.getInstance().setRemoteDevice(null);
            this.dfsService = null;
            // Reset under stateLock, the monitor the readiness counters use, so a half-finished
            // count is not carried into the next session.
            synchronized (this.stateLock) {
                this.readyCount = 0;
            }
            if (getInstance().getStateListener() != null && getInstance().getTaskRunner() != null) {
                getInstance().getTaskRunner().execute((Runnable) () -> handleDfsDeath());
            }
        }
    }

    /**
     * Called only from onServiceConnected; this is what isDfsRunning reports.
     */
    public final void markDfsRunning() {
        this.bindRequested.set(true);
    }

    public final void markDfsNotRunning() {
        this.bindRequested.set(false);
    }

    public IDfsService getDfsService() {
        return this.dfsService;
    }

    public void setDfsService(IDfsService dfsService) {
        this.dfsService = dfsService;
    }

    public IDfmServiceRemoteCallback getRemoteCallback() {
        return this.remoteCallback;
    }

    public void setRemoteCallback(IDfmServiceRemoteCallback remoteCallback) {
        this.remoteCallback = remoteCallback;
    }

    public AtomicBoolean getServiceBound() {
        return this.serviceBound;
    }

    public DfmListener getStateListener() {
        return this.stateListener;
    }

    /**
     * Returns the main runner; the worker runner is reached only through its field.
     */
    public TaskExecutor getTaskRunner() {
        return this.mainTaskRunner;
    }

    /**
     * Both post methods go through the main runner, so counter updates run there; without a runner
     * the readiness event is lost.
     */
    public final void postRemoteFileReady() {
        if (getInstance().getTaskRunner() != null) {
            getInstance().getTaskRunner().execute((Runnable) () -> onRemoteFileReady());
        }
    }

    public final void postRemoteFileReadyAlt() {
        if (getInstance().getTaskRunner() != null) {
            getInstance().getTaskRunner().execute((Runnable) () -> onRemoteFileReadyAlt());
        }
    }

    /**
     * Notifies on the second signal and resets to 0. Example: fuse ready gives 1, P2P connected
     * gives 2, the listener is notified and the count returns to 0.
     */
    public final void onRemoteFileReady() {
        synchronized (this.stateLock) {
            this.readyCount++;
            if (readyCount == 2) {
                Log.i(DFM_CLIENT_TAG, "[Step9]: DFM Remote file ready!");
                getInstance().getStateListener().onRemoteFileReady();
                this.readyCount = 0;
            }
        }
    }

    /**
     * Same counting as onRemoteFileReady, fed by the P2P channel event.
     */
    public final void onRemoteFileReadyAlt() {
        synchronized (this.stateLock) {
            this.readyCount++;
            if (readyCount == 2) {
                Log.i(DFM_CLIENT_TAG, "[Step9]: DFM Remote file ready");
                getInstance().getStateListener().onRemoteFileReady();
                this.readyCount = 0;
            }
        }
    }

    /**
     * The non-PTC path maps the path through FileProvider with its fixed authority. FileProvider
     * throws IllegalArgumentException for a path outside its configured roots; that is tracked and
     * null is returned.
     */
    public Uri getAuthorizedUriFromFile(Context context, String filePath) {
        Uri fileUri = null;
        try {
            if (this.usePtc) {
                return com.oplus.dfs.service.ptc.DfsManager.getOrCreateInstance().getAuthorizedUri(context, filePath);
            }
            return FileProvider.getUriForFile(context, "com.oplus.dfs.fileprovider", new File(filePath));
        } catch (Exception e) {
            Log.e(DFM_CLIENT_TAG, "getAuthorizedUriFromFile: error " + e);
            DfsTracking.trackSdkException(this.context, "method_getAuthorizedUriFromFile", e);
            return fileUri;
        }
    }

}
