/*
 * Coordinates thumbnail requests. createTask builds a SnapshotTask from SnapshotParams, and
 * loadOrQueue serves it from the memory cache when a valid bitmap is stored there. Otherwise
 * queueTask adds it to the shared list and runs a LoadTask that hands it to ThumbnailHost. Results
 * come back through onResult, which posts the user callback to the main thread, optionally decodes
 * the output into the memory cache, then clears the task's owner and dequeues it. enableAsyncFlag
 * chooses between two lazily built LIFO pools and the calling thread. ComponentEnabler's mode
 * decides whether paths or URIs are reported.
 */
package app.snapshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SnapshotManager implements SnapshotTask.ResultListener {
    public static boolean logEnabled = true;
    /**
     * Created by getInstance and cleared by release; the context from the first getInstance call
     * is the one kept.
     */
    public static SnapshotManager instance = null;

    public BitmapMemoryCache cache;
    public final int processorCount = Runtime.getRuntime().availableProcessors();
    /**
     * Four threads per core with a minimum of 16; 2 cores give 16, and 8 cores give 32.
     */
    public final int poolSize = Math.max(processorCount * 4, 16);
    public boolean hasCacheFlag = true;
    public boolean enableAsyncFlag = true;
    public ExecutorService executorService;
    public ExecutorService callbackExecutorService;
    public Context context;
    public SnapshotTask currentTask;
    public CopyOnWriteArrayList<SnapshotTask> queueTask;
    public ThumbnailHost otherMethods;

    public SnapshotManager(Context context) {
        this.context = context;
        queueTask = new CopyOnWriteArrayList<>();
        // ThumbnailHost gets this same list, so adds and removes made here are visible to it.
        otherMethods = new ThumbnailHost(context, queueTask);
    }

    public static final SnapshotManager getInstance(Context context) {
        if (instance == null) {
            instance = new SnapshotManager(context);
        }
        return instance;
    }

    /**
     * Creates each pool once and only in async mode; in synchronous mode the pools stay null.
     */
    public final void ensureExecutors() {
        if (enableAsyncFlag) {
            if (executorService == null) {
                executorService = createExecutor();
            }
            if (callbackExecutorService == null) {
                callbackExecutorService = createExecutor();
            }
        }
    }

    public final void ensureMemoryCacheInstance() {
        if (hasCacheFlag && cache == null) {
            cache = new BitmapMemoryCache();
        }
    }

    public boolean isStorageReady() {
        return ComponentEnabler.getInstance(this.context).isUriMode() || ComponentEnabler.getInstance(this.context).isPathMode();
    }

    @Override
    public void onResult(final boolean isCacheToMemory, Bundle bundle, final SnapshotTask toLoad) {
        if (bundle == null) {
            SnapshotLog.log("DocSnapshotTag", "onResult is invoking;  bundle == null");
            // A null bundle reports failure by giving the callback nulls for every value; toLoad
            // must be non-null, because it is dereferenced here and again below.
            invokeCallback(toLoad.getParams(), null, null, null, null, null);
        } else {
            SnapshotLog.log("DocSnapshotTag", "onResult is invoking;  bundle != null");
            final String outputPath = (String) bundle.get("outputPath");
            final Uri outputUri = (Uri) bundle.get("outputUri");
            final Uri uri = (Uri) bundle.get("inputUri");
            final String path = (String) bundle.get("inputPath");
            if (toLoad != null && toLoad.getParams() != null) {
                SnapshotLog.log("DocSnapshotTag", "onResult is invoking;  toLoad.getOnSnapshotCallback != null");
                invokeCallback(toLoad.getParams(), path, outputPath, uri, outputUri, null);
            }
            // Caching decodes the output image, so in async mode it runs on the callback pool
            // rather than on the caller's thread.
            if (isCacheToMemory) {
                Runnable caching = new Runnable() {
                    @Override
                    public void run() {
                        if (SnapshotManager.this.hasCacheFlag) {
                            SnapshotManager.this.ensureMemoryCacheInstance();
                            // This is the same key that loadOrQueue looks up, so a later request
                            // with the same input, output path and size limit hits the cache.
                            String key = SnapshotManager.this.buildCacheKey(toLoad, path, uri);
                            Bitmap bitmap = SnapshotManager.this.loadBitmap(outputPath, outputUri);
                            if (bitmap != null) {
                                SnapshotManager.this.cache.put(key, bitmap);
                            }
                        }
                    }
                };
                if (enableAsyncFlag) {
                    ensureExecutors();
                    callbackExecutorService.submit(caching);
                } else {
                    caching.run();
                }
            }
        }
        // Clearing the owner makes OverTimeHeart skip this task, and removing it from queueTask
        // ends its tracking.
        toLoad.setOwner(null);
        if (queueTask != null && queueTask.contains(toLoad)) {
            queueTask.remove(toLoad);
        }
    }

    public final void invokeCallback(final SnapshotTask.SnapshotCallback onSnapshotCallback, final String path, final String outputPath, final Uri uri, final Uri outputUri, final Bitmap cachedBitmap) {
        if (onSnapshotCallback == null) {
            SnapshotLog.log("DocSnapshotTag", "callbackInner is invoking;  onSnapshotCallback == null ");
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                SnapshotLog.log("DocSnapshotTag", "callbackInner is invoking; is callbacking to main");
                // The mode is read when the runnable runs on the main thread, not when it is
                // posted; if neither mode is set, nothing is delivered.
                if (ComponentEnabler.getInstance(context).isUriMode()) {
                    onSnapshotCallback.onUriLoaded(uri, outputUri, cachedBitmap);
                } else if (ComponentEnabler.getInstance(context).isPathMode()) {
                    onSnapshotCallback.onPathLoaded(path, outputPath, cachedBitmap);
                }
            }
        };
        // Always posts, even from the main thread, so the callback runs on a later pass of the
        // main looper.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(runnable);
    }

    public void cancelSnapshot(SnapshotParams thumbnailRequestData) {
        SnapshotLog.log("DocSnapshotTag", "cancelSnapshot is invoking");
        if (thumbnailRequestData != null && currentTask != null) {
            // Only the most recently created task can be cancelled, and only when its URI equals
            // the request's URI.
            if (thumbnailRequestData.getUri().equals(currentTask.uri)) {
                currentTask.setOwner(null);
                if (queueTask != null && queueTask.contains(currentTask)) {
                    queueTask.remove(currentTask);
                }
                if (otherMethods.getWaitingTasks() != null && otherMethods.getWaitingTasks().contains(currentTask)) {
                    otherMethods.getWaitingTasks().remove(currentTask);
                }
                otherMethods.cancel(currentTask);
            }
        }
    }

    public void clearDiskCache() {
        String cacheDir = FileUtils2.getCacheDir(context);
        // Removes only files older than five days, not the whole directory.
        FileUtils2.clearExpired(new File(cacheDir));
    }

    public final ExecutorService createExecutor() {
        PoolQueue executorDeque = new PoolQueue();
        // Fixed-size pool; because PoolQueue is LIFO, once all threads are busy the most recently
        // submitted task is picked up first.
        return new ThreadPoolExecutor(poolSize, poolSize, 0, TimeUnit.MILLISECONDS, executorDeque);
    }

    /**
     * Releases the host and memory cache of the static instance, then this object's disk cache and
     * pools. Afterwards getInstance builds a new manager.
     */
    public void release() {
        if (instance != null && instance.otherMethods != null) {
            instance.otherMethods.release();
        }
        if (instance != null && instance.cache != null) {
            instance.cache.clear();
        }
        clearDiskCache();
        if (executorService != null) {
            executorService.shutdown();
            executorService = null;
        }
        if (callbackExecutorService != null) {
            callbackExecutorService.shutdown();
            callbackExecutorService = null;
        }
        instance = null;
    }

    public final Bitmap loadBitmap(String path, Uri uri) {
        Bitmap bitmap = null;
        try {
            // URI mode reads through the content resolver and closes the stream even if decoding
            // throws. Path mode decodes the file directly. Any exception yields null.
            if (ComponentEnabler.getInstance(context).isUriMode() && uri != null) {
                InputStream in = context.getContentResolver().openInputStream(uri);
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    if (in != null) {
                        in.close();
                    }
                }
            } else if (ComponentEnabler.getInstance(context).isPathMode() && !TextUtils.isEmpty(path)) {
                bitmap = BitmapFactory.decodeFile(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    public final String buildCacheKey(SnapshotTask toShot, String path, Uri uri) {
        String requestCacheId = "";
        if (ComponentEnabler.getInstance(context).isUriMode()) {
            // Concatenates input, output path and size limit. Input /a.pdf, output /c/t and limit
            // 3 give /a.pdf/c/t3.
            requestCacheId = uri + toShot.getOutputPath() + toShot.getSizeLimit();
        } else if (ComponentEnabler.getInstance(context).isPathMode()) {
            requestCacheId = path + toShot.getOutputPath() + toShot.getSizeLimit();
        }
        return requestCacheId;
    }

    public String getMimeType(String suffix) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
        // Unknown extensions get a synthetic type; for example, xyz becomes snapshot/xyz.
        if (TextUtils.isEmpty(type)) {
            type = "snapshot/" + suffix;
        }
        return type;
    }

    public SnapshotTask createTask(SnapshotParams thumbnailRequestData, SnapshotTask.SnapshotCallback onSnapshotCallback) {
        if (thumbnailRequestData == null) {
            throw new NullPointerException("thumbnailRequestData is null");
        }
        // The mapping is as follows: cache time becomes the size limit, and setTag stores the
        // input path as pathKey. The constructor's tag argument becomes what getOutputPath
        // returns.
        SnapshotTask toLoad = new SnapshotTask(this, thumbnailRequestData.getKey(), thumbnailRequestData.getOutputName(), thumbnailRequestData.getUri(), thumbnailRequestData.getTag(), thumbnailRequestData.getSizeHint()).setOwner(this).setParams(onSnapshotCallback).setSizeLimit(thumbnailRequestData.getCacheTime()).setTag(thumbnailRequestData.getInputPath());
        // Stored as currentTask, the only task cancelSnapshot can cancel.
        return currentTask = toLoad;
    }

    public void setLogEnabled(boolean logEnabled) {
        SnapshotManager.logEnabled = logEnabled;
    }

    public final boolean isValidBitmap(Bitmap bitmap) {
        // Rejects null, recycled or zero-sized bitmaps, so an unusable cache entry falls through
        // to a fresh load.
        return !(bitmap == null || bitmap.isRecycled() || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0);
    }

    public void loadOrQueue(final SnapshotTask toLoad) {
        if (hasCacheFlag) {
            ensureMemoryCacheInstance();
            String memoryCacheKey = buildCacheKey(toLoad, toLoad.getPath(), toLoad.getUri());
            Bitmap bmp = cache.get(memoryCacheKey);
            if (isValidBitmap(bmp)) {
                final Bitmap cachedBitmap = bmp;
                final SnapshotTask tast = toLoad;
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (toLoad != null && toLoad.getParams() != null) {
                            invokeCallback(toLoad.getParams(), toLoad.getPath(), null, toLoad.getUri(), null, cachedBitmap);
                            // On a cache hit the owner is cleared only when a callback exists, and
                            // the task is never added to queueTask.
                            tast.setOwner(null);
                        }
                    }
                };
                if (enableAsyncFlag) {
                    ensureExecutors();
                    callbackExecutorService.submit(runnable);
                } else {
                    runnable.run();
                }
            } else {
                queueTask(toLoad);
            }
        } else {
            queueTask(toLoad);
        }
    }

    public final void queueTask(SnapshotTask toLoad) {
        SnapshotLog.log("DocSnapshotTag", "queuePhoto is invoking;");
        // The contains check keeps duplicates out of the list, but each call still runs a new
        // LoadTask.
        if (queueTask != null && !queueTask.contains(toLoad)) {
            queueTask.add(toLoad);
        }
        LoadTask task = new LoadTask(toLoad);
        if (enableAsyncFlag) {
            ensureExecutors();
            executorService.submit(task);
        } else {
            task.run();
        }
    }

    public void setAsyncEnabled(boolean asyncEnabled) {
        this.enableAsyncFlag = asyncEnabled;
        // Turning async on builds the pools immediately.
        ensureExecutors();
    }

    public void setMemoryCacheEnabled(boolean memoryCacheEnabled) {
        this.hasCacheFlag = memoryCacheEnabled;
        // Enabling the cache creates it at once; disabling keeps the existing instance and its
        // contents.
        ensureMemoryCacheInstance();
    }

    /**
     * Runnable that hands one task to ThumbnailHost.load and registers itself as that task's
     * loader.
     */
    public class LoadTask implements Runnable {
        public SnapshotTask task;

        public LoadTask(SnapshotTask toLoad) {
            task = toLoad;
            toLoad.setLoader(this);
        }

        /**
         * Errors from load are printed and reported to the task as a null result.
         */
        @Override
        public void run() {
            try {
                otherMethods.load(context, task);
            } catch (Throwable th) {
                th.printStackTrace();
                onResult(false, null, task);
            }
        }
    }

    // LIFO queue: newest requests are taken first
    public class PoolQueue extends LinkedBlockingDeque {
        private static final long serialVersionUID = -4114786347960826122L;

        public PoolQueue() {
        }

        @Override
        public boolean offer(Object e) {
            // ThreadPoolExecutor enqueues through offer, so new work goes to the head and is taken
            // before older work.
            return super.offerFirst(e);
        }

        @Override
        public Object remove() {
            return super.removeFirst();
        }
    }
}
