/*
 * Represents one thumbnail request as it moves through SnapshotManager and the timeout watchdog. A
 * non-null owner marks the task as pending; it starts as the manager, and clearing it makes
 * timeout checks skip the task. startTime is set at construction and can be reset to extend the
 * allowed time. load routes the task back through the manager's cache lookup and queue.
 */
package app.snapshot;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

public class SnapshotTask {
    public SnapshotManager manager;
    public SnapshotCallback params;
    public String path;  // 文件的路径
    public String name;
    public String tag;
    public long sizeLimit;
    public long startTime; // 开始时间for 超时处理
    public long sizeHint;

    public String pathKey;
    public ResultListener owner; // 该task的所有人
    public Uri uri;  // URI
    public SnapshotManager.LoadTask loader;

    public SnapshotTask(SnapshotManager manager, String pathKey, String name, Uri uri, String tag, long fileSize) {
        this.manager = manager;
        // The pathKey argument goes into path; the pathKey field is set only through setTag.
        this.path = pathKey;
        this.name = name;
        this.uri = uri;
        this.tag = tag;
        this.sizeHint = fileSize;
        this.startTime = System.currentTimeMillis();
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long timeMills) {
        this.startTime = timeMills;
    }

    /**
     * Returns pathKey, the value stored by setTag, not the tag field.
     */
    public String getTag() {
        return pathKey;
    }

    public Uri getUri() {
        return uri;
    }

    public ResultListener getOwner() {
        return owner;
    }

    public SnapshotTask setOwner(ResultListener owner) {
        this.owner = owner;
        return this;
    }

    public String getPath() {
        return path;
    }

    public long getSizeLimit() {
        return sizeLimit;
    }

    public SnapshotTask setSizeLimit(long sizeLimit) {
        this.sizeLimit = sizeLimit;
        return this;
    }

    public SnapshotTask setParams(SnapshotCallback snapshotRequestData) {
        this.params = snapshotRequestData;
        return this;
    }

    public SnapshotCallback getParams() {
        return params;
    }

    public String getName() {
        return name;
    }

    public void setName(String thumbName) {
        this.name = thumbName;
    }

    public SnapshotTask setTag(String key) {
        this.pathKey = key;
        return this;
    }

    /**
     * Returns the constructor's tag argument, which SnapshotManager uses as the output path in
     * cache keys.
     */
    public String getOutputPath() {
        return tag;
    }

    public void setLoader(SnapshotManager.LoadTask loader) {
        this.loader = loader;
    }

    public void load() {
        manager.loadOrQueue(this);
    }

    public long getSizeHint() {
        return sizeHint;
    }

    public interface ResultListener {
        public abstract void onResult(boolean isCacheToMemory, Bundle bundle, SnapshotTask toLoad);
    }

    public interface SnapshotCallback {
        public abstract void onUriLoaded(Uri uri, Uri uri2, Bitmap bitmap);

        public abstract void onPathLoaded(String inputpath, String outputPath, Bitmap bitmap);
    }
}
