/*
 * Holds builder-style request data for one thumbnail; setters return this for chaining, and
 * SnapshotManager.createTask copies the fields into a SnapshotTask. key, outputName and tag have
 * getters but no setters, so only direct assignment to the public fields sets them.
 */
package app.snapshot;

import android.net.Uri;

public class SnapshotParams {
    public Uri uri;                    // 文件的URI
    public long sizeHint;        // 文件大小
    /**
     * Becomes the task's size limit, which is part of the memory cache key.
     */
    public long cacheTime;
    public String inputPath;
    public String outputName;
    public String key;
    public String tag;

    public SnapshotParams setSizeHint(long i) {
        this.sizeHint = i;
        return this;
    }

    public long getSizeHint() {
        return sizeHint;
    }

    public SnapshotParams setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public Uri getUri() {
        return uri;
    }

    public String getKey() {
        return key;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public SnapshotParams setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
        return this;
    }

    public String getInputPath() {
        return inputPath;
    }

    public SnapshotParams setInputPath(String inputPath) {
        this.inputPath = inputPath;
        return this;
    }

    public String getOutputName() {
        return outputName;
    }

    public String getTag() {
        return tag;
    }

    public SnapshotParams setTag(String tag) {
        this.tag = tag;
        return this;
    }
}
