/*
 * Receives a task when its load completes, together with a boolean flag.
 */
package app.snapshot;

public interface LoadListener {
    public abstract void onLoadComplete(boolean isSameToLe, SnapshotTask toLoad);
}
