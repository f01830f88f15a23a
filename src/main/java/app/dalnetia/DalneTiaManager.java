/*
 * Connects the app to the cloud app's upload service and hands files to it. A process-wide
 * singleton keeps an application context, the bound binder and a volatile connected flag. init
 * must run first, off the main thread, and binds synchronously. bindSyncServiceBlock starts a bind
 * and waits on a shared lock, which the connection callback notifies once it has stored the binder
 * and set connected; a disconnect clears both, so the next call binds again.
 * uploadFileInBackground checks cloud-side support, ensures the bind, grants URI permissions to
 * the cloud package and passes the list to the binder, while the static helpers start cloud
 * activities by intent and need no bind.
 */
package app.dalnetia;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.heytap.cloud.sdk.base.CloudBaseUtils;
import com.heytap.cloud.sdk.base.CloudLog;
import com.heytap.cloud.sdk.base.CloudPackageUtil;
import com.heytap.cloud.sdk.base.CloudStatusHelper;
import com.heytap.sdk.dalnetia.DalneTiaResult;
import com.heytap.sdk.dalnetia.IDalneTia;

import java.util.ArrayList;
import java.util.List;

import cloudutil.CollectionUtils;
import cloudutil.IntentUtils;

public class DalneTiaManager {
    /**
     * Log tag for every log call in this class except those in the connection callbacks, which log
     * under their own tag.
     */
    public static String TAG = "a";
    /**
     * Double-checked singleton; volatile so another thread never sees a partly built instance.
     */
    public static volatile DalneTiaManager instance;
    /**
     * Binder proxy set when the service connects and cleared when it disconnects; null makes
     * bindSyncServiceBlock bind again.
     */
    public IDalneTia dalneTia;
    /**
     * Connection that is currently bound; before a rebind it is unbound and replaced by a new one.
     */
    public DalneTiaConnection connection;
    /**
     * Read without the lock in the wait loop and in the result checks, so it is volatile; the
     * connection callbacks write it while holding the lock.
     */
    public volatile boolean connected;
    /**
     * Application context stored by init; it is null until then, which checkInit and
     * bindSyncServiceBlock both test.
     */
    public Context context;
    /**
     * Monitor that the connection callback notifies and bindSyncServiceBlock waits on.
     */
    public final Object lock = new Object();
    /**
     * Set by init; checkInit requires it together with a non-null context.
     */
    public boolean initialized = false;

    /**
     * These static accessors let the inner connection class reach the outer instance's lock and
     * fields.
     */
    public static Object getLock(DalneTiaManager manager) {
        return manager.lock;
    }

    /**
     * Returns the value it stored, so the caller can use it in the same expression.
     */
    public static IDalneTia setDalneTia(DalneTiaManager manager, IDalneTia dalneTia) {
        manager.dalneTia = dalneTia;
        return dalneTia;
    }

    public static boolean setConnected(DalneTiaManager manager, boolean connected) {
        manager.connected = connected;
        return connected;
    }

