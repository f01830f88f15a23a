package app.snapshot;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.norvavio.moffice.work.snapshot.SnapshotConnector;

/**
 * Runs SnapshotManager's tasks through the office app's lite snapshot service: tasks wait in
 * pendingTasks until the service is connected, then run one call each and are tracked while the
 * service works on them. The heartbeats (CallbackHeart, OverTimeHeart) watch both lists.
 */
public class ThumbnailHost implements LoadListener {
    public final Context context;
    public final List<SnapshotTask> waitingTasks;
    public final List<SnapshotTask> pendingTasks = new CopyOnWriteArrayList<>();
    public final List<SnapshotTask> runningTasks = new CopyOnWriteArrayList<>();
    public final CallbackHeart connectionHelper = new CallbackHeart();
    public final OverTimeHeart thumbnailLoader;
    public final SnapshotService service;

    public ThumbnailHost(Context context, List<SnapshotTask> waitingTasks) {
        this.context = context;
        this.waitingTasks = waitingTasks;
        thumbnailLoader = new OverTimeHeart(this);
        service = new SnapshotConnector(this);
    }

    public CallbackHeart getConnectionHelper() {
        return connectionHelper;
    }

    public OverTimeHeart getThumbnailLoader() {
        return thumbnailLoader;
    }

    public List<SnapshotTask> getWaitingTasks() {
        return waitingTasks;
    }

    public List<SnapshotTask> getRunningTasks() {
        return runningTasks;
    }

    public List<SnapshotTask> getBoundTasks() {
        return runningTasks;
    }

    public List<SnapshotTask> getUnboundTasks() {
        return pendingTasks;
    }

    public boolean isBindSuccess() {
        return service.isConnected();
    }

    public void load(Context context, SnapshotTask task) {
        service.startSnapshot(context, this, pendingTasks, task);
    }

    /** The service is connected: with a task, run it; without, run every task that waited. */
    @Override
    public void onLoadComplete(boolean connected, SnapshotTask task) {
        if (task != null) {
            run(task);
            return;
        }
        for (SnapshotTask pending : pendingTasks) {
            pendingTasks.remove(pending);
            run(pending);
        }
    }

    private void run(SnapshotTask task) {
        try {
            service.snapshot(task);
        } catch (RemoteException e) {
            SnapshotLog.log("DocSnapshotTag", "snapshot failed: " + e);
            finishTask(task);
            if (task.getOwner() != null) {
                Bundle bundle = new Bundle();
                bundle.putString("inputPath", task.getPath());
                bundle.putParcelable("inputUri", task.getUri());
                task.getOwner().onResult(false, bundle, task);
            }
        }
    }

    public void addTask(SnapshotTask task) {
        if (!runningTasks.contains(task)) {
            runningTasks.add(task);
        }
        connectionHelper.beat();
    }

    public void finishTask(SnapshotTask task) {
        runningTasks.remove(task);
    }

    public void notifyTaskDone() {
        connectionHelper.beat();
    }

    public void stopConverting(boolean stopped) {
        connectionHelper.beat();
    }

    public void cancel(SnapshotTask task) {
        pendingTasks.remove(task);
        runningTasks.remove(task);
    }

    /** Stops the heartbeats and unbinds the service (SnapshotService.connect unbinds). */
    public void release() {
        thumbnailLoader.stop();
        connectionHelper.stop();
        service.connect(context);
        pendingTasks.clear();
        runningTasks.clear();
    }
}
