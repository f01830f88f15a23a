package app.base;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

/**
 * A loader of one data set for a list page. LoaderController registers one listener under an id
 * and starts it; the loader reports the start, each result and cancellation to that listener.
 * While started, a change of the observed content loads again; while stopped it is remembered
 * and takeContentChanged reports it on the next start.
 */
public class ContentObservers {

    /**
     * Receives the events of one loader.
     */
    public interface LoadListener {
        void onLoadCanceled(ContentObservers loader);

        void onLoadComplete(ContentObservers loader, Object data);

        void onLoadStart(ContentObservers loader);
    }

    /**
     * Observer of the loader's content: a change calls onContentChanged on the main thread.
     */
    public class ContentObserver2 extends ContentObserver {
        public ContentObserver2() {
            super(new Handler(Looper.getMainLooper()));
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            onContentChanged();
        }
    }

    private final Context context;
    private int id;
    private LoadListener listener;
    protected boolean mStarted = false;
    protected boolean mAbandoned = false;
    protected boolean mReset = true;
    protected boolean mContentChanged = false;

    public ContentObservers(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getContext() {
        return context;
    }

    public int getId() {
        return id;
    }

    public void registerListener(int id, LoadListener listener) {
        if (this.listener != null) {
            throw new IllegalStateException("There is already a listener registered");
        }
        this.id = id;
        this.listener = listener;
    }

    public void unregisterListener() {
        listener = null;
    }

    public void deliverResult(Object data) {
        if (listener != null) {
            listener.onLoadComplete(this, data);
        }
    }

    public void deliverCancellation() {
        if (listener != null) {
            listener.onLoadCanceled(this);
        }
    }

    public boolean isStarted() {
        return mStarted;
    }

    public boolean isAbandoned() {
        return mAbandoned;
    }

    public boolean isReset() {
        return mReset;
    }

    public final void startLoading() {
        mStarted = true;
        mReset = false;
        mAbandoned = false;
        if (listener != null) {
            listener.onLoadStart(this);
        }
        onStartLoading();
    }

    protected void onStartLoading() {
    }

    public boolean cancelLoad() {
        return onCancelLoad();
    }

    protected boolean onCancelLoad() {
        return false;
    }

    public void forceLoad() {
        onForceLoad();
    }

    protected void onForceLoad() {
    }

    public void stopLoading() {
        mStarted = false;
        onStopLoading();
    }

    protected void onStopLoading() {
    }

    public void abandon() {
        mAbandoned = true;
        onAbandon();
    }

    protected void onAbandon() {
    }

    /**
     * Stops and resets the loader; it may be started again.
     */
    public void onDestroy() {
        onReset();
        mReset = true;
        mStarted = false;
        mAbandoned = false;
        mContentChanged = false;
    }

    protected void onReset() {
    }

    /**
     * Returns whether the content changed since the last call, and clears the flag.
     */
    public boolean takeContentChanged() {
        boolean changed = mContentChanged;
        mContentChanged = false;
        return changed;
    }

    public void onContentChanged() {
        if (mStarted) {
            forceLoad();
        } else {
            mContentChanged = true;
        }
    }
}