    /**
     * Creates the one instance lazily; the second null check inside the class lock stops two
     * threads that both saw null from each creating one.
     */
    public static DalneTiaManager getInstance() {
        if (instance == null) {
            synchronized (DalneTiaManager.class) {
                if (instance == null) {
                    instance = new DalneTiaManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true only when the cloud package is installed, is not the fallback package, reports
     * the disk module as supported, and declares the background-upload meta-data flag as true;
     * each failed check logs and returns false.
     */
    public static boolean isSupportBackgroundUpload(Context context) {
        String cloudPackage = CloudBaseUtils.getCloudPackageName(context);
        if (TextUtils.isEmpty(cloudPackage)) {
            CloudLog.logError(TAG, "cloud service is not installed");
            return false;
        }
        // The fallback package is rejected even when it is installed.
        if (CloudBaseUtils.getFallbackPackageName().equals(cloudPackage)) {
            CloudLog.logError(TAG, "cloud service is " + cloudPackage);
            return false;
        }
        if (!isSupportDalneTia(context)) {
            CloudLog.logError(TAG, "is not SupportDalneTia");
            return false;
        }
        try {
            // The meta-data bundle is loaded only because GET_META_DATA is passed; without that
            // flag it would be null.
            BaseBundle metaData = context.getPackageManager().getApplicationInfo(cloudPackage, PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                // A missing key reads as false.
                return metaData.getBoolean("com.heytap.cloud.SUPPORT_BACKGROUND_UPLOAD", false);
            }
            CloudLog.logError(TAG, "appInfo.metaData is null");
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            CloudLog.logError(TAG, "pm.NameNotFoundException:" + e.getMessage());
            return false;
        }
    }

    public static boolean isSupportDalneTia(Context context) {
        // Only status 1 counts as supported; the raw value is logged either way.
        int support = CloudStatusHelper.getCloudStatus(context, "cloud_disk", "key_module_support");
        CloudLog.logInfo(TAG, String.valueOf(support));
        return support == 1;
    }

    public static void startCloudDriverActivity(Context context) {
        // A null context or a cloud service that fails the legality check turns the call into a
        // silent no-op.
        if (context != null && CloudPackageUtil.isCloudServiceLegal(context)) {
            String cloudPackage = CloudBaseUtils.getCloudPackageName(context);
            if (TextUtils.isEmpty(cloudPackage)) {
                CloudLog.logError(TAG, "startCloudDriverActivity. cloud not installed.");
                return;
            }
            // The intent is limited to the cloud package and carries the caller's package name
            // under from_package.
            Intent intent = new Intent("cloud.intent.action.dalnetia.home");
            intent.setPackage(cloudPackage);
            intent.putExtra("from_package", context.getPackageName());
            // The activity is started only when the availability check passes; otherwise nothing
            // happens and nothing is logged.
            if (IntentUtils.isActivityAvailable(context, intent)) {
                context.startActivity(intent);
            }
        }
    }

    /**
     * Returns true only when the activity was started; a null context, a null or empty list, or a
     * failed legality check all reach the shared error log at the end.
     */
    public static boolean sendPathUris2CloudDriver(Context context, ArrayList<Uri> list) {
        if (context != null && !CollectionUtils.isEmpty(list) && CloudPackageUtil.isCloudServiceLegal(context)) {
            String cloudPackage = CloudBaseUtils.getCloudPackageName(context);
            if (TextUtils.isEmpty(cloudPackage)) {
                CloudLog.logError(TAG, "sendPathUris2CloudDriver. cloud not installed.");
                return false;
            }
            // Read and write grants go to the cloud package for each URI before the intent is
            // sent, so the receiving activity can open the URIs it finds in the list extra.
            for (Uri uri : list) {
                context.grantUriPermission(cloudPackage, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            Intent intent = new Intent("cloud.intent.action.dalnetia.operate");
            intent.setPackage(cloudPackage);
            intent.putParcelableArrayListExtra("upload_uri_list", list);
            intent.putExtra("from_package", context.getPackageName());
            intent.putExtra("intent_operate_type", 3);
            if (IntentUtils.isActivityAvailable(context, intent)) {
                context.startActivity(intent);
                return true;
            }
            return false;
        }
        CloudLog.logError(TAG, "sendPaths2CloudDriver: context and paths should not be null!");
        return false;
    }

    /**
     * Code 0 means connected and code 1 means any failure. When a binder and a connection are
     * already held, it skips binding and only reports the connected flag. It is synchronized so
     * two callers cannot bind at the same time.
     */
    public final synchronized DalneTiaResult bindSyncServiceBlock() {
        Context context = this.context;
        // Before init the context is null, so this returns a failure instead of throwing.
        if (context != null && CloudPackageUtil.isCloudServiceLegal(context)) {
            // If either the binder or the connection is missing, a full rebind is done.
            if (dalneTia == null || connection == null) {
                CloudLog.logDebug(TAG, "mBinder is null, start bind.");
                String packageName = CloudBaseUtils.getCloudPackageName(this.context);
                if (TextUtils.isEmpty(packageName)) {
                    CloudLog.logError(TAG, "bindSyncServiceBlock. TextUtils.isEmpty(targetName) is true.");
                    return new DalneTiaResult(1, "Cloud package name is empty");
                }
                // The old connection is unbound first so that two connections are not left bound;
                // a failure here is only logged.
                if (connection != null) {
                    try {
                        this.context.unbindService(connection);
                    } catch (Exception e0) {
                        CloudLog.logError(TAG, "unbindService error: " + e0.getMessage());
                    }
                    connection = null;
                }
                // Each bind uses a fresh connection object.
                DalneTiaConnection newConnection = new DalneTiaConnection();
                Intent intent = new Intent("cloud.intent.action.dalnetia.service");
                intent.setPackage(packageName);
                // A null explicit intent ends the call with code 1 before anything is bound.
                Intent explicitIntent = CloudBaseUtils.createServiceIntent(this.context, intent);
                if (explicitIntent == null) {
                    return new DalneTiaResult(1, "ExplicitIntent is null");
                }
                boolean bound = false;
                // bindService can throw, for example SecurityException; the exception is logged
                // and treated the same as a false result.
                try {
                    bound = this.context.bindService(explicitIntent, newConnection, Context.BIND_AUTO_CREATE);
                } catch (Exception e1) {
                    CloudLog.logError(TAG, "bindService error: " + e1.getMessage());
                }
                if (!bound) {
                    CloudLog.logError(TAG, "bindSyncServiceBlock failed !");
                    return new DalneTiaResult(1, "bindResult is false");
                }
                CloudLog.logInfo(TAG, "bindSyncServiceBlock success !");
                // The connection is stored only after a successful bind, because the old one was
                // already unbound and cleared above.
                connection = newConnection;
                // Wait up to three times, each time longer, for the service to connect.
                int i = 0;
                while (i < 3 && !connected) {
                    i++;
                    synchronized (lock) {
                        try {
                            // Waiting releases the lock so onServiceConnected can enter it and
                            // notify. The waits last 3000, 6000 and 9000 ms, at most 18 seconds in
                            // all, and any wakeup sends the loop back to recheck connected.
                            lock.wait(i * 3000);
                        } catch (Exception e1) {
                            CloudLog.logError(TAG, "bindService e:" + e1.getMessage());
                        }
                    }
                }
            }
            // If the bind succeeded but the service did not connect in time, the connection stays
            // stored; the next call, seeing dalneTia still null, unbinds it and binds again.
            if (connected) {
                return new DalneTiaResult(0, "Success");
            }
            CloudLog.logError(TAG, "bindSyncServiceBlock. mIsServuceConnected is false.");
            return new DalneTiaResult(1, "mIsServuceConnected is false");
        }
        return new DalneTiaResult(1, "context is null or context is not cloud service legeal");
    }

    /**
     * Throws unless init has stored a context and set initialized.
     */
    public final void checkInit() {
        if (context == null || !initialized) {
            throw new RuntimeException("you must call init before");
        }
    }

    /**
     * Comparing loopers detects the main thread; the check exists because the bind below can block
     * for seconds.
     */
    public final void checkNotMainThread() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new RuntimeException("can't call on main thread");
        }
    }

    /**
     * Returns code 1 for a null context without throwing; otherwise it stores the application
     * context, which lives longer than any activity passed in, and then binds at once.
     */
    public DalneTiaResult init(Context context) {
        if (context == null) {
            return new DalneTiaResult(1, "context is null");
        }
        checkNotMainThread();
        this.context = context.getApplicationContext();
        // initialized stays true even when the bind below fails, so later uploads retry the bind
        // themselves.
        initialized = true;
        return bindSyncServiceBlock();
    }

    /**
     * Returns the service's own result when the remote call completes, code 1 for unsupported,
     * bind or remote failures, and code 2 for a null or empty list or a bad entry.
     */
    public DalneTiaResult uploadFileInBackground(List<Uri> list) {
        checkInit();
        checkNotMainThread();
        if (!isSupportBackgroundUpload(this.context)) {
            return new DalneTiaResult(1, "cloud service do not support background upload");
        }
        // Binds again if the service disconnected since init; any non-zero bind result is returned
        // as it is.
        DalneTiaResult result = bindSyncServiceBlock();
        if (result.getCode() != 0) {
            return result;
        }
        String cloudPackage = CloudBaseUtils.getCloudPackageName(this.context);
        if (list != null && !list.isEmpty()) {
            for (Uri uri : list) {
                // A single null or Uri.EMPTY entry aborts the whole call with code 2, and grants
                // already given to earlier entries stay in place.
                if (uri != null && !uri.equals(Uri.EMPTY)) {
                    this.context.grantUriPermission(cloudPackage, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    continue;
                }
                CloudLog.logError(TAG, "Uri is null or empty when background upload");
                return new DalneTiaResult(2, "Uri can't be empty");
            }
            // dalneTia can be null if the service disconnected after the bind check.
            if (dalneTia != null) {
                try {
                    String packageName = this.context.getPackageName();
                    // The service receives the full list and the caller's package name; a non-zero
                    // result is logged but returned unchanged.
                    DalneTiaResult uploadResult = dalneTia.queryFileResult(list, packageName);
                    if (uploadResult.getCode() != 0) {
                        CloudLog.logError(TAG, "error from cloud service, msg is " + uploadResult.getMessage());
                    }
                    return uploadResult;
                } catch (RemoteException e) {
                    CloudLog.logError(TAG, "uploadFileInBackground: call error: " + e.getMessage());
                    return new DalneTiaResult(1, "uploadFileInBackground: call error: " + e.getMessage());
                }
            }
            CloudLog.logError(TAG, "uploadFileInBackground: binder is null");
            return new DalneTiaResult(1, "uploadFileInBackground: binder is null");
        }
        CloudLog.logError(TAG, "paths is null or is empty");
        return new DalneTiaResult(2, "paths is null or is empty");
    }

    /**
     * An inner class, so its callbacks reach this manager's lock and fields; the platform calls
     * them on the main thread, not on the thread that waits in bindSyncServiceBlock.
     */
    public class DalneTiaConnection implements ServiceConnection {
        public DalneTiaConnection() {
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            CloudLog.logDebug("DalneTiaConnection", "onServiceConnected: ");
            // This block publishes the binder and sets connected before waking waiters, so they
            // see connected as true once woken.
            synchronized (getLock(DalneTiaManager.this)) {
                try {
                    // Stub.asInterface turns the raw binder into an IDalneTia proxy.
                    setDalneTia(DalneTiaManager.this, IDalneTia.Stub.asInterface(iBinder));
                    setConnected(DalneTiaManager.this, true);
                } finally {
                    // notifyAll sits in finally so waiters wake even if storing the binder throws.
                    getLock(DalneTiaManager.this).notifyAll();
                }
            }
            // dalneTia is written before the volatile connected, so a thread that reads connected
            // as true also sees the binder.
            synchronized (getLock(DalneTiaManager.this)) {
                setDalneTia(DalneTiaManager.this, IDalneTia.Stub.asInterface(iBinder));
                setConnected(DalneTiaManager.this, true);
                getLock(DalneTiaManager.this).notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            CloudLog.logDebug("DalneTiaConnection", "onServiceDisconnected: ");
            // Clearing dalneTia makes the next bindSyncServiceBlock bind again.
            synchronized (getLock(DalneTiaManager.this)) {
                setConnected(DalneTiaManager.this, false);
                setDalneTia(DalneTiaManager.this, null);
            }
        }
    }
}
