/*
 * Keeps a bound connection to a remote thumbnail service and runs snapshot tasks through it.
 * Callers start with startSnapshot, which reports at once when connected, or else queues the task
 * and calls ensureBound. ensureBound unbinds through connect when an earlier bind was issued, then
 * binds again through release. The ServiceConnection callbacks set or clear serviceBound,
 * liteService and connecting under the connector's monitor, and a successful connection registers
 * the callback stub and notifies the scheduler. snapshot hands each task to the remote
 * generateThumbnail with a per-task callback, and a timeout from the connection helper triggers
 * disconnect.
 */
package cn.norvavio.moffice.work.snapshot;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import app.snapshot.CallbackHeart;
import app.snapshot.LoadListener;
import app.snapshot.OverTimeHeart;
import app.snapshot.SnapshotLog;
import app.snapshot.SnapshotService;
import app.snapshot.SnapshotTask;
import app.snapshot.ThumbnailHost;

import cn.norvavio.moffice.snapshotv2.ipc.IOfficeLiteService;
import cn.norvavio.moffice.snapshotv2.ipc.SnapshotCallback;
import cn.norvavio.moffice.snapshotv2.ipc.SnapshotClient;
import cn.norvavio.moffice.snapshotv2.ipc.SnapshotClientCallback;

import java.util.List;

/**
 * Serves the host as its snapshot service, and registers itself with the connection helper as its
 * timeout listener.
 */
