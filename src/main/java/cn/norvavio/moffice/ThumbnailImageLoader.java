/*
 * Turns document requests into snapshot bitmaps: createRequest builds a SnapshotRequest and
 * loadSnapshot first looks in an in-memory SnapshotCache, answering a hit directly and otherwise
 * wrapping the request in a SnapshotTask that runs RequestManager.load. The manager reports back
 * through onResult, which hands paths or URIs to the caller's callback on the main thread and,
 * when asked to save, decodes the output into the cache. Two thread pools, created on first use
 * when async mode is on, run task work and cache work apart from the caller. pendingRequests
 * tracks requests in flight and is shared with the RequestManager at construction.
 */
package cn.norvavio.moffice;

import com.bumptech.glide.RequestManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.InputStream;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThumbnailImageLoader implements SnapshotRequest.ResultListener {

  /**
   * 是否开启
   */
  public static boolean enabled = true;
  /**
   * 单例类
   */
  public static ThumbnailImageLoader instance = null;
  /**
   * snapshot loader
   */
  public RequestManager requestManager;

  /**
   * 进行中的请求
   */
  public CopyOnWriteArrayList<SnapshotRequest> pendingRequests;

  /**
   * queueExecutor runs SnapshotTasks and cacheExecutor runs cache-hit callbacks and
   * decode-and-store work; ensureExecutors creates both lazily and release shuts them down and
   * nulls them so they can be rebuilt.
   */
  public ExecutorService queueExecutor;
  public ExecutorService cacheExecutor;

  public final int cpuCount = Runtime.getRuntime().availableProcessors();
  /**
   * Both pools use this as core and maximum size, e.g. 2 cores gives max(8, 16) = 16 threads and 8
   * cores gives 32.
   */
  public final int maxThreads = Math.max(cpuCount * 4, 16);

  /**
   * cache completed photos
   */
  public SnapshotCache cache;
  /**
   * Checked at lookup and at store time, so turning it off skips the cache without discarding an
   * existing one.
   */
  public boolean cacheEnabled = true;

  /**
   * run I/O tasks on the executors instead of the calling thread
   */
  public boolean asyncEnabled = true;

  public Context context;
  /**
   * Set to the latest request from createRequest; cancelSnapshot can only cancel this one.
   */
  public SnapshotRequest currentRequest;

  public ThumbnailImageLoader(Context context) {
    this.context = context;
    pendingRequests = new CopyOnWriteArrayList<>();
    this.requestManager = new RequestManager(context, pendingRequests);
  }

  /**
   * 获取{@link ThumbnailImageLoader} 单例类
   */
  public static final ThumbnailImageLoader getInstance(Context context) {
    // The first caller's Context is kept; contexts passed later are ignored until release clears
    // the instance.
    if (instance == null) {
      instance = new ThumbnailImageLoader(context);
    }
    return instance;
  }

  /**
   * callback for the RequestManager, delivers the result and caches the output bitmap
   */
  @Override public void onResult(final boolean needsSave, final Bundle bundle,
      final SnapshotRequest toLoad) {
    // A null bundle is the failure path, also used by SnapshotTask when loading throws, and the
    // callback gets all nulls.
    if (bundle == null) {
      Logger.log("WpsSnapshotTag", "onResult is invoking;  bundle == null");
      callbackInner(toLoad.getOnSnapshotCallback(), null, null, null, null, null);
    } else {
      Logger.log("WpsSnapshotTag", "onResult is invoking;  bundle != null");
      final String outputPath = (String) bundle.get("outputPath");
      final Uri outputUri = (Uri) bundle.get("outputUri");
      final Uri inputUri = (Uri) bundle.get("inputUri");
      final String inputPath = (String) bundle.get("inputPath");
      if (toLoad != null && toLoad.getOnSnapshotCallback() != null) {
        Logger.log("WpsSnapshotTag",
            "onResult is invoking;  toLoad.getOnSnapshotCallback != null");
        callbackInner(toLoad.getOnSnapshotCallback(), inputPath, outputPath, inputUri, outputUri,
            null);
      }
      // Only results flagged for saving are decoded back from the output file or URI and stored
      // under the same key loadSnapshot looks up.
      if (needsSave) {
        final Runnable cacheRunnable = new Runnable() {
          @Override public void run() {
            if (cacheEnabled) {
              initCache();
              String key = buildCacheKey(toLoad, inputPath, inputUri);
              Bitmap bitmap = decodeBitmap(outputPath, outputUri);
              if (bitmap != null) {
                cache.put(key, bitmap);
              }
            }
          }
        };
        if (asyncEnabled) {
          ensureExecutors();
          cacheExecutor.submit(cacheRunnable);
        } else {
          cacheRunnable.run();
        }
      }
    }
    // Detaching the listener and dropping the request from the pending list happens for both
    // success and failure, so a finished request is not reported twice.
    toLoad.setResultListener(null);
    if (pendingRequests != null) {
      if (pendingRequests.contains(toLoad)) {
        pendingRequests.remove(toLoad);
      }
    }
  }

  public final void callbackInner(final SnapshotRequest.SnapshotCallback onSnapshotCallback,
      final String inputPath, final String outputPath, final Uri inputUri, final Uri outputUri,
      final Bitmap bitmap) {
    if (onSnapshotCallback == null) {
      Logger.log("WpsSnapshotTag", "callbackInner is invoking;  onSnapshotCallback == null ");
      return;
    }
    // Callbacks always run on the main thread, even when the result arrived on a pool thread.
    MainThread.post(new Runnable() {
      @Override public void run() {
        Logger.log("WpsSnapshotTag", "callbackInner is invoking; is callbacking to main");
        // The storage mode picks which callback variant fires; when it is neither URI nor path,
        // nothing is delivered.
        if (StorageMode.get(context).isUri()) {
          onSnapshotCallback.onUriSnapshot(inputUri, outputUri, bitmap);
        } else if (StorageMode.get(context).isPath()) {
          onSnapshotCallback.onPathSnapshot(inputPath, outputPath, bitmap);
        }
      }
    });
  }

  public boolean isStorageAvailable() {
    return StorageMode.get(context).isUri() || StorageMode.get(context).isPath();
  }

  /**
   * 设置开启或者关闭 ThumbnailImageLoader，默认为true
   */
  public void setEnabled(boolean enabled) {
    ThumbnailImageLoader.enabled = enabled;
  }

  public void cancelSnapshot(ThumbnailRequestData data) {
    Logger.log("WpsSnapshotTag", "cancelSnapshot is invoking");
    // Requests are matched by id against currentRequest only, so an older request cannot be
    // cancelled here.
    if (data != null
        && currentRequest != null
        && data.getId().equals(currentRequest.id)) {
      currentRequest.setResultListener(null);
      if (pendingRequests != null && pendingRequests.contains(currentRequest)) {
        pendingRequests.remove(currentRequest);
      }
      // The manager's own pending list is cleared too before asking it to cancel the running load.
      if (requestManager.getPendingRequests() != null
          && requestManager.getPendingRequests().contains(currentRequest)) {
        requestManager.getPendingRequests().remove(currentRequest);
      }
      requestManager.cancel(currentRequest);
    }
  }

  public void clearCacheDir() {
    String cacheDir = CacheDirUtils.getCacheDir(context);
    File file = new File(cacheDir);
    CacheDirUtils.delete(file);
  }

  public final Bitmap decodeBitmap(String path, Uri uri) {
    Bitmap bitmap = null;
    try {
      // In URI mode the stream comes from the content resolver and try-with-resources closes it
      // after decoding.
      if (StorageMode.get(context).isUri() && uri != null) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
          bitmap = BitmapFactory.decodeStream(in);
        }
      } else if (StorageMode.get(context).isPath() && !TextUtils.isEmpty(path)) {
        bitmap = BitmapFactory.decodeFile(path);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return bitmap;
  }

  public final String buildCacheKey(SnapshotRequest request, String path, Uri uri) {
    if (StorageMode.get(context).isUri()) {
      // Example: path "/d/a.docx", key "k1", format "png" gives "/d/a.docxk1png" in path mode; URI
      // mode puts the URI string first instead.
      return uri + request.getKey() + request.getFormat();
    } else if (StorageMode.get(context).isPath()) {
      return path + request.getKey() + request.getFormat();
    } else {
      return "";
    }
  }

  public final ExecutorService createExecutor() {
    LifoBlockingDeque<Runnable> queue = new LifoBlockingDeque<Runnable>();
    // With core size equal to max size, extra tasks wait in the deque, and because it inserts at
    // the head the newest request is served first.
    return new ThreadPoolExecutor(maxThreads, maxThreads, 0L, TimeUnit.MILLISECONDS, queue);
  }

  public void release() {
    if (instance != null && instance.requestManager != null) {
      instance.requestManager.release();
    }
    if (instance != null && instance.cache != null) {
      instance.cache.clear();
    }
    // Besides the in-memory cache, the on-disk cache directory is deleted here.
    clearCacheDir();
    if (queueExecutor != null) {
      queueExecutor.shutdown();
      queueExecutor = null;
    }
    if (cacheExecutor != null) {
      cacheExecutor.shutdown();
      cacheExecutor = null;
    }
    // Clearing the singleton makes the next getInstance build a fresh loader with new lists and
    // manager.
    instance = null;
  }

  public String getMimeType(String format) {
    String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(format);
    // Example: "png" maps to "image/png", while an extension the platform does not know, such as
    // "xyz", becomes "snapshot/xyz".
    return TextUtils.isEmpty(type) ? "snapshot/" + format : type;
  }

  public final void ensureExecutors() {
    if (asyncEnabled) {
      // Pools are only created in async mode, so calling this with async off leaves both executors
      // null.
      if (queueExecutor == null) {
        queueExecutor = createExecutor();
      }
      if (cacheExecutor == null) {
        cacheExecutor = createExecutor();
      }
    }
  }

  public final void initCache() {
    if (cacheEnabled && cache == null) {
      cache = new SnapshotCache();
    }
  }

  public SnapshotRequest createRequest(ThumbnailRequestData thumbnailRequestData,
      final SnapshotRequest.SnapshotCallback onSnapshotCallback) {
    Objects.requireNonNull(thumbnailRequestData, "thumbnailRequestData is null");
    SnapshotRequest toLoad =
        new SnapshotRequest(this, thumbnailRequestData.getUri(), thumbnailRequestData.getPath(),
            thumbnailRequestData.getId(), thumbnailRequestData.getExtra(),
            thumbnailRequestData.getOptions()).setResultListener(this)
            .setSnapshotCallback(onSnapshotCallback)
            .setSize(thumbnailRequestData.getSize())
            .setScale(thumbnailRequestData.getScale());
    // Recording the request here is what lets cancelSnapshot find it later by id.
    currentRequest = toLoad;
    return toLoad;
  }

  public void loadSnapshot(final SnapshotRequest request) {
    if (cacheEnabled) {
      initCache();
      String cacheKey;
      cacheKey = buildCacheKey(request, request.getPath(), request.getUri());
      final Bitmap bitmap = cache.get(cacheKey);
      // A hit must be a live bitmap with a positive size; a recycled or empty entry falls through
      // to a fresh load.
      if (isValid(bitmap)) {
        Runnable cacheRunnable = new Runnable() {
          @Override public void run() {
            if (request != null && request.getOnSnapshotCallback() != null) {
              // A cache hit has no output path or URI, so the callback gets nulls for those and
              // the bitmap itself.
              callbackInner(request.getOnSnapshotCallback(), request.getPath(), null,
                  request.getUri(), null, bitmap);
              request.setResultListener(null);
            }
          }
        };
        if (asyncEnabled) {
          ensureExecutors();
          cacheExecutor.submit(cacheRunnable);
        } else {
          cacheRunnable.run();
        }
      } else {
        queueRequest(request);
      }
    } else {
      queueRequest(request);
    }
  }

  public final void queueRequest(SnapshotRequest request) {
    Logger.log("WpsSnapshotTag", "queuePhoto is invoking;");
    // Duplicates are not added to the pending list, but a new task is still submitted on every
    // call.
    if (pendingRequests != null && !pendingRequests.contains(request)) {
      pendingRequests.add(request);
    }
    // Without async mode the task runs on the calling thread and blocks it until
    // RequestManager.load returns.
    SnapshotTask task = new SnapshotTask(request);
    if (asyncEnabled) {
      ensureExecutors();
      queueExecutor.submit(task);
    } else {
      task.run();
    }
  }

  /**
   * enable or disable background work, it's enabled by default.
   */
  public void setAsync(boolean async) {
    this.asyncEnabled = async;
    // Turning async on creates any missing pools right away; turning it off leaves existing pools
    // alive but unused.
    ensureExecutors();
  }

  /**
   * enable or disable internal cache
   */
  public void setCacheEnabled(boolean cacheEnabled) {
    this.cacheEnabled = cacheEnabled;
    // Creates the cache only when enabling; disabling keeps the current cache object.
    initCache();
  }

  public final boolean isValid(Bitmap bitmap) {
    return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
  }

  public class SnapshotTask implements Runnable {

    public SnapshotRequest request;

    public SnapshotTask(SnapshotRequest request) {
      this.request = request;
      // The request keeps a link to the task that will load it.
      request.setTask(this);
    }

    @Override public void run() {
      try {
        requestManager.load(context, request);
      } catch (Throwable t) {
        t.printStackTrace();
        // Any Throwable, including errors, is turned into a failed result so the callback still
        // fires and the request leaves the pending list.
        onResult(false, null, request);
      }
    }
  }

  /**
   * Deque that inserts new tasks at the head, so the newest task is taken first.
   */
  public class LifoBlockingDeque<T> extends LinkedBlockingDeque<T> {

    private static final long serialVersionUID = -4114786347960826122L;

    @Override public boolean offer(T e) {
      // ThreadPoolExecutor queues work through offer, so each new task goes to the head and
      // workers take the most recent first.
      return super.offerFirst(e);
    }

    @Override public T remove() {
      // Removal also takes from the head, matching offer so the deque acts as a stack.
      return super.removeFirst();
    }
  }
}
