/*
 * Defines the contract for a snapshot backend connection: connect and disconnect manage the link,
 * startSnapshot and snapshot submit tasks, and release frees resources for a context.
 */
package app.snapshot;

import android.content.Context;
import android.os.RemoteException;

import java.util.List;

public interface SnapshotService {
    void connect(Context context);

    void startSnapshot(Context context, LoadListener loadListener, List<SnapshotTask> runningTasks, SnapshotTask toLoad);

    void snapshot(SnapshotTask toLoad) throws RemoteException;

    void release(Context context);

    boolean isConnected();

    void disconnect();
}
