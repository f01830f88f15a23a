/*
 * Loads icons and labels for app entries into image views off the main thread, keeping results in
 * a size-bounded memory cache and a disk cache. loadThumbnail keys each request by a tag that it
 * also stores on the view, serves memory hits at once and queues misses. A single LoaderThread
 * drains that queue through runLoop, which tries the disk cache, then the listener's createDetail,
 * and posts results back to the main thread. Each stage rechecks the view's tag, so a view rebound
 * to another file meanwhile is left alone. The shared instance comes from getInstance, and release
 * or resetInstance stop its thread.
 */
package app.thumbnail2;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import app.base.BaseFileBean;
import com.jakewharton.disklrucache.DiskLruCache;
import com.velvatra.common.MyApplication;
import com.velvatra.common.imageloader.application.ApplicationInfoDetail;
import com.velvatra.common.utils.FileLogger;
import com.velvatra.common.utils.FileManagerUtils;
import image.cache.BitmapCacheManager;
import androidx.collection.LruCache;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ApplicationInfoLoader {
    /**
     * Name of the disk cache opened through BitmapCacheManager, both for lookups in runLoop and
     * for clearAllCache.
     */
    private static final String LOAD_DISK_CACHE = "application_info";
    private static final String TAG = "ApplicationInfoLoader";
    /**
     * Shared loader, written by getInstance and set back to null by resetInstance.
     */
    public static ApplicationInfoLoader instance;
    /**
     * Monitor that runLoop waits on until notifyReady sets ready and wakes it.
     */
    public Object lock = new Object();
    /**
     * Results are posted here, so views and the memory cache are updated on the main thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public LoaderThread loaderThread;
    /**
     * Pending LoadRequest items: loadThumbnail puts them and the loader thread takes them one at a
     * time, in arrival order.
     */
    public BlockingQueue requestQueue = new LinkedBlockingQueue();
    /**
     * Memory cache keyed by tag. Each entry weighs getSize()/1024 and the total is capped at 3072
     * such units; for example a detail whose getSize is 40000 weighs 39, and one under 1024 weighs
     * 0.
     */
    public volatile LruCache bitmapCache = new LruCache<String, ApplicationInfoDetail>(3072) {
        @Override
        public void entryRemoved(boolean z, String str, ApplicationInfoDetail applicationInfoDetail, ApplicationInfoDetail applicationInfoDetail2) {
            recycleIfUnused(z, str, applicationInfoDetail, applicationInfoDetail2);
        }

        @Override
        public int sizeOf(String str, ApplicationInfoDetail applicationInfoDetail) {
            return detailSize(str, applicationInfoDetail);
        }

        // Recycles the old bitmap only when an entry is replaced by a detail holding a different
        // bitmap; plain evictions, where the new value is null, leave the bitmap untouched.
        public void recycleIfUnused(boolean z, String str, ApplicationInfoDetail applicationInfoDetail, ApplicationInfoDetail applicationInfoDetail2) {
            if (applicationInfoDetail != null && applicationInfoDetail2 != null && applicationInfoDetail.mBitmap != applicationInfoDetail2.mBitmap) {
                if (applicationInfoDetail.mBitmap != null && !applicationInfoDetail.mBitmap.isRecycled()) {
                    applicationInfoDetail.mBitmap.recycle();
                    applicationInfoDetail.mBitmap = null;
                }
            }
        }

        public int detailSize(String str, ApplicationInfoDetail applicationInfoDetail) {
            return applicationInfoDetail.getSize() / 1024;
        }
    };
    public volatile boolean ready;

    /**
     * Builds the instance once under the class lock, then calls notifyReady so the thread started
     * in the constructor can get past its wait in runLoop.
     */
    public static synchronized ApplicationInfoLoader getInstance() {
        ApplicationInfoLoader applicationInfoLoader;
        synchronized (ApplicationInfoLoader.class) {
            if (instance == null) {
                synchronized (ApplicationInfoLoader.class) {
                    if (instance == null) {
                        instance = new ApplicationInfoLoader();
                        instance.notifyReady();
                    }
                }
            }
            applicationInfoLoader = instance;
        }
        return applicationInfoLoader;
    }

    public static void resetInstance() {
        // Stops the current loader thread and clears the static field. The next getInstance
        // builds a new loader with its own thread and queue.
        if (instance != null) {
            instance.stopLoaderThread();
        }
        instance = null;
    }

    /**
     * Setting running to true is what ends the loop in LoaderThread.run; the interrupt wakes the
     * thread if it is blocked in take or wait, making runLoop catch InterruptedException.
     */
    private void stopLoaderThread() {
        if (this.loaderThread != null) {
            this.loaderThread.running = true;
            this.loaderThread.interrupt();
        }
    }

    /**
     * The worker thread starts here, before getInstance has marked the loader ready.
     */
    public ApplicationInfoLoader() {
        startLoaderThread();
    }

    public static LruCache getCache(ApplicationInfoLoader loader) {
        return loader.bitmapCache;
    }

    public static void processQueue(ApplicationInfoLoader loader) {
        loader.runLoop();
    }

    /**
     * True only when the view still carries this key; two nulls also match.
     */
    public final boolean isTagMatch(String str, ImageView imageView) {
        return Objects.equals(str, imageView.getTag());
    }

    /**
     * Empties the memory cache, whose evicted bitmaps are not recycled, then deletes the whole
     * disk cache; a failed delete is only logged.
     */
    public void clearAllCache() {
        if (this.bitmapCache != null) {
            this.bitmapCache.evictAll();
        }
        DiskLruCache openCache = BitmapCacheManager.openDiskCache(MyApplication.getAppContext(), LOAD_DISK_CACHE);
        if (openCache != null) {
            try {
                openCache.delete();
            } catch (IOException e) {
                FileLogger.errorWithTag(TAG, "clearAllCache has error:" + e.getMessage());
            }
        }
    }

    /**
     * Stops the thread, clears the shared instance when it is this one, and empties the memory
     * cache. It also runs on the loader thread after an interruption or a NullPointerException in
     * runLoop.
     */
    public void release() {
        stopLoaderThread();
        if (instance == this) {
            resetInstance();
        }
        if (this.bitmapCache != null) {
            this.bitmapCache.evictAll();
        }
    }

    /**
     * Key made of the path, the size in hex, the dark-mode flag and the modification time in hex;
     * for example path /a.apk, size 4096, light mode and time 255 give "/a.apk1000falseff". The
     * theme flag keeps light and dark results apart.
     */
    public final String buildTag(BaseFileBean baseFileBean, ImageView imageView) {
        boolean isDarkMode = FileManagerUtils.isDarkMode(MyApplication.getAppContext());
        String str2 = baseFileBean.getPath() + Long.toHexString(baseFileBean.getSize()) + isDarkMode;
        if (baseFileBean.getDateModified() > 0) {
            str2 = str2 + Long.toHexString(baseFileBean.getDateModified());
        } else if (new File(baseFileBean.getPath()).exists()) {
            str2 = str2 + Long.toHexString(0);
        } else {
            Object tag = imageView.getTag();
            if (tag instanceof String) {
                String str3 = (String) tag;
                if (str3.startsWith(str2)) {
                    FileLogger.debugWithTag(TAG, " load old tag = " + tag);
                    str2 = str3;
                }
            }
        }
        return str2;
    }

    /**
     * The tag is set before anything else so that later tag checks can tell when the view has been
     * rebound.
     */
    public void loadThumbnail(BaseFileBean baseFileBean, ImageView imageView, ThumbnailLoaderListener thumbnailLoaderListener) {
        String buildTag = buildTag(baseFileBean, imageView);
        if (TextUtils.isEmpty(buildTag)) {
            FileLogger.debugWithTag(TAG, " load tag has null and path:" + baseFileBean.getPath());
            return;
        }
        imageView.setTag(buildTag);
        ApplicationInfoDetail applicationInfoDetail = (ApplicationInfoDetail) this.bitmapCache.get(buildTag);
        // Cache miss: hand the work to the loader thread; put only waits if the queue is full.
        if (applicationInfoDetail == null) {
            try {
                this.requestQueue.put(new LoadRequest(buildTag, baseFileBean.getPath(), imageView, thumbnailLoaderListener));
            } catch (InterruptedException unused) {
                FileLogger.warnWithTag(TAG, "load put image view be interrupted.");
            }
        } else {
            FileLogger.verboseWithTag(TAG, " load applicationInfoDetail = " + applicationInfoDetail.mApkName + " " + applicationInfoDetail.mApkVersion);
            if (isTagMatch(buildTag, imageView)) {
                // Hit: deliver on the calling thread, then clear the listener, which ends its use.
                thumbnailLoaderListener.showBitmap(imageView, applicationInfoDetail.mBitmap, buildTag);
                thumbnailLoaderListener.notifyDetail(applicationInfoDetail.mApkName, applicationInfoDetail.mApkVersion, baseFileBean.getPath());
                thumbnailLoaderListener.clear();
            }
        }
    }

    public final void startLoaderThread() {
        if (this.loaderThread == null) {
            this.loaderThread = new LoaderThread(this);
            this.loaderThread.start();
        }
    }

    /**
     * Handles one request per call; LoaderThread calls it repeatedly, and take blocks until a
     * request arrives.
     */
    public final void runLoop() {
        try {
            LoadRequest loadRequest = (LoadRequest) this.requestQueue.take();
            if (loadRequest != null) {
                final String key = LoadRequest.getKey(loadRequest);
                final String path = LoadRequest.getPath(loadRequest);
                final ImageView imageView = LoadRequest.getView(loadRequest);
                // A view that is not visible is skipped without calling the listener.
                if (imageView.getVisibility() != View.VISIBLE) {
                    return;
                }
                // A tag other than key means the view now shows another file, so the request is
                // dropped.
                if (path != null && isTagMatch(key, imageView)) {
                    final ThumbnailLoaderListener callback = LoadRequest.getCallback(loadRequest);
                    DiskLruCache openCache = BitmapCacheManager.openDiskCache(MyApplication.getAppContext(), LOAD_DISK_CACHE);
                    // A disk hit with a bitmap is used as is; otherwise the detail is built from
                    // the path and, if it has a bitmap, saved to disk.
                    ApplicationInfoDetail loadedDetail = BitmapCacheManager.readFromCache(key, openCache);
                    if (loadedDetail == null || loadedDetail.mBitmap == null) {
                        loadedDetail = callback.createDetail(path, 64);
                        // Nothing could be built: clear the listener and close the disk cache
                        // before returning.
                        if (loadedDetail == null) {
                            callback.clear();
                            if (openCache != null) {
                                try {
                                    openCache.close();
                                } catch (Exception th) {
                                    FileLogger.errorWithTag(TAG, th.getMessage());
                                }
                            }
                            return;
                        } else if (!(openCache == null || loadedDetail.mBitmap == null)) {
                            BitmapCacheManager.saveToCache(key, loadedDetail, openCache);
                        }
                    }
                    // The disk cache is opened and closed again for every request.
                    if (openCache != null) {
                        try {
                            openCache.close();
                        } catch (Exception th2) {
                            FileLogger.errorWithTag(TAG, th2.getMessage());
                        }
                    }
                    final ApplicationInfoDetail applicationInfoDetail = loadedDetail;
                    final Bitmap bitmap = applicationInfoDetail.mBitmap;
                    final String str = applicationInfoDetail.mApkName;
                    final String str2 = applicationInfoDetail.mApkVersion;
                    // Recheck the tag, since the view may have been rebound during loading. On a
                    // match the memory cache is filled on the main thread and the result shown.
                    if (isTagMatch(key, imageView) && bitmap != null) {
                        this.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ApplicationInfoLoader.getCache(ApplicationInfoLoader.this).put(key, applicationInfoDetail);
                                FileLogger.debugWithTag(ApplicationInfoLoader.TAG, "realLoad put cache = " + key + " " + applicationInfoDetail.mApkName + " " + applicationInfoDetail.mApkVersion);
                                callback.showBitmap(imageView, bitmap, key);
                                callback.notifyDetail(str, str2, path);
                                callback.clear();
                            }
                        });
                    } else if (bitmap == null) {
                        this.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.showBitmap(imageView, null, key);
                                callback.notifyDetail(str, str2, path);
                                callback.clear();
                            }
                        });
                    } else {
                        callback.clear();
                    }
                }
            }
            // 等待加载器就绪
            if (!this.ready) {
                synchronized (this.lock) {
                    // The loop around wait rechecks ready after each wakeup.
                    while (!this.ready) {
                        this.lock.wait();
                    }
                }
            }
        } catch (NullPointerException unused) {
            release();
            FileLogger.warnWithTag(TAG, "load thumb image failed ");
        } catch (InterruptedException unused2) {
            release();
            FileLogger.warnWithTag(TAG, "asynchronous thumbnail loader thread interrupted");
        }
    }

    /**
     * ready is set before the lock is taken, so a thread woken by notifyAll sees it as true.
     */
    public void notifyReady() {
        this.ready = true;
        synchronized (this.lock) {
            this.lock.notifyAll();
        }
    }

    /**
     * One queued load; key is the view's tag at request time and is used to detect later
     * rebinding.
     */
    public static class LoadRequest {
        public String key;
        public String path;
        public ImageView view;
        public ThumbnailLoaderListener callback;

        public LoadRequest(String str, String str2, ImageView imageView, ThumbnailLoaderListener thumbnailLoaderListener) {
            this.key = str;
            this.path = str2;
            this.view = imageView;
            this.callback = thumbnailLoaderListener;
        }

        public static ThumbnailLoaderListener getCallback(LoadRequest loadRequest) {
            return loadRequest.callback;
        }

        public static String getPath(LoadRequest loadRequest) {
            return loadRequest.path;
        }

        public static String getKey(LoadRequest loadRequest) {
            return loadRequest.key;
        }

        public static ImageView getView(LoadRequest loadRequest) {
            return loadRequest.view;
        }
    }

    /**
     * Calls runLoop until running becomes true. The loader is held only weakly, so this thread
     * alone does not keep it reachable.
     */
    public static class LoaderThread extends Thread {
        public volatile boolean running = false;
        public WeakReference loaderRef;

        public LoaderThread(ApplicationInfoLoader applicationInfoLoader) {
            this.loaderRef = new WeakReference(applicationInfoLoader);
        }

        @Override
        public void run() {
            while (!this.running) {
                if (this.loaderRef.get() != null) {
                    ApplicationInfoLoader.processQueue((ApplicationInfoLoader) this.loaderRef.get());
                }
            }
            // Releases the loader once more after leaving the loop, if it is still reachable.
            if (this.loaderRef.get() != null) {
                ((ApplicationInfoLoader) this.loaderRef.get()).release();
            }
        }
    }

}
