/*
 * Keeps a process-wide record of download tasks and fails the ones that stall. Store changes reach
 * the DownloadListenerAdapter attached as listener, which calls applyTask or syncPending. These
 * keep pendingTasks holding the keys whose status is PREPARE or STARTED, and while that set is
 * non-empty they keep one 30-second message queued on a private HandlerThread. When the message
 * fires, TimeoutHandler marks each task still PREPARE or STARTED as FAILED with error -10004 and
 * writes them back through putAll.
 */
package app.sdk.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.fenrenia.oaps.api.download.DownloadStatus;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import download2.DownloadInfo;
import logging.DebugLog;

public class DownloadManager extends StorageBase {

    public static volatile DownloadManager instance;

    public static Object lock = new Object();

    public TaskDispatcher callbacks;

    public Handler handler = null;

    /**
     * Message id for the timeout; TimeoutHandler checks the literal 10000, so both values must
     * stay equal.
     */
    public int timeoutWhat = 10000;

    /**
     * Keys of tasks in PREPARE or STARTED; a CopyOnWriteArraySet can be read and changed from
     * different threads without external locking.
     */
    public Set pendingTasks = new CopyOnWriteArraySet();

    // Marks tasks that are still preparing or running as failed when the timeout message arrives
    public static class TimeoutHandler extends Handler {

        public TaskStorage host;

        public TimeoutHandler(Looper looper, TaskStorage client) {
            super(looper);
            this.host = client;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10000) {
                Map timeoutTasks = new HashMap();

                // host is the manager itself, so this scans its tasks on the handler thread; e.g.
                // a task still STARTED 30 s after the last update becomes FAILED with -10004.
                Map tasks = host.getAll();
                if (tasks != null && !tasks.isEmpty()) {
                    Set keys = tasks.keySet();
                    for (Object key : keys) {
                        DownloadInfo value = (DownloadInfo) tasks.get(key);
                        if (DownloadStatus.PREPARE.index() == value.getStatus()
                                || DownloadStatus.STARTED.index() == value.getStatus()) {
                            value.setStatus(DownloadStatus.FAILED.index());
                            value.setErrorCode(-10004);
                            timeoutTasks.put((String) key, value);

                            if (DebugLog.isEnabled()) {
                                DebugLog.log("oaps_sdk_download", "timeout: " + value.toString());
                            }
                        }
                    }
                }

                if (!timeoutTasks.isEmpty()) {
                    host.putAll(timeoutTasks);
                }
            }
        }
    }

    public DownloadManager() {
        super(new MapTaskStorage());
        this.callbacks = new DownloadListenerAdapter(this);
        // Existing entries are fed in before the listener is attached, so pendingTasks and the
        // timeout reflect them from the start.
        this.callbacks.insertAll(this.getAll());
        this.addListener(callbacks);
    }

    public static DownloadManager getInstance() {
        // Double-checked locking; because instance is volatile, other threads never see a
        // half-built manager.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public static void updateTask(DownloadManager manager, String key, DownloadInfo value) {
        manager.applyTask(key, value);
    }

    public static void updateTasks(DownloadManager manager, Map tasks) {
        manager.syncPending(tasks);
    }

    @Override
    public DownloadInfo merge(DownloadInfo existValue, DownloadInfo newValue) {
        return mergeTask(existValue, newValue);
    }

    /**
     * Copies status, error, progress, speed and length from newInfo onto existsInfo in place and
     * returns it. A null newInfo yields a fresh empty DownloadInfo rather than the old one, and a
     * null existsInfo starts from a new one.
     */
    public DownloadInfo mergeTask(DownloadInfo existsInfo, DownloadInfo newInfo) {
        if (null == newInfo) {
            return new DownloadInfo();
        }
        if (null == existsInfo) {
            existsInfo = new DownloadInfo();
        }

        existsInfo.setPkgName(newInfo.getPkgName());
        existsInfo.setStatus(newInfo.getStatus());
        existsInfo.setErrorCode(newInfo.getErrorCode());
        existsInfo.setPercent(newInfo.getPercent());
        existsInfo.setSpeed(newInfo.getSpeed());
        existsInfo.setTotalLength(newInfo.getTotalLength());
        return existsInfo;
    }


    public final Handler getHandler() {
        // Shares the static lock with getInstance; the HandlerThread is started once and reused,
        // so every timeout message runs on it.
        synchronized (lock) {
            if (this.handler == null) {
                HandlerThread ht = new HandlerThread("oaps_download");
                ht.start();
                this.handler = new TimeoutHandler(ht.getLooper(), this);
            }
            return this.handler;
        }
    }

    /**
     * Bulk form of applyTask: each key is added or removed by its status, and null values remove
     * non-empty keys. The timeout is then re-armed or cancelled once for the whole batch.
     */
    public final void syncPending(Map valueList) {
        if (valueList != null && !valueList.isEmpty()) {
            Set keys = valueList.keySet();
            for (Object key : keys) {
                DownloadInfo value = (DownloadInfo) valueList.get(key);
                if (null != value) {
                    if (DownloadStatus.PREPARE.index() == value.getStatus()
                            || DownloadStatus.STARTED.index() == value.getStatus()) {
                        this.pendingTasks.add((String) key);
                    } else {
                        this.pendingTasks.remove(key);
                    }
                } else {
                    if (!TextUtils.isEmpty((String) key)) {
                        this.pendingTasks.remove((String) key);
                    }

                }
            }
        }

        if (pendingTasks.size() > 0) {
           scheduleTimeout();
        } else {
          cancelTimeout();
        }
    }

    /**
     * Any queued message is dropped first, so the 30 s count restarts on every update; tasks fail
     * only after 30 s with no call while some remain pending.
     */
    public final void scheduleTimeout() {
        Handler h = this.getHandler();
        if (h.hasMessages(timeoutWhat)) {
            h.removeMessages(timeoutWhat);
        }
        h.sendMessageDelayed(h.obtainMessage(timeoutWhat), 30 * 1000);
    }

    /**
     * Example: with pending {a}, applyTask(a, FAILED info) empties the set and cancels the
     * timeout, while applyTask(b, STARTED info) leaves {b} and restarts the 30 s timer.
     */
    public final void applyTask(String key, DownloadInfo value) {
        if (value != null) {
            if (DownloadStatus.PREPARE.index() == value.getStatus()
                    || DownloadStatus.STARTED.index() == value.getStatus()) {
                this.pendingTasks.add(key);
            } else {
                this.pendingTasks.remove(key);
            }
        } else {
            if (!TextUtils.isEmpty(key)) {
                this.pendingTasks.remove(key);
            }
        }

        if (pendingTasks.size() > 0) {
            scheduleTimeout();
        } else {
            cancelTimeout();
        }
    }

    public final void cancelTimeout() {
        Handler h = this.getHandler();
        if (h.hasMessages(timeoutWhat)) {
            h.removeMessages(timeoutWhat);
        }
    }
}
