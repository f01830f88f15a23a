/*
 * Connects an app to a remote file service and turns that service's callbacks and nearby-device
 * changes into DfmListener events, with one shared manager held in sInstance. initPtc creates two
 * task queues, keeps an application context, creates the ConnectionService and registers
 * displayChangeCallback, then posts handleAsyncConnect. That step looks for a same-account
 * connected phone or pad and binds the AIDL service only when that device is new. When the binding
 * connects, DfsServiceConnection stores the binder and calls runDfmService, which hands the
 * service one IDfmServiceRemoteCallback whose events are mostly posted to mainTaskQueue. Flags,
 * the ready counter and serviceConnections are shared by these paths, and release undoes all of it
 * and drops the singleton.
 */
package com.oplus.dfs.service.ptc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.dfs.IDfmServiceRemoteCallback;
import com.oplus.dfs.IDfsService;
import com.oplus.dfs.imp.FileInfo;
import com.oplus.dfs.util.DfsRuntimeException;
import com.oplus.dfs.util.inf.FileDisconnectReason;
import com.oplus.pantaconnect.sdk.DeviceType;
import com.oplus.pantaconnect.sdk.connection.ConnectionType;
import com.oplus.pantaconnect.sdk.connectionservice.connection.AccountState;
import com.oplus.pantaconnect.sdk.connectionservice.connection.ConnectionService;
import com.oplus.pantaconnect.sdk.connectionservice.connection.DeviceState;
import com.oplus.pantaconnect.sdk.connectionservice.connection.DisplayDevice;
import com.oplus.pantaconnect.sdk.connectionservice.connection.DisplayDeviceChangedCallback;
import com.oplus.pantaconnect.sdk.connectionservice.connection.P2pStatus;
import com.oplus.pantaconnect.sdk.ipc.ServiceConnectivity;

import app.dfs.DfsFileEntry;
import app.dfs.TaskExecutor;
import device.LocalDeviceInfo;
import dfs.DfsContextManager;
import dfs.DfsJsonUtil;
import dfs.DfsTracking;
import listener.DfmListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Main manager for the Dfs service. Including initialization, binding, unbinding, and event distribution.
 */
public class DfsManager {
    private static final String TAG = "DfsManager Client";

    /**
     * Volatile so the double-checked locking in getOrCreateInstance publishes a fully built
     * object. resetDfsManager sets it to null, after which getOrCreateInstance builds a fresh
     * manager with no context, queues or listener.
     */
    public static volatile DfsManager sInstance;

    /**
     * Counts handleAsyncConnect calls since the last release. The first call gets a 3000 ms device
     * lookup and later calls get 300 ms; release puts it back to 0.
     */
    public AtomicInteger initInvokeTimes = new AtomicInteger(0);

    // Used to indicate file services have not stopped, but service may exited immediately
    public AtomicBoolean exitPending = new AtomicBoolean(false);

    /**
     * Set only while null in initPtc, so the first caller's application context is the one kept
     * until release drops the manager.
     */
    public Context context = null;

    /**
     * Set true in onServiceConnected and false in resetBindState and release.
     * remotePtcDeviceChanged rebinds unless this and dfsServiceRunning are both true.
     */
    public AtomicBoolean serviceBound = new AtomicBoolean(false);

    /**
     * True from onServiceConnected until handleServiceDisconnected, resetBindState or release
     * clears it. handleServiceDisconnected acts only while it is true, so a second disconnect
     * notice after the first is ignored.
     */
    public AtomicBoolean dfsServiceRunning = new AtomicBoolean(false);

    /**
     * Receiver of every event this manager raises; initPtc sets it only when it is null and
     * release sets it back to null.
     */
    public DfmListener eventListener;

    /**
     * Binder proxy stored by onServiceConnected; set to null on disconnect, reset and release.
     */
    public IDfsService dfsService;

    /**
     * Built by the first runDfmService call on this manager and handed again to every later runDfm
     * call, so the service sees the same callback object across restarts of the session.
     */
    public IDfmServiceRemoteCallback remoteCallback;

    /**
     * Guards metaDataReadyCount, which is changed from main-queue tasks and from
     * handleServiceDisconnected.
     */
    public Object lock = new Object();

    /**
     * Counts ready signals: P2P channel connected and fuse metadata ready each add one. At 2
     * onRemoteFileReady fires and the count returns to 0, e.g. channel event gives 1, metadata
     * event gives 2, then listener is called and count is 0. Disconnect and release also zero it.
     */
    public int metaDataReadyCount = 0;

    /**
     * Created by initTaskQueues and set to null by release; every helper that posts here checks
     * for null first and then does nothing, so events that arrive after release are dropped.
     */
    public TaskExecutor mainTaskQueue;

    /**
     * Queue for connect attempts, device-change handling and delayed rebinds, kept apart from the
     * callback work on mainTaskQueue.
     */
    public TaskExecutor delayedTaskQueue;

    /**
     * Set by onRemoteSupport, onRemoteNotSupport and the DFS_REMOTE_SUPPORT_KEY status. Together
     * with permissionGranted it decides whether an unexpected service death triggers a rebind.
     */
    public boolean remoteSupported = false;

    /**
     * True once a status bundle carries DFS_REMOTE_SUPPORT_DMP_SEARCH_KEY; cleared on the exit
     * key, in resetBindState and in release.
     */
    public boolean dortaVanSupported = false;

    /**
     * Set true when a status bundle carries DFS_SUPPORT_D2D_KEY; with remoteD2dSupported it
     * chooses which disconnect reason reaches the listener.
     */
    public boolean localD2dSupported = false;

    /**
     * Set true when a status bundle carries DFS_REMOTE_SUPPORT_D2D_KEY; read next to
     * localD2dSupported in every reason decision.
     */
    public boolean remoteD2dSupported = false;

    /**
     * Set when the device link stays up but the file link is lost; cleared when the two ready
     * signals complete. While set, losing SPP in onChanged reports onDfsDeath.
     */
    public boolean fileDisconnecting = false;

    /**
     * Last same-account connected phone or pad found by queryConnectedDevice, or null;
     * getP2pDisconnectReason queries P2P status for it.
     */
    public DisplayDevice connectedDevice = null;

    /**
     * Created in initPtc and set to null by release or a failed listener registration; while null,
     * device lookups return false and clear LocalDeviceInfo.
     */
    public ConnectionService connectionService = null;

    public boolean ptcEnabled = true;

    /**
     * Old device of the last onChanged event, kept with currentDisplay to spot an event delivered
     * twice.
     */
    public DisplayDevice previousDisplay = null;

    /**
     * Set when remoteDfsP2pConnect had no known local device and bound first. The next remote
     * metadata event retries the P2P connect and clears it.
     */
    public boolean remoteP2pPending = false;

    /**
     * Holds each DfsServiceConnection whose bindService returned true; release unbinds each and
     * onServiceDisconnected removes its own.
     */
    public List serviceConnections = new ArrayList();

    /**
     * Last permission value from a DFS_PERMISSION status; needed with remoteSupported for the
     * rebind after an unexpected disconnect.
     */
    public boolean permissionGranted = false;

    /**
     * New device of the last onChanged event; stored even for events that are ignored.
     */
    public DisplayDevice currentDisplay = null;

    /**
     * Set only after registerDisplayDeviceStateListener returns without throwing; initPtc stops
     * and drops connectionService while it is false.
     */
    public boolean ptcListenerRegistered = false;