public class SnapshotConnector implements CallbackHeart.TimeoutListener,
	SnapshotService {

    /**
     * Taken from the host and started in the constructor; snapshot refreshes it per task, and a
     * successful result refreshes all.
     */
    public OverTimeHeart thumbnailLoader;

    /**
     * ipc off and over time listener
     */
    public CallbackHeart connectionHelper;

    /**
     * ipc connect service
     */
    public boolean serviceBound;
    /**
     * Set only in onServiceConnected, and set to null on unbind, binding death or disconnection;
     * isConnected needs it to be non-null.
     */
    public IOfficeLiteService liteService;
    /**
     * True from a successful bindService until the connection callback or an unbind; ensureBound
     * skips all work while it is set, so binds don't stack.
     */
    public boolean connecting;
    /**
     * Result of the last bindService call; connect uses it to decide whether unbindService is
     * needed.
     */
    private boolean bindIssued;
    public ThumbnailHost scheduler;

    public SnapshotConnector(ThumbnailHost scheduler) {
	this.scheduler = scheduler;

	// The helper's timeout is wired back to onTimeout below, which calls disconnect.
	connectionHelper = scheduler.getConnectionHelper();

	thumbnailLoader = scheduler.getThumbnailLoader();

	thumbnailLoader.start();

	connectionHelper.setListener(this);
    }

    public ServiceConnection serviceConnection = new ServiceConnection() {
	@Override
	public void onServiceConnected(ComponentName serviceComponentName,
		IBinder servie) {

	    synchronized (SnapshotConnector.this) {

		connectionHelper.start();

		// A null proxy leaves serviceBound false, and the scheduler is not notified.
		liteService = IOfficeLiteService.Stub.asInterface(servie);

		if (liteService != null) {

		    try {

			// A failed callback registration is ignored and the service still counts as bound, so
			// results from onSnapshotResult may not arrive.
			liteService.registerCallback(getCallback(SnapshotConnector.this));

		    } catch (RemoteException ignored) {
		    }

		    serviceBound = true;

		} else {

		    serviceBound = false;
		}

		connecting = false;

		if (null != liteService) {

		    // Passes a null task, unlike startSnapshot, which passes the task it was given.
		    scheduler.onLoadComplete(true, null);
		}

		SnapshotLog.log("WpsSnapshotTag", "onServiceConnected is invoking");
	    }
	}

	@Override
	public void onBindingDied(ComponentName name) {

	    synchronized (SnapshotConnector.this) {

		// bindIssued is left as it was, so the next ensureBound still unbinds before binding
		// again.
		if (connectionHelper != null) {

		    connectionHelper.stop();
		}

		liteService = null;

		serviceBound = false;

		connecting = false;

		SnapshotLog.log("WpsSnapshotTag", "onBindingDied is invoking");
	    }
	}

	@Override
	public void onServiceDisconnected(ComponentName serviceComponentName) {

	    synchronized (SnapshotConnector.this) {

		if (connectionHelper != null) {

		    connectionHelper.stop();
		}

		liteService = null;

		serviceBound = false;

		connecting = false;

		SnapshotLog.log("WpsSnapshotTag", "onServiceDisconnected is invoking");
	    }
	}
    };

    public final SnapshotClient.Stub callback = new SnapshotClient.Stub() {
	@Override
	public void onSnapshotResult(boolean success,
		SnapshotClientCallback snapshotClientCallback, Bundle bundle) {

	    // Success triggers a refresh of every entry in the thumbnail loader; failure only logs.
	    SnapshotLog.log("WpsSnapshotTag", "downloadFileFinish is callback;  result is " + success);

	    synchronized (this) {

		if (success) {

		    if (thumbnailLoader != null) {

			thumbnailLoader.refreshAll();
		    }
		}
	    }
	}

	@Override
	public void onSnapshotProgress(boolean success,
		SnapshotClientCallback snapshotClientCallback, Bundle bundle) {

	    SnapshotLog.log("WpsSnapshotTag", "stopConverting is callback;  result is " + success);

	    synchronized (this) {

		if (success) {

		    // Forwards to the scheduler only on success, so the argument is always true here.
		    scheduler.stopConverting(success);
		}
	    }
	}

	// Left empty; completion needs no action here.
	@Override
	public void onSnapshotComplete(boolean success,
		SnapshotClientCallback snapshotClientCallback, Bundle bundle) {
	}
    };

    /**
     * Static accessor for the client stub passed to registerCallback.
     */
    public static SnapshotClient.Stub getCallback(SnapshotConnector connector) {

	return connector.callback;
    }

    @Override
    public void startSnapshot(Context context, LoadListener listener,
	    List<SnapshotTask> toLoads, SnapshotTask task) {

	synchronized (this) {

	    // When connected, the listener hears about the task at once and the task is not queued;
	    // otherwise toLoads must accept additions.
	    if (isConnected()) {

		if (listener != null) {

		    listener.onLoadComplete(true, task);
		}

	    } else {

		toLoads.add(task);

		ensureBound(context);
	    }
	}
    }

    public void ensureBound(Context context) {

	synchronized (this) {

	    // Example: on the first call, bindIssued is false, so only release binds; if bindService
	    // returns true, connecting becomes true and later calls are ignored until the connection
	    // callback clears it. If bindService returns false, connecting stays false and the next
	    // call retries.
	    if (!connecting) {

		if (bindIssued) {

		    // Although named connect, this call unbinds the previous binding before release binds
		    // again; the monitor is re-entrant, so the nested synchronized blocks do not block.
		    connect(context);
		}

		release(context);

		connecting = bindIssued;
	    }
	}
    }

    @Override
    public void connect(Context context) {

	synchronized (this) {
	    SnapshotLog.log("WpsSnapshotTag", "unBindService is invoking");

	    try {

		if (connectionHelper != null) {

		    connectionHelper.stop();
		}

		// Unbinds whenever any trace of a binding remains, even if the connection callback never
		// arrived.
		if (serviceBound || liteService != null || bindIssued) {

		    context.unbindService(this.serviceConnection);

		    serviceBound = false;

		    liteService = null;

		    bindIssued = false;
		}

	    } catch (Throwable exception) {

		// unbindService can throw, for example when the connection is not registered; the state is
		// cleared anyway so the next ensureBound binds from scratch.
		serviceBound = false;

		liteService = null;

		bindIssued = false;

	    } finally {

		// Runs on every path, so a failed unbind cannot leave ensureBound blocked.
		connecting = false;
	    }
	}
    }

    @Override
    public boolean isConnected() {

	synchronized (this) {

	    // Both the flag and the proxy must be present; the ServiceConnection callbacks set and
	    // clear them together.
	    return serviceBound && liteService != null;
	}
    }

    @Override
    public void disconnect() {

	// When connected, this asks the remote side to kill its process and ignores remote failures;
	// otherwise it only stops the connection helper.
	if (isConnected()) {
	    try {
		if (liteService != null) {

		    SnapshotLog.log("WpsSnapshotTag", "killProcess is invoking");

		    liteService.killProcess(null);
		}

	    } catch (RemoteException remoteException) {
	    }

	} else {

	    connectionHelper.stop();
	}
    }

    public Context context;

    @Override
    public void release(Context context) {

	synchronized (this) {

	    // Stores the last context passed in; it is assigned only here.
	    this.context = context;

	    // An explicit intent with a fixed package and service class, so only that component is
	    // bound.
	    Intent intent = new Intent(
		    "cn.norvavio.moffice.service.lite.work.snapshot.actionv2");

	    intent.setPackage("cn.norvavio.moffice.lite");
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    intent.setClassName("cn.norvavio.moffice.lite",
		    "cn.norvavio.moffice.service.lite.work.snapshot.SnapshotLiteServiceV2");
	    intent.putExtra("issupport_stopprocess", true);
	    // BIND_AUTO_CREATE starts the service if needed; the boolean result becomes bindIssued
	    // and, in ensureBound, connecting.
	    bindIssued = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

	    SnapshotLog.log("WpsSnapshotTag", "bindService is invoking");
	}
    }

    @Override
    public void onTimeout() {

	disconnect();
    }

    @Override
    public void snapshot(final SnapshotTask task) throws RemoteException {

	// Without a proxy, the owner is told at once that the task failed, and gets the input path and
	// URI so it can match the result.
	if (liteService == null) {

	    SnapshotLog.log("WpsSnapshotTag", "generateThumbnail is invoking,  mOfficeLiteService == null");

	    if (task != null && task.getOwner() != null) {

		Bundle bundle = new Bundle();

		bundle.putString("inputPath", task.getPath());

		bundle.putParcelable("inputUri", task.getUri());

		task.getOwner().onResult(false, bundle, task);
	    }

	} else {

	    if (null == task) {

		SnapshotLog.log("WpsSnapshotTag", "generateThumbnail is invoking,  toLoad == null");

	    } else if (null == task.getOwner()) {

		SnapshotLog.log("WpsSnapshotTag", "generateThumbnail is invoking,  toLoad.getInnerCallback == null");

		// A task with no owner is still removed from the scheduler, so it does not stay pending.
		scheduler.finishTask(task);

	    } else {

		Bundle extraEntryBundle = null;

		// The extra bundle is sent only for a non-empty tag; otherwise generateThumbnail receives
		// null.
		if (!TextUtils.isEmpty(task.getTag())) {

		    extraEntryBundle = new Bundle();

		    extraEntryBundle.putString("MINETYPE", task.getTag());
		}

		// The task is registered with the scheduler and loader before the remote call, so a fast
		// reply finds it already there.
		scheduler.addTask(task);

		thumbnailLoader.refresh(task);

		SnapshotLog.log("WpsSnapshotTag", "generateThumbnail is invoking");

		liteService.generateThumbnail(new SnapshotCallback.Stub() {

		    @Override
		    public void onResult(boolean state, Bundle bundle) {

			// The task is finished on the scheduler before the owner is called back, on whatever
			// thread delivers the binder callback.
			scheduler.finishTask(task);

			scheduler.notifyTaskDone();

			if (task != null && task.getOwner() != null) {

			    // A reply bundle without an input URI gets the task's URI added; a null bundle is
			    // passed on as null.
			    if (null != bundle && bundle.get("inputUri") == null) {

				bundle.putParcelable("inputUri", task.getUri());
			    }

			    task.getOwner().onResult(state, bundle, task);
			}
		    }

		}, task.getUri(), task.getOutputPath(), extraEntryBundle);
	    }
	}
    }
}
