package app.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A loader whose loadInBackground runs on a worker thread. Forcing a load cancels the running one
 * by interrupting its thread; only the newest load delivers its result, on the main thread.
 */
public abstract class AsyncCursorLoader extends ContentObservers {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Future<?> running;
    private int generation = 0;

    public AsyncCursorLoader(Context context) {
        super(context);
    }

    public abstract Object loadInBackground();

    @Override
    protected void onForceLoad() {
        cancelLoad();
        final int current = ++generation;
        running = EXECUTOR.submit(() -> {
            Object data = null;
            boolean failed = false;
            try {
                data = loadInBackground();
            } catch (RuntimeException e) {
                Log.e("AsyncCursorLoader", "loadInBackground failed", e);
                failed = true;
            }
            final Object result = data;
            final boolean canceled = failed || Thread.currentThread().isInterrupted();
            mainHandler.post(() -> onLoadFinished(current, result, canceled));
        });
    }

    private void onLoadFinished(int loadGeneration, Object data, boolean canceled) {
        if (loadGeneration != generation) {
            return;
        }
        running = null;
        if (canceled || isAbandoned()) {
            deliverCancellation();
        } else {
            deliverResult(data);
        }
    }

    @Override
    protected boolean onCancelLoad() {
        Future<?> task = running;
        if (task == null) {
            return false;
        }
        running = null;
        generation++;
        boolean canceled = task.cancel(true);
        deliverCancellation();
        return canceled;
    }
}