    /**
     * Sorts display-device change events into four cases: repeats and no-change events are
     * dropped, an SPP-only to SPP plus P2P upgrade is dropped, a same-account reconnect of the
     * same device starts a rebind check, and an SPP loss reports death if the file link was
     * already down.
     */
    public DisplayDeviceChangedCallback displayChangeCallback = new DisplayDeviceChangedCallback() {
        @Override
        public void onChanged(DisplayDevice oldDisplayDev, DisplayDevice newDisplayDev) {
            // Any exception from handling an event is logged and tracked here, so nothing is
            // thrown back into the connection service's callback thread.
            try {
                Log.i(TAG, "onChanged: oldDisplay=" + oldDisplayDev);
                Log.i(TAG, "onChanged: newDisplay=" + newDisplayDev);
                boolean repeatedEvent = false;
                boolean ignoreEvent = false;
                if (oldDisplayDev != null) {
                    // A repeat is the exact old and new pair that the previous event delivered.
                    if (oldDisplayDev.equals(getPreviousDisplay(DfsManager.this)) && newDisplayDev.equals(getCurrentDisplay(DfsManager.this))) {
                        Log.i(TAG, "onChanged: the event is repeated..");
                        repeatedEvent = true;
                    }

                    // No change between old and new means there is nothing to react to.
                    if (oldDisplayDev.equals(newDisplayDev)) {
                        Log.i(TAG, "onChanged: oldDisplayDev equals newDisplayDev, ignore.");
                        ignoreEvent = true;
                    }
                } else {
                    // Without an old device there is nothing to compare against, so the event only
                    // updates the stored pair.
                    Log.i(TAG, "onChanged: no oldDisplayDev");
                    ignoreEvent = true;
                }

                // The pair is stored before the early return, so ignored and repeated events still
                // become the reference for the next repeat check.
                setPreviousDisplay(DfsManager.this, oldDisplayDev);
                setCurrentDisplay(DfsManager.this, newDisplayDev);
                if (repeatedEvent || ignoreEvent) {
                    return;
                }

                // Only phone and pad devices matter; other device types fall through without any
                // action.
                if ((newDisplayDev.getDeviceType() == DeviceType.PHONE || newDisplayDev.getDeviceType() == DeviceType.PAD)) {
                    // Received an notification for switching from SPP to SPP+P2P within the same account
                    if (newDisplayDev.getAccountState() == AccountState.SAME_ACCOUNT && newDisplayDev.getDeviceState() == DeviceState.CONNECTED) {
                        // Example: old types [SPP_INSECURE], new types [SPP_INSECURE, P2P] is the
                        // same device gaining P2P, which other callbacks already cover, so the
                        // event ends here.
                        if (matchesOnlyConnectionType(oldDisplayDev.getConnectedTypes(), ConnectionType.SPP_INSECURE) && matchesExactlyPair(newDisplayDev.getConnectedTypes(), ConnectionType.SPP_INSECURE, ConnectionType.P2P)) {
                            return;
                        }
                    }

                    // Received an notification for new device connection within the same account
                    if (newDisplayDev.getAccountState() == AccountState.SAME_ACCOUNT && newDisplayDev.getDeviceState() == DeviceState.CONNECTED && newDisplayDev.getConnectedTypes().size() >= oldDisplayDev.getConnectedTypes().size() && newDisplayDev.getConnectedTypes().contains(ConnectionType.SPP_INSECURE)) {
                        // Reached when the new state is same-account, connected, has SPP and has
                        // no fewer link types than before; only the same device type and protocol
                        // id count, so a different device in the pair is not acted on.
                        if (newDisplayDev.getDeviceType().ordinal() == oldDisplayDev.getDeviceType().ordinal() && newDisplayDev.getProtocolDeviceId().equals(oldDisplayDev.getProtocolDeviceId())) {
                            Log.i(TAG, "Find new Display device");
                            notifyRemotePtcDeviceChanged(DfsManager.this);
                        }
                    } else {
                        // Received an notification for SPP disconnect
                        Log.i(TAG, "Not same account and connected");
                        // This branch also catches same-account events whose link count shrank. It
                        // acts only when SPP was present and connected before and is gone now.
                        if (oldDisplayDev.getDeviceState() == DeviceState.CONNECTED && oldDisplayDev.getConnectedTypes().contains(ConnectionType.SPP_INSECURE) && !newDisplayDev.getConnectedTypes().contains(ConnectionType.SPP_INSECURE)) {
                            Log.i(TAG, "BT disconnect");
                            // Death is reported only when the file link had already dropped; an
                            // SPP loss while files were working produces no event here.
                            if (isFileDisconnecting(DfsManager.this)) {
                                Log.i(TAG, "Notify enter exit!");
                                DfsManager.getOrCreateInstance().getEventListener().onDfsDeath();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "onChanged: error ", e);
                DfsTracking.trackSdkException(DfsManager.this.context, "method_onChange", e);
            }
        }
    };

    public DfsManager() {
        Log.i(TAG, "DfsManager: dfsManager is created.");

    }

    /**
     * Returns null before the first getOrCreateInstance or after resetDfsManager, without creating
     * anything; onServiceDisconnected relies on that to tell whether a manager still exists.
     */
    public static DfsManager getInstance() {
        return sInstance;
    }

    public static boolean matchesOnlyConnectionType(List<ConnectionType> connectedTypes, ConnectionType connectionType) {
        return isOnlyConnectionType(connectedTypes, connectionType);
    }

    public static boolean matchesExactlyPair(List<ConnectionType> connectedTypes, ConnectionType first, ConnectionType second) {
        return isExactlyPair(connectedTypes, first, second);
    }

    /**
     * True only for a one-element list holding that type: [SPP_INSECURE] gives true,
     * [SPP_INSECURE, P2P] or an empty list gives false.
     */
    public static boolean isOnlyConnectionType(List<ConnectionType> connectedTypes, ConnectionType connectionType) {
        return connectedTypes.size() == 1 && connectedTypes.contains(connectionType);
    }

    /**
     * Requires size exactly 2 and both types present: [SPP_INSECURE, P2P] gives true, [P2P, P2P]
     * gives false, and three entries give false.
     */
    public static boolean isExactlyPair(List<ConnectionType> connectedTypes, ConnectionType first, ConnectionType second) {
        return connectedTypes.size() == 2 && connectedTypes.contains(first) && connectedTypes.contains(second);
    }

    /**
     * Double-checked locking: the unsynchronized read keeps the common path cheap and the second
     * check under the class lock stops two threads each creating a manager.
     */
    public static DfsManager getOrCreateInstance() {
        if (sInstance == null) {
            synchronized (DfsManager.class) {
                if (sInstance == null) {
                    sInstance = new DfsManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns null when the device or service is missing, the protocol id is null or empty, the
     * lookup times out, or it throws; callers treat null as an unknown status.
     */
    public static P2pStatus queryP2pStatus(DisplayDevice displayDevice, ConnectionService connectionService) {
        P2pStatus p2pStatus = null;
        if (displayDevice == null || connectionService == null) {
            Log.e(TAG, "getWLANSwitchStatus: device or connectionService is null");
            return null;
        } else {
            try {
                String deviceId = displayDevice.getProtocolDeviceId();
                if (deviceId != null && !deviceId.isEmpty()) {
                    // Blocks the calling thread for at most 300 ms; a timeout arrives as an
                    // exception and is tracked like other failures.
                    p2pStatus = connectionService.getP2pStatus(deviceId).get(300, TimeUnit.MILLISECONDS);
                    Log.i(TAG, "getWLANSwitchStatus p2pStatus: " + p2pStatus);
                    return p2pStatus;
                }
            } catch (Exception e) {
                Log.e(TAG, "getWLANSwitchStatus: error", e);
                DfsTracking.trackSdkException(DfsManager.getOrCreateInstance().context, "method_getWLANSwitchStatus", e);
            }

            return null;
        }
    }

    public static void startDfmService(DfsManager manager, Bundle bundle) throws RemoteException {
        manager.runDfmService(bundle);
    }

    /**
     * Synchronized so two threads starting the session at once cannot each build and store a
     * separate callback. The bundle is passed to runDfm as given.
     */
    public final synchronized void runDfmService(Bundle bundle) throws RemoteException {
        Log.i(TAG, "[Step]: DFM service start run");
        IDfmServiceRemoteCallback remoteCallback;
        if (DfsManager.getOrCreateInstance().getRemoteCallback() == null) {
            // Callback methods run on binder threads. Most post their work to mainTaskQueue and
            // are dropped when the queue is null after release.
            remoteCallback = new IDfmServiceRemoteCallback.Stub() {
                @Override
                public void onRemoteFileChanged() {
                    if (DfsManager.getOrCreateInstance().getMainTaskQueue() != null) {
                        Log.i(TAG, "DFM Remote File change!");
                        DfsManager.getOrCreateInstance().getMainTaskQueue().execute(
                                () -> onRemoteFileChangedTask());
                    }
                }

                @Override
                public void onRemoteSupport() {
                    // The flag is set right away, even when the queue is gone and the listener
                    // event cannot be posted.
                    enableRemoteSupport(DfsManager.getOrCreateInstance());
                    if (DfsManager.getOrCreateInstance().getMainTaskQueue() != null) {
                        Log.i(TAG, "[Step5]: DFM service remote support");
                        DfsManager.getOrCreateInstance().getMainTaskQueue().execute(
                                () -> onRemoteSupportedTask());
                    }
                }

                private static void onRemoteFileChangedTask() {
                    DfsManager.getOrCreateInstance().getEventListener().onRemoteFileChanged();
                }

                @Override
                public void onRemoteNotSupport() {
                    // Only clears the flag; the listener is not told.
                    disableRemoteSupport(DfsManager.getOrCreateInstance());
                }

                private static void onRemoteSupportedTask() {
                    if (DfsManager.getOrCreateInstance().getEventListener() != null) {
                        DfsManager.getOrCreateInstance().getEventListener().onRemoteSupported();
                    }
                }

                @Override
                public void onRemoteP2pChannelConnected() {
                    Log.i(TAG, "[Step8]: DFM Remote P2P Channel connect");
                    // One of the two signals that checkRemoteFileReady and checkRemoteChannelReady
                    // count toward readiness.
                    notifyRemoteChannelReady(DfsManager.this);
                }

                @Override
                public void onRemoteDeviceDisconnected() {
                    if (DfsManager.getOrCreateInstance().getMainTaskQueue() != null) {
                        Log.e(TAG, "DfmRemoteDeviceDisconnected");
                        DfsManager.getOrCreateInstance().getMainTaskQueue().execute(
                                () -> onRemoteDisconnectedTask());
                    }
                }

                private static void onRemoteDisconnectedTask() {
                    DfsManager.getOrCreateInstance().getEventListener().onRemoteDeviceDisconnected();
                }

                @Override
                public void onRemoteMetadata(Bundle bundle) {
                    if (DfsManager.getOrCreateInstance().getMainTaskQueue() != null) {
                        DfsManager.getOrCreateInstance().getMainTaskQueue().execute(
                                () -> handleRemoteP2pConnect(bundle));
                    }
                }

                private void handleRemoteP2pConnect(Bundle bundle) {
                    // Metadata is forwarded first, so the listener has the remote device entry
                    // before a deferred P2P connect is retried.
                    passRemoteMetadata(DfsManager.this, bundle);
                    // True only after remoteDfsP2pConnect had to bind before it could connect; the
                    // retry runs once and the flag is cleared.
                    if (isRemoteP2pPending(DfsManager.this)) {
                        Log.i(TAG, "remote DFS P2P connect");
                        remoteDfsP2pConnect();
                        setRemoteP2pPending(DfsManager.this, false);
                    }
                }

                @Override
                public void onRemoteBtConnected() {
                    Log.i(TAG, "[Step6]: DFM service remote BT connect");
                }

                @Override
                public void onDfmStatus(Bundle bundle) {
                    try {
                        // Runs directly on the binder thread, so an exit delay carried in the
                        // bundle sleeps on that thread.
                        passRemoteDfmStatus(DfsManager.getOrCreateInstance(), bundle);
                    } catch (Exception e) {
                        Log.e(TAG, "onDfmStatus: error", e);
                        DfsTracking.trackSdkException(DfsManager.this.context, "method_onDfmStatus", e);
                    }
                }

                @Override
                public void onRemoteFuseMetadataReady() {
                    Log.i(TAG, "[Step8]: DFM Remote Fuse metadata ready!");
                    // The other signal counted toward readiness alongside the channel-connected
                    // event.
                    notifyRemoteFileReady(DfsManager.this);
                }

                @Override
                public void onP2pConflict(int state) {
                    Log.e(TAG, "P2P conflict type: " + state);
                    if (DfsManager.getOrCreateInstance().getMainTaskQueue() != null) {
                        DfsManager.getOrCreateInstance().getMainTaskQueue().execute(
                                () -> onP2pConflictTask(state));
                    }
                }

                private static void onP2pConflictTask(int state) {
                    // A state of -1 is reported as onP2PUsed; any other value goes to
                    // onP2PConnectionConflict unchanged.
                    if (state == -1) {
                        Log.e(TAG, "P2P used");
                        DfsManager.getOrCreateInstance().getEventListener().onP2PUsed();
                    } else {
                        Log.e(TAG, "P2P conflict");
                        DfsManager.getOrCreateInstance().getEventListener().onP2PConnectionConflict(state);
                    }
                }
            };
            // Stored so later runs reuse this object instead of building another.
            DfsManager.getOrCreateInstance().setRemoteCallback(remoteCallback);
        } else {
            remoteCallback = DfsManager.getOrCreateInstance().getRemoteCallback();
        }

        // Throws NullPointerException if no service is bound, which the callers catch and report.
        DfsManager.getOrCreateInstance().getDfsService().runDfm(bundle, remoteCallback);
    }

    public static void notifyRemotePtcDeviceChanged(DfsManager manager) {
        manager.remotePtcDeviceChanged();
    }

    public static boolean queryConnectedPtc(DfsManager manager, int timeoutMs) {
        return manager.queryConnectedDevice(timeoutMs);
    }

    public final void setRemoteSupport() {
        this.remoteSupported = true;
    }

    public final void clearRemoteSupport() {
        this.remoteSupported = false;
    }

    public void setRemoteCallback(IDfmServiceRemoteCallback callback) {
        this.remoteCallback = callback;
    }

    public static void markServiceRunning(DfsManager instance) {
        instance.setServiceRunning();
    }

    public void setDfsService(IDfsService dfsService) {
        this.dfsService = dfsService;
    }

    public final void setServiceStopped() {
        this.dfsServiceRunning.set(false);
    }

    public final void setServiceRunning() {
        this.dfsServiceRunning.set(true);
    }

    /**
     * Replaces both queues; initPtc calls it only when mainTaskQueue is null, so an existing pair
     * is kept across repeated init calls.
     */
    public final void initTaskQueues() {
        this.mainTaskQueue = new TaskExecutor(6);
        this.delayedTaskQueue = new TaskExecutor(1);
    }

    /**
     * Tracks a P2P connect with the local type, tablet or phone, and the remote name, writing the
     * text "null" when no name is known.
     */
    public final void reportDeviceType(String deviceName) {
        String deviceType = isLocalDeviceTablet() ? "tablet" : "phone";
        String deviceName1 = deviceName == null ? "null" : deviceName;
        DfsTracking.trackConnectP2P(this.context, deviceType, deviceName1);
    }

    public static void enableRemoteSupport(DfsManager manager) {
        manager.setRemoteSupport();
    }

    public static void disableRemoteSupport(DfsManager manager) {
        manager.clearRemoteSupport();
    }

    // Get file directory list from remote device.
    public List getRemoteFileList(String deviceType) {
        // Any exception, including one from a null dfsService, is reported to the listener as
        // NOT_SUPPORT_D2D and the method returns null.
        try {
            // Invoke remote method defined by AIDL.
            Bundle resultBundle = this.dfsService.getRemoteFileListInfo(deviceType);
            if (resultBundle == null) {
                Log.e(TAG, "getRemoteFileListInfo: no file returned.");
                return null;
            } else if (resultBundle.containsKey("FILE_INFO")) {
                // Returns the parsed list only when the bundle has FILE_INFO; a bundle without it
                // falls through to null.
                return DfsJsonUtil.parseFileInfoList(resultBundle.getString("FILE_INFO"));
            }
        } catch (Exception e) {
            Log.e(TAG, "DFM service run fail", e);
            if (this.eventListener != null) {
                this.eventListener.onFileDisconnect(FileDisconnectReason.NOT_SUPPORT_D2D);
            }
        }
        return null;
    }

    // Get file names list from remote device.
    public String[] getRemoteFileNames(String filePath) {
        String[] fileNames = null;
        // The argument is passed to getRemoteFileList as its deviceType argument.
        List fileList = getRemoteFileList(filePath);
        // Convert to file name array.
        if (fileList != null && !fileList.isEmpty()) {
            fileNames = new String[fileList.size()];
            for (int i = 0; i < fileList.size(); i++) {
                fileNames[i] = ((FileInfo) fileList.get(i)).getFileName();
            }
            return fileNames;
        } else {
            return null;
        }
    }

    // Run the DFM service with a forced P2P connection.
    public void connectWithForcedP2p() {
        // Builds the same start bundle as a normal run but with forcedP2PConnect true; any
        // failure, including a null service, is tracked and reported as NOT_SUPPORT_D2D.
        try {
            Bundle bundle = new Bundle();
            LocalDeviceInfo localDevice = LocalDeviceInfo.getInstance();
            int deviceType = localDevice.getDeviceType();
            String deviceName = localDevice.getDeviceName();
            bundle.putInt("deviceType", deviceType);
            bundle.putString("deviceName", deviceName);
            bundle.putBoolean("forcedP2PConnect", true);
            Log.i(TAG, "DFS service run with P2P forced");
            reportDeviceType(deviceName);
            runDfmService(bundle);
        } catch (Exception e) {
            Log.e(TAG, "DFM service run fail");
            DfsTracking.trackSdkException(this.context, "sdk_connect_p2p_exception", e);
            if (DfsManager.getOrCreateInstance().getEventListener() != null) {
                DfsManager.getOrCreateInstance().getEventListener().onFileDisconnect(FileDisconnectReason.NOT_SUPPORT_D2D);
            }
        }
    }

    // Get authorized content uri of the filePath
    public Uri getAuthorizedUri(Context context, String filePath) {
        // FileProvider maps the path under this authority, which must match a provider declared in
        // the manifest; a file outside the provider's configured paths makes getUriForFile throw
        // IllegalArgumentException.
        Uri fileUri = FileProvider.getUriForFile(context, "com.oplus.dfs.fileprovider", new File(filePath));
        Log.i(TAG, "getAuthorizedUriFromFile: fileUri=" + fileUri);
        return fileUri;
    }

    public IDfmServiceRemoteCallback getRemoteCallback() {
        return this.remoteCallback;
    }

    public DfmListener getEventListener() {
        return this.eventListener;
    }

    // Get flag to indicate that if dfs plugin service was bound
    public AtomicBoolean getBindFlag() {
        // Returns the live AtomicBoolean, not a copy, so callers such as onServiceConnected set
        // the flag through it.
        return this.serviceBound;
    }

    public IDfsService getDfsService() {
        return this.dfsService;
    }

    public final boolean isServiceRunningFlag() {
        return this.dfsServiceRunning.get();
    }

    public static boolean isDfsServiceRunning(DfsManager manager) {
        return manager.isServiceRunningFlag();
    }

    public static void passRemoteMetadata(DfsManager manager, Bundle bundle) {
        manager.handleRemoteMetadata(bundle);
    }

    public static void passRemoteDfmStatus(DfsManager manager, Bundle bundle) {
        manager.handleRemoteDfmStatus(bundle);
    }

    /**
     * Only drops the static reference. Code that still holds the old object keeps working on it,
     * while getOrCreateInstance starts a new one.
     */
    public static void resetDfsManager() {
        if (sInstance != null) {
            Log.i(TAG, "resetDfsManager: set sDfsManagerInstance null.");
            sInstance = null;
        }

    }

    /**
     * Picks a reason from the P2P status and the two D2D flags. Null status gives
     * FILE_DISCONNECT_OTHER_REASON, IDLE gives NONE, neither side supporting D2D gives
     * NOT_SUPPORT_D2D. When exactly one side supports it, WLAN state decides which side is named.
     * When both sides support it the answer is NONE.
     */
    public final FileDisconnectReason getP2pDisconnectReason() {
        P2pStatus p2pStatus = queryP2pStatus(this.connectedDevice, this.connectionService);
        if (p2pStatus == null) {
            Log.e(TAG, "getP2pStatus is null");
            return FileDisconnectReason.FILE_DISCONNECT_OTHER_REASON;
        } else if (p2pStatus == P2pStatus.IDLE) {
            Log.i(TAG, "local and remote device wlan connect");
            return FileDisconnectReason.NONE;
        } else {
            boolean localSupported = this.localD2dSupported;
            if (!localSupported && !this.remoteD2dSupported && p2pStatus != P2pStatus.IDLE) {
                Log.i(TAG, "not support D2D");
                return FileDisconnectReason.NOT_SUPPORT_D2D;
            } else {
                // True when exactly one of the two sides supports D2D.
                if (!localSupported && this.remoteD2dSupported || localSupported && !this.remoteD2dSupported) {
                    boolean problem = true;
                    boolean localWlanDisabled;
                    // WLAN_UNAVAILABLE marks the local WLAN as off; REMOTE_WLAN_UNAVAILABLE marks
                    // the remote one.
                    if (p2pStatus == P2pStatus.WLAN_UNAVAILABLE) {
                        localWlanDisabled = true;
                    } else {
                        localWlanDisabled = false;
                    }
                    if (localWlanDisabled) {
                        // A second status query, which can add up to another 300 ms; if it now
                        // reports remote WLAN off, problem is cleared.
                        if (P2pStatus.REMOTE_WLAN_UNAVAILABLE == queryP2pStatus(this.connectedDevice, this.connectionService)) {
                            problem = false;
                            Log.e(TAG, "remote device wlan is closed");
                        }
                    } else if (p2pStatus == P2pStatus.REMOTE_WLAN_UNAVAILABLE) {
                        Log.e(TAG, "remote device wlan is closed!");
                        problem = false;
                    }

                    if (!this.localD2dSupported && localWlanDisabled) {
                        // Here the local side lacks D2D and its WLAN is off, so the local type is
                        // named: code 10 is a tablet, so PAD_NOT_SUPPORT_D2D, otherwise
                        // PHONE_NOT_SUPPORT_D2D.
                        if (getDeviceTypeCode() == 10) {
                            Log.e(TAG, "Pad not support D2D");
                            return FileDisconnectReason.PAD_NOT_SUPPORT_D2D;
                        } else {
                            Log.e(TAG, "Phone not support D2D");
                            return FileDisconnectReason.PHONE_NOT_SUPPORT_D2D;
                        }
                    }

                    if (!this.remoteD2dSupported && !problem) {
                        // Here the remote side is named, so the type is the opposite of the local
                        // one. Example: local phone supports D2D, remote does not, status
                        // REMOTE_WLAN_UNAVAILABLE gives problem false and code 8, so
                        // PAD_NOT_SUPPORT_D2D.
                        if (getDeviceTypeCode() == 10) {
                            Log.e(TAG, "Phone not support D2D!");
                            return FileDisconnectReason.PHONE_NOT_SUPPORT_D2D;
                        } else {
                            Log.e(TAG, "Pad not support D2D!");
                            return FileDisconnectReason.PAD_NOT_SUPPORT_D2D;
                        }
                    }
                }

                // Also reached when one side supports D2D but the status matched neither WLAN
                // case.
                return FileDisconnectReason.NONE;
            }
        }
    }

    public static boolean isPermissionGranted(DfsManager dfsManager) {
        return dfsManager.permissionGranted;
    }

    public static boolean isRemoteSupported(DfsManager manager) {
        return manager.remoteSupported;
    }

    /**
     * Any exception from the feature check is tracked and the device is treated as a phone. The
     * check runs again on every call.
     */
    public static boolean isLocalDeviceTablet() {
        try {
            if (OplusFeatureConfigManager.getInstance().hasFeature("oplus.hardware.type.tablet")) {
                Log.i(TAG, "isTablet: localDevice is pad.");
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "fail to hasFeature" + e.getMessage());
            DfsTracking.trackSdkException(DfsManager.getOrCreateInstance().context, "sdk_get_device_type_exception", e);
        }
        Log.i(TAG, "isTablet: localDevice is phone.");
        return false;
    }

    /**
     * 10 for a tablet and 8 otherwise; handleRemoteMetadata writes the same 10 and 8 for PAD and
     * PHONE.
     */
    public final int getDeviceTypeCode() {
        return isLocalDeviceTablet() ? 10 : 8;
    }

    public static Context getContext(DfsManager manager) {
        return manager.context;
    }

    public static boolean isFileDisconnecting(DfsManager manager) {
        return manager.fileDisconnecting;
    }

    public static DisplayDevice getPreviousDisplay(DfsManager manager) {
        return manager.previousDisplay;
    }

    public static boolean isRemoteP2pPending(DfsManager manager) {
        return manager.remoteP2pPending;
    }

    public static List getServiceConnections(DfsManager manager) {
        return manager.serviceConnections;
    }

    public static AtomicBoolean getExitPending(DfsManager manager) {
        return manager.exitPending;
    }

    public static void rebindDfsService(DfsManager manager) {
        manager.bindDfsService();
    }

    public static void resetDfsBinding(DfsManager manager) {
        manager.resetBindState();
    }

    public static DisplayDevice getCurrentDisplay(DfsManager manager) {
        return manager.currentDisplay;
    }

    public static void setCurrentDisplay(DfsManager manager, DisplayDevice displayDevice) {
        manager.currentDisplay = displayDevice;
    }

    public static void setPreviousDisplay(DfsManager manager, DisplayDevice displayDevice) {
        manager.previousDisplay = displayDevice;
    }

    public static void setRemoteP2pPending(DfsManager manager, boolean pending) {
        manager.remoteP2pPending = pending;
    }

    public static void notifyRemoteChannelReady(DfsManager manager) {
        manager.postRemoteChannelCheck();
    }

    public static void notifyRemoteFileReady(DfsManager manager) {
        manager.postRemoteFileReadyCheck();
    }

    /**
     * Posted so the counter update runs on the main queue; nothing happens when the queue has been
     * released.
     */
    public final void postRemoteChannelCheck() {
        if (DfsManager.getOrCreateInstance().getMainTaskQueue() != null) {
            DfsManager.getOrCreateInstance().getMainTaskQueue().execute(() -> checkRemoteChannelReady());
        }
    }

    public final void postRemoteFileReadyCheck() {
        if (DfsManager.getOrCreateInstance().getMainTaskQueue() != null) {
            DfsManager.getOrCreateInstance().getMainTaskQueue().execute(() -> checkRemoteFileReady());
        }
    }

    /**
     * Shares one counter with checkRemoteChannelReady, so arrival order does not matter. The
     * counter does not tell the two kinds apart, so two signals of either kind also reach 2.
     */
    public final void checkRemoteFileReady() {
        synchronized (this.lock) {
            metaDataReadyCount++;
            if (metaDataReadyCount == 2) {
                Log.i(TAG, "[Step9]: DFM Remote file ready!");
                DfsManager.getOrCreateInstance().getEventListener().onRemoteFileReady();
                metaDataReadyCount = 0;
                // A completed ready pair also ends any earlier file-disconnect state.
                fileDisconnecting = false;
            }
        }
    }

    /**
     * Same logic as checkRemoteFileReady, reached from the P2P channel event.
     */
    public final void checkRemoteChannelReady() {
        synchronized (this.lock) {
            metaDataReadyCount++;
            if (metaDataReadyCount == 2) {
                Log.i(TAG, "[Step9]: DFM Remote file ready");
                DfsManager.getOrCreateInstance().getEventListener().onRemoteFileReady();
                metaDataReadyCount = 0;
                fileDisconnecting = false;
            }
        }
    }

    public TaskExecutor getMainTaskQueue() {
        return this.mainTaskQueue;
    }

    /**
     * Handle the exit event of dfs file plugin.
     */
    public final void handleDisconnectAsync() {
        try {
            try {
                // Waits 300 ms before checking the device link, so a link that is dropping
                // together with the service can show as gone.
                Thread.sleep(300L);
            } catch (InterruptedException e) {
                Log.e(TAG, "handleServiceDisconnected run: ", e);
            }
            // disconnect is true when a same-account phone or pad is still connected. That case is
            // treated as a lost file link, and no device at all is treated as service death.
            boolean disconnect = this.checkBtConnected();
            FileDisconnectReason reason;
            if (disconnect) {
                this.fileDisconnecting = true;
                reason = getP2pDisconnectReason();
                Log.e(TAG, "BT connect, notify file disconnect, reason: " + reason);
                // A specific reason with at least one side supporting D2D is reported as is. The
                // exception is NONE with the remote side unsupported, which becomes a
                // not-supported reason naming the remote type. Everything else becomes
                // NOT_SUPPORT_D2D.
                if (reason != null && reason != FileDisconnectReason.FILE_DISCONNECT_OTHER_REASON && reason != FileDisconnectReason.NOT_SUPPORT_D2D && (this.localD2dSupported || this.remoteD2dSupported)) {
                    if (reason == FileDisconnectReason.NONE && !this.remoteD2dSupported) {
                        notifyD2dNotSupported();
                    } else {
                        DfsManager.getOrCreateInstance().getEventListener().onFileDisconnect(reason);
                    }
                } else {
                    DfsManager.getOrCreateInstance().getEventListener().onFileDisconnect(FileDisconnectReason.NOT_SUPPORT_D2D);
                }
            } else {
                Log.e(TAG, "Dfs Service death");
                DfsManager.getOrCreateInstance().getEventListener().onDfsDeath();
            }
        } catch (Exception e) {
            Log.e(TAG, "handleServiceDisconnected: error ", e);
            DfsTracking.trackSdkException(this.context, "method_handleServiceDisconnected", e);
        } finally {
            // Cleared even on failure, which releases the wait loop in
            // handleServiceDisconnectedAsync.
            this.exitPending.set(false);
        }

    }

    /**
     * Names the remote side: a local tablet, code 10, reports the phone as lacking D2D, otherwise
     * the pad.
     */
    public final void notifyD2dNotSupported() {
        if (getDeviceTypeCode() == 10) {
            Log.e(TAG, "Phone not support D2D!!!");
            DfsManager.getOrCreateInstance().getEventListener().onFileDisconnect(FileDisconnectReason.PHONE_NOT_SUPPORT_D2D);
        } else {
            Log.e(TAG, "Pad not support D2D!!!");
            DfsManager.getOrCreateInstance().getEventListener().onFileDisconnect(FileDisconnectReason.PAD_NOT_SUPPORT_D2D);
        }

    }

    public final void notifyFileDisconnect(FileDisconnectReason reason) {
        Log.i(TAG, "notify file disconnect reason: " + reason);
        // When neither side supports D2D the given reason is replaced by NOT_SUPPORT_D2D.
        if (!this.localD2dSupported && !this.remoteD2dSupported) {
            DfsManager.getOrCreateInstance().getEventListener().onFileDisconnect(FileDisconnectReason.NOT_SUPPORT_D2D);
        } else {
            DfsManager.getOrCreateInstance().getEventListener().onFileDisconnect(reason);
        }
    }

    /**
     * Uses the same phone or pad, same-account, connected filter as queryConnectedDevice, but
     * changes neither connectedDevice nor LocalDeviceInfo. A missing service, a timeout past 300
     * ms or an error gives false.
     */
    public final boolean checkBtConnected() {
        synchronized (this) {
            if (DfsManager.getOrCreateInstance().connectionService == null) {
                Log.e(TAG, "checkIfBTConnect: mConnectionService is null");
                return false;
            } else {
                try {
                    CompletableFuture<List<DisplayDevice>> devicesFuture = DfsManager.getOrCreateInstance().connectionService.getDisplayDeviceList();
                    Log.i(TAG, "checkIfBTConnect: getting connected pad or phone....");
                    List<DisplayDevice> displayDevices = devicesFuture.get(300L, TimeUnit.MILLISECONDS);

                    for (DisplayDevice display : displayDevices) {
                        if ((display.getDeviceType() == DeviceType.PHONE || display.getDeviceType() == DeviceType.PAD) && display.getAccountState() == AccountState.SAME_ACCOUNT && display.getDeviceState() == DeviceState.CONNECTED) {
                            Log.i(TAG, "checkIfBTConnect:" + display);
                            return true;
                        }
                    }

                    return false;
                } catch (Exception e) {
                    Log.e(TAG, "checkIfBTConnect: ", e);
                    DfsTracking.trackSdkException(this.context, "method_checkIfBTConnect", e);
                    return false;
                }
            }
        }
    }

    /**
     * Result of broadcasting the remote support information.
     */
    public final void handleRemoteDfmStatus(Bundle bundle) {
        // Keys are independent and several may arrive in one bundle; each is handled in the order
        // below, and absent keys leave their flags untouched.
        if (bundle.containsKey("DFS_REMOTE_SUPPORT_KEY")) {
            if (bundle.getBoolean("DFS_REMOTE_SUPPORT_KEY")) {
                Log.i(TAG, "notify remote support");
                this.remoteSupported = true;
            } else {
                Log.i(TAG, "notify remote not support");
                this.remoteSupported = false;
            }
        }

        if (bundle.containsKey("DFS_PERMISSION")) {
            if (bundle.getBoolean("DFS_PERMISSION")) {
                Log.i(TAG, "notify permission granted!");
                this.permissionGranted = true;
            } else {
                Log.i(TAG, "notify remote denied!");
                this.permissionGranted = false;
            }
        }

        // exitPending is set before any delay so a concurrent disconnect handler waits for this
        // path. The delay is taken only from a Long value in milliseconds; e.g. 500L sleeps 500 ms
        // here, and any other type means no wait.
        if (bundle.containsKey("DFS_EXIT_KEY")) {
            Log.i(TAG, "notify DFS exit!");
            this.exitPending.set(true);
            long delay = 0L;
            Object delayValue = bundle.get("DFS_EXIT_KEY");
            if (delayValue instanceof Long) {
                delay = (Long) delayValue;
            }

            if (delay != 0L) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    Log.i(TAG, "sleep error");
                }
            }
            this.dortaVanSupported = false;
            // Stops the running state and posts handleDisconnectAsync, which clears exitPending
            // when done.
            handleServiceDisconnected();
        }

        // Only the key's presence counts; its value is not read.
        if (bundle.containsKey("DFS_REMOTE_SUPPORT_DMP_SEARCH_KEY")) {
            Log.i(TAG, "notify remote support DMP search");
            this.dortaVanSupported = true;
        }

        // The D2D keys only ever set their flags true; a bundle cannot turn them off.
        if (bundle.containsKey("DFS_SUPPORT_D2D_KEY")) {
            Log.i(TAG, "notify support D2D");
            this.localD2dSupported = true;
        }

        if (bundle.containsKey("DFS_REMOTE_SUPPORT_D2D_KEY")) {
            Log.i(TAG, "notify remote support D2D");
            this.remoteD2dSupported = true;
        }

    }

    /**
     * Synchronized, and the running flag is cleared first, so the exit key and binder death
     * arriving together start the disconnect work only once.
     */
    public final synchronized void handleServiceDisconnected() {
        if (DfsManager.getOrCreateInstance().isServiceRunningFlag()) {
            Log.e(TAG, "Dfs Service Disconnected: handleServiceDisconnected");
            DfsManager.getOrCreateInstance().setServiceStopped();
            LocalDeviceInfo.getInstance().setDevice(null);
            this.dfsService = null;
            synchronized (this.lock) {
                metaDataReadyCount = 0;
            }
            if (DfsManager.getOrCreateInstance().getEventListener() != null && DfsManager.getOrCreateInstance().getMainTaskQueue() != null) {
                // The listener-side work runs on the main queue because it sleeps and makes
                // blocking status queries.
                DfsManager.getOrCreateInstance().getMainTaskQueue().execute(() -> handleDisconnectAsync());
            }
        }
    }

    /**
     * Each call makes a new DfsServiceConnection. It is added to serviceConnections as soon as
     * bindService succeeds, so release unbinds every binding issued, connected or not.
     */
    public final void bindDfsService() {
        Log.i(TAG, "Ready Start bind dfs service");
        // The explicit package makes this an explicit intent, which Android requires for
        // bindService.
        Intent intent1 = new Intent("com.oplus.dfs.AIDL_SERVICE");
        intent1.setPackage("com.oplus.dfs");
        // With no context there is no bind and no listener event.
        if (this.context == null) {
            Log.e(TAG, "BindDfsService context is null");
            return;
        }

        try {
            DfsManager.DfsServiceConnection serviceConnection = new DfsManager.DfsServiceConnection();
            // BIND_AUTO_CREATE starts the service if it is not already running.
            boolean bindResult = this.context.bindService(intent1, serviceConnection, Context.BIND_AUTO_CREATE);
            if (!bindResult) {
                Log.e(TAG, "bindService fail");
                // A refused bind is turned into an exception so the catch below reports
                // onServiceStartFailed and resets the bind state.
                throw new DfsRuntimeException("bindService fail, No permission to bind to Dfs Service");
            }
            this.serviceConnections.add(serviceConnection);
        } catch (Exception e) {
            Log.e(TAG, "bindService fail: ", e);
            DfsTracking.trackSdkException(this.context, "method_bind_dfs_service", e);
            if (DfsManager.getOrCreateInstance().getEventListener() != null) {
                DfsManager.getOrCreateInstance().getEventListener().onServiceStartFailed();
            }
            resetBindState();
        }
    }

    /**
     * Leaves serviceConnections and the listener alone, so release can still unbind and report
     * afterwards.
     */
    public final void resetBindState() {
        this.dfsServiceRunning.set(false);
        this.serviceBound.set(false);
        this.dfsService = null;
        this.dortaVanSupported = false;
        LocalDeviceInfo.getInstance().clear();
    }

    /**
     * Example: the first call after init gives times 1 and a 3000 ms device lookup, and the second
     * gives 2 and 300 ms. A retry is scheduled after the attempt whatever its result.
     */
    public final void handleAsyncConnect() {
        try {
            int times = this.initInvokeTimes.incrementAndGet();
            int deviceCheckTimeout = times == 1 ? 3000 : 300;
            Log.i(TAG, "handleAsyncConnect: initInvokeTimes=" + times);
            tryBindDfsService(deviceCheckTimeout);
            scheduleBindRetry();
        } catch (Exception e) {
            Log.e(TAG, "handleAsyncConnect:  ", e);
            DfsTracking.trackSdkException(context, "method_handleAsyncConnect", e);
        }
    }

    public final void tryBindDfsService(int deviceCheckTimeout) {
        // True only for a qualifying device that differs from the one LocalDeviceInfo already
        // holds, so the same device seen again does not bind twice.
        boolean deviceExist = queryConnectedDevice(deviceCheckTimeout);
        if (!deviceExist) {
            Log.i(TAG, "tryBindDfsService: device not update, return.");
        } else if (context == null) {
            Log.e(TAG, "tryBindDfsService: mcontext is now, return");
        } else {
            Log.i(TAG, "[Step3]: Bind DFS Service by PTC connect.");
            bindDfsService();
        }
    }

    /**
     * Retries only when a device is known; with none, the next display-change event is what leads
     * to a bind.
     */
    public final void scheduleBindRetry() {
        if (LocalDeviceInfo.getInstance().hasDevice()) {
            if (mainTaskQueue != null) {
                mainTaskQueue.execute(() -> waitAndRebind());
            }
        }
    }

    /**
     * Sleeps 2 s on a main-queue task, then hands the bind check to the delayed queue only if the
     * service is still not running.
     */
    public final void waitAndRebind() {
        try {
            Thread.sleep(2000L);
        } catch (InterruptedException e) {
            Log.w(TAG, "checkAndBindAgain: e=", e);
        }

        if (DfsManager.getOrCreateInstance().isServiceRunningFlag()) {
            Log.i(TAG, "checkAndBindAgain: dfs is runing, no need bind again, return.");
        } else {
            if (delayedTaskQueue != null) {
                delayedTaskQueue.execute(() -> checkAndBindAgain());
            }
        }
    }

    /**
     * Unlike tryBindDfsService this binds whenever any device is known, new or not. The lookup is
     * run for its side effect of refreshing or clearing LocalDeviceInfo.
     */
    public final void checkAndBindAgain() {
        int deviceCheckTimeoutMs = 300;
        queryConnectedDevice(deviceCheckTimeoutMs);
        if (LocalDeviceInfo.getInstance().hasDevice()) {
            Log.i(TAG, "checkAndBindAgain: bind dfs again.");
            bindDfsService();
        } else {
            Log.i(TAG, "checkAndBindAgain: no device found, return.");
        }
    }

    /**
     * The first qualifying device in the list wins. connectedDevice is overwritten every time,
     * with null when none is found. A timeout or error counts as no device, and no device clears
     * LocalDeviceInfo.
     */
    public final boolean queryConnectedDevice(int deviceCheckTimeoutMs) {
        synchronized (this) {
            if (this.connectionService == null) {
                Log.e(TAG, "queryConnectedPTC: mConnectionService is null");
                this.connectedDevice = null;
                LocalDeviceInfo.getInstance().clear();
                return false;
            } else {
                DisplayDevice connectedDevice = null;
                try {
                    CompletableFuture<List<DisplayDevice>> displayDeviceList = this.connectionService.getDisplayDeviceList();
                    Log.i(TAG, "queryConnectedPTC: getting connected pad or phone....");
                    List<DisplayDevice> displayDevices = displayDeviceList.get(deviceCheckTimeoutMs, TimeUnit.MILLISECONDS);

                    for (DisplayDevice displayDevice : displayDevices) {
                        if ((displayDevice.getDeviceType() == DeviceType.PHONE || displayDevice.getDeviceType() == DeviceType.PAD) && displayDevice.getAccountState() == AccountState.SAME_ACCOUNT && displayDevice.getDeviceState() == DeviceState.CONNECTED) {
                            connectedDevice = displayDevice;
                            Log.i(TAG, "queryConnectedPTC:" + displayDevice);
                            break;
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "queryConnectedPTC: ", e);
                    DfsTracking.trackSdkException(this.context, "sdk_get_conn_device_exception", e);
                }

                this.connectedDevice = connectedDevice;
                if (connectedDevice != null) {
                    return isDeviceUpdated(connectedDevice);
                } else {
                    LocalDeviceInfo.getInstance().clear();
                    return false;
                }
            }
        }
    }

    /**
     * PTC event callback. If there is any change, use the new and old devices as input parameters, process.
     */
    public final synchronized void registerPtcListener() {
        try {
            Log.i(TAG, "PTC registerDisplayDeviceStateListener");
            this.connectionService.registerDisplayDeviceStateListener(displayChangeCallback);
            this.ptcListenerRegistered = true;
        } catch (Exception e) {
            Log.e(TAG, "registerPTCRemoteDeviceOnline: failed", e);
            DfsTracking.trackSdkException(context, "sdk_reg_listener_exception", e);
        }
    }

    /**
     * Connect work goes to the delayed queue; with no queue the request is dropped.
     */
    public final void postAsyncConnect() {
        if (getOrCreateInstance().delayedTaskQueue != null) {
            getOrCreateInstance().delayedTaskQueue.execute(() -> handleAsyncConnect());
        }
    }

    /**
     * Unbind the service initiated by DfmManager.
     */
    public void release() {
        // The context count is shared by all callers; any value other than 0 means another user
        // remains, so only device state, the counter and dortaVanSupported are reset. Example: 2
        // drops to 1, and the method returns.
        int contextCount = DfsContextManager.decrementContextCount();
        if (contextCount != 0) {
            Log.i(TAG, "unInit: other activiy useing dfs, do not unbind, just return.");
            LocalDeviceInfo.getInstance().clear();
            metaDataReadyCount = 0;
            dortaVanSupported = false;
            return;
        }

        try {
            Log.i(TAG, "[Step]: unInit");
            if (context == null) {
                Log.e(TAG, "context is null");
                // Returning here still runs the finally block, so the singleton is dropped even
                // without a context.
                return;
            }
            // Queues are cleared first, so callbacks arriving during teardown see null and skip
            // their posts.
            if (this.mainTaskQueue != null) {
                this.mainTaskQueue.shutdown();
                this.mainTaskQueue = null;
            }

            if (this.delayedTaskQueue != null) {
                this.delayedTaskQueue.shutdown();
                this.delayedTaskQueue = null;
            }

            if (this.connectionService != null) {
                this.connectionService.unregisterDisplayDeviceStateListener();
                this.connectionService = null;
                this.ptcListenerRegistered = false;
            }

            if (this.displayChangeCallback != null) {
                this.displayChangeCallback = null;
            }

            // Each connection is unbound whether or not the service is marked running. The list
            // is cleared afterwards.
            if (this.dfsServiceRunning.get()) {
                this.dfsServiceRunning.set(false);
                this.serviceBound.set(false);
            }
            {
                // onServiceDisconnected unbinds and removes its own entry, so each entry left here
                // is still bound.
                int bindTimes = this.serviceConnections.size();
                Log.i(TAG, "unInit: unbind dfs times=" + bindTimes);

                // Force to unbind all service connections.
                for (int i = 0; i < bindTimes; i++) {
                    context.unbindService((ServiceConnection) this.serviceConnections.get(i));
                }
                this.connectionService = null;
            }

            // Every field a fresh init depends on is reset here, including initInvokeTimes, so the
            // next first connect gets the long lookup again.
            this.serviceConnections.clear();
            this.dfsService = null;
            this.eventListener = null;
            this.dortaVanSupported = false;
            this.metaDataReadyCount = 0;
            this.initInvokeTimes.set(0);
            this.exitPending.set(false);
            LocalDeviceInfo.getInstance().clear();
            Log.i(TAG, "[Step]: unInit end");
        } catch (Exception e) {
            Log.e(TAG, "unInit: failed.", e);
            DfsTracking.trackSdkException(context, "sdk_uninit_exception", e);
        } finally {
            // Runs even after a failure, so the next getOrCreateInstance always starts a new
            // manager.
            resetDfsManager();
        }
    }

    /**
     * Initialize the service initiated by DfmManager.
     */
    public void initPtc(Context context, DfmListener listener) {
        try {
            Log.i(TAG, "[Step]: ptc init");
            // Repeated init calls keep existing queues, context and connection service and only
            // fill in what is missing.
            if (mainTaskQueue == null) {
                // Initialize the two task queue instances
                initTaskQueues();
            }
            if (this.context == null) {
                // Only the application context is stored, so the manager does not keep an Activity
                // alive.
                this.context = context.getApplicationContext();
            }
            if (connectionService == null) {
                // (1.) Initialize ServiceConnectivity, then initialize ConnectionService with static method create.
                ServiceConnectivity.Companion companion = ServiceConnectivity.Companion;
                // The bind result is only logged; ConnectionService is created either way.
                boolean bindRes = companion.create().bind();
                // (3.) Initialize ConnectionService
                connectionService = ConnectionService.create();
                Log.i(TAG, "init: bind=" + bindRes + ", connected=" + companion.create().isConnected());
                registerPtcListener();
            }

            // Covers a registration that threw; connectionService is cleared so the next init
            // creates it again.
            if (!ptcListenerRegistered) {
                Log.e(TAG, "init: ptc listener register failed. return.");
                connectionService = null;
                return;
            }

            // The first listener wins; a later init with another listener does not replace it.
            if (eventListener == null) {
                eventListener = listener;
            }
            postAsyncConnect();
        } catch (Exception e) {
            Log.e(TAG, "init: failed", e);
            DfsTracking.trackSdkException(this.context, "sdk_init_exception", e);
            release();
        }
    }

    /**
     * LocalDeviceInfo decides what counts as new. A new device is also stored there, so the same
     * device on the next call returns false.
     */
    public final boolean isDeviceUpdated(DisplayDevice displayDevice) {
        boolean deviceUpdated = LocalDeviceInfo.getInstance().isNewDevice(displayDevice);
        if (deviceUpdated) {
            Log.i(TAG, "isDeviceUpdated: is new device.");
            LocalDeviceInfo.getInstance().setDevice(displayDevice);
            return true;
        }
        Log.i(TAG, "isDeviceUpdated: not new device.");
        return false;
    }

    /**
     * Runs on the delayed queue and waits 300 ms so link state can settle. It then rebinds only
     * for a new device when the service is not both bound and running.
     */
    public final void remotePtcDeviceChanged() {
        this.delayedTaskQueue.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(300L);
                } catch (InterruptedException e) {
                    Log.e(TAG, "remotePTCDeviceChanged run: ", e);
                }

                int deviceCheckTimeoutMs = 300;
                boolean oldDevice = DfsManager.queryConnectedPtc(DfsManager.this, deviceCheckTimeoutMs);
                if (!oldDevice) {
                    Log.i(TAG, "remotePTCDeviceChanged: no device update, return.");
                } else {
                    boolean bound = DfsManager.getOrCreateInstance().getBindFlag().get();
                    boolean dfsRunning = DfsManager.isDfsServiceRunning(DfsManager.getOrCreateInstance());
                    if (bound && dfsRunning) {
                        Log.i(TAG, "remotePTCDeviceChanged: DFS service is running..");
                    } else {
                        Log.i(TAG, "remotePTCDeviceChanged: new device connected, bind dfs.");
                        DfsManager.rebindDfsService(DfsManager.this);
                    }
                }
            }
        });
    }

    public void remoteDfsP2pConnect() {
        try {
            // A reason other than NONE stops the connect: the file link is marked down and the
            // reason is posted. If there is no listener, the code goes on and tries to connect
            // anyway.
            FileDisconnectReason reason = getP2pDisconnectReason();
            if (reason != FileDisconnectReason.NONE) {
                Log.e(TAG, "BT connect, but wlan disconnect, notify file disconnect");
                this.fileDisconnecting = true;
                if (DfsManager.getOrCreateInstance().getEventListener() != null) {
                    if (DfsManager.getOrCreateInstance().getMainTaskQueue() != null) {
                        DfsManager.getOrCreateInstance().getMainTaskQueue().execute(() -> notifyFileDisconnect(reason));
                    }
                    return;
                }
            }

            // With a known local device the session restarts with forcedP2PConnect false; without
            // one the service is bound first and the connect is retried when remote metadata
            // arrives.
            if (LocalDeviceInfo.getInstance().hasDevice()) {
                LocalDeviceInfo localDevice = LocalDeviceInfo.getInstance();
                int deviceType = localDevice.getDeviceType();
                String deviceName = localDevice.getDeviceName();
                Bundle bundle = new Bundle();
                bundle.putInt("deviceType", deviceType);
                bundle.putString("deviceName", deviceName);
                bundle.putBoolean("forcedP2PConnect", false);

                try {
                    Log.i(TAG, "remoteDfsP2PConnect: DFS service run with P2P");
                    reportDeviceType(deviceName);
                    startDfmService(DfsManager.this, bundle);
                } catch (Exception e) {
                    Log.e(TAG, "remoteDfsP2PConnect: DFM service run fail");
                    DfsTracking.trackSdkException(this.context, "sdk_connect_p2p_exception", e);
                    DfsManager.getOrCreateInstance().getEventListener().onDfsDeath();
                }
            } else {
                Log.i(TAG, "remoteDfsP2PConnect: first bindService dfs, then wait for remote dfs P2P connect");
                this.remoteP2pPending = true;
                // If a device exists but is not new, nothing more happens here beyond the pending
                // flag.
                boolean deviceExist = queryConnectedDevice(300);
                if (deviceExist) {
                    Log.i(TAG, "remoteDfsP2PConnect: Dfs run next");
                    bindDfsService();
                } else if (this.connectedDevice == null) {
                    Log.i(TAG, "remoteDfsP2PConnect: no connected device.");
                    DfsManager.getOrCreateInstance().getEventListener().onDfsDeath();
                }

            }
        } catch (Exception e) {
            Log.e(TAG, "remoteDfsP2PConnect: DFM service bind or run fail", e);
            DfsTracking.trackSdkException(this.context, "sdk_connect_p2p_exception", e);
        }

    }

    public final void handleRemoteMetadata(Bundle bundle) {
        try {
            DfsFileEntry fileEntry = new DfsFileEntry();
            String remoteDeviceId = bundle.getString("REMOTE_DEVICE_ID");
            // Storage sizes arrive as strings; a missing or non-numeric value throws, and the
            // catch below logs it without notifying the listener.
            Long freeSize = Long.valueOf(bundle.getString("STORAGE_FREE_SIZE"));
            Long size = Long.valueOf(bundle.getString("STORAGE_SIZE"));
            Log.i(TAG, "[Step7]: DFM service remote metadata");
            List fileInfoList = DfsJsonUtil.parseObjectList(bundle.getString("MEDIA_INFO"));
            List children = new ArrayList();
            // The parsed entries are copied into a new list; with no media info the entry gets an
            // empty children list.
            if (fileInfoList != null && !fileInfoList.isEmpty()) {
                Iterator iterator = fileInfoList.iterator();
                // The entries go into the children as parsed: Gson's maps, lists and values.
                while (iterator.hasNext()) {
                    children.add(iterator.next());
                }
            }

            // The type code comes from the stored device's ordinal: PHONE gives 8, PAD gives 10,
            // and anything else -82.
            if (LocalDeviceInfo.getInstance().typeOrdinal == DeviceType.PHONE.ordinal()) {
                fileEntry.setType(8);
            } else if (LocalDeviceInfo.getInstance().typeOrdinal == DeviceType.PAD.ordinal()) {
                fileEntry.setType(10);
            } else {
                fileEntry.setType(-82);
            }

            fileEntry.setName(LocalDeviceInfo.getInstance().name);
            // The path field carries the remote device id, size carries free space, and the
            // modified-time field carries total storage.
            fileEntry.setDfsPath(remoteDeviceId);
            fileEntry.setSize(freeSize);
            fileEntry.setModifiedTime(size);
            fileEntry.setChildren(children);
            Log.i(TAG, "[Step7]: RemoteDeviceType: " + fileEntry.getType() + " RemoteDeviceName: " + fileEntry.getName() + " RemoteDeviceExternalStorageFreeSpace: " + fileEntry.getSize() + " RemoteDeviceExternalStorageSpace: " + fileEntry.getModifiedTime());
            if (DfsManager.getOrCreateInstance().getEventListener() != null) {
                DfsManager.getOrCreateInstance().getEventListener().onRemoteMetaData(fileEntry);
            }
        } catch (Exception e) {
            Log.e(TAG, "handleRemoteMetaData: failed.", e);
            DfsTracking.trackSdkException(this.context, "method_handleRemoteMetaData", e);
        }

    }

    public boolean isDortaVanSupported() {
        return this.dortaVanSupported;
    }

    /**
     * One instance per bindService call. serviceConnections holds every instance whose bind
     * succeeded, and release unbinds each.
     */
    public static class DfsServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder and flags are set before the listener hears of the connection, and the
            // session start is posted afterwards so it does not run on the main thread.
            Log.i(TAG, "[Step3]: DFS service has connected");
            DfsManager.getOrCreateInstance().setDfsService(IDfsService.Stub.asInterface(service));
            DfsManager.getOrCreateInstance().getBindFlag().set(true);
            markServiceRunning(DfsManager.getOrCreateInstance());
            // Normally already added when the bind was issued; added here only if missing, so the
            // list size equals the number of live bindings.
            if (!DfsManager.getServiceConnections(DfsManager.getOrCreateInstance()).contains(this)) {
                DfsManager.getServiceConnections(DfsManager.getOrCreateInstance()).add(this);
            }
            Log.i(TAG, "onServiceConnected: connect times=" + DfsManager.getServiceConnections(DfsManager.getOrCreateInstance()).size());
            if (DfsManager.getOrCreateInstance().getEventListener() != null) {
                DfsManager.getOrCreateInstance().getEventListener().onDfsServiceConnected();
            }

            if (DfsManager.getOrCreateInstance().getMainTaskQueue() != null) {
                DfsManager.getOrCreateInstance().getMainTaskQueue().execute(() -> startDfmServiceAsync());
            }
        }

        /**
         * Same bundle as other starts but without a forcedP2PConnect entry; any failure is
         * reported as onDfsDeath.
         */
        public static void startDfmServiceAsync() {
            LocalDeviceInfo localDevice = LocalDeviceInfo.getInstance();
            int deviceType = localDevice.getDeviceType();
            String deviceName = localDevice.getDeviceName();
            Bundle bundle = new Bundle();
            bundle.putInt("deviceType", deviceType);
            bundle.putString("deviceName", deviceName);

            try {
                DfsManager.startDfmService(DfsManager.getOrCreateInstance(), bundle);
            } catch (Exception e) {
                Log.e(TAG, "DFM service run fail", e);
                DfsTracking.trackSdkException(DfsManager.getContext(DfsManager.getOrCreateInstance()), "method_onServiceConnected", e);
                if (DfsManager.getOrCreateInstance().getEventListener() != null) {
                    DfsManager.getOrCreateInstance().getEventListener().onDfsDeath();
                }
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e(TAG, "Dfs Service Disconnected, unbind service, and clear bind status.");
            // getInstance is used for the check so a disconnect after release does not create a
            // new manager. The connection is unbound and removed so release will not unbind it
            // again.
            if (DfsManager.getInstance() != null && DfsManager.getContext(DfsManager.getInstance()) != null) {
                DfsManager.getContext(DfsManager.getOrCreateInstance()).unbindService(this);
                DfsManager.getServiceConnections(DfsManager.getOrCreateInstance()).remove(this);
                DfsManager.getOrCreateInstance().getMainTaskQueue().execute(() -> handleServiceDisconnectedAsync());
            } else {
                Log.w(TAG, "onServiceDisconnected, sDfsManagerInstance is null, return");
            }
        }

        /**
         * After 100 ms, if an exit message is being handled, it waits in 100 ms steps until
         * exitPending clears. retryCount 10 allows at most 11 extra waits, about 1.1 s.
         */
        public static void handleServiceDisconnectedAsync() {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                Log.i(TAG, "onServiceDisconnected: e=", e);
            }

            if (DfsManager.getExitPending(DfsManager.getOrCreateInstance()).get()) {
                Log.i(TAG, "onServiceDisconnected: waiting exit msg handle first.");
                int retryCount = 10;

                while (DfsManager.getExitPending(DfsManager.getOrCreateInstance()).get()) {
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        Log.e(TAG, "sleep error");
                    }

                    Log.i(TAG, "onServiceDisconnected: waiting exiting...");
                    if (retryCount-- <= 0) {
                        break;
                    }
                }
            }

            // Not running means handleServiceDisconnected already handled an exit, so only the
            // bind state is reset. Still running means the service died without one.
            if (!DfsManager.isDfsServiceRunning(DfsManager.getOrCreateInstance())) {
                Log.i(TAG, "onServiceDisconnected: normal disconnect.");
                DfsManager.resetDfsBinding(DfsManager.getOrCreateInstance());
            } else {
                DfsManager.resetDfsBinding(DfsManager.getOrCreateInstance());
                boolean remoteSupported = DfsManager.isRemoteSupported(DfsManager.getOrCreateInstance());
                boolean permissionGranted = DfsManager.isPermissionGranted(DfsManager.getOrCreateInstance());
                Log.d(TAG, "DFM remote support: " + remoteSupported + " permission: " + permissionGranted);
                // Rebind after 2 s only when the remote side supports the service and permission
                // is granted; otherwise the listener receives no event from this path.
                if (DfsManager.isRemoteSupported(DfsManager.getOrCreateInstance()) && DfsManager.isPermissionGranted(DfsManager.getOrCreateInstance())) {
                    Log.i(TAG, "Dfs run next again!!!");

                    try {
                        Thread.sleep(2000L);
                    } catch (InterruptedException e) {
                        Log.e(TAG, "sleep error");
                    }

                    Log.i(TAG, "onServiceDisconnected: exit abnormally,tryBindDfsServiceAgain.");
                    DfsManager.rebindDfsService(DfsManager.getOrCreateInstance());
                }
            }
        }
    }
}
