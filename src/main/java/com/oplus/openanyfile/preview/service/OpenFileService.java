/*
 * Receives start commands that carry an integer operation and task extras, builds a TaskInfo from
 * those extras, and routes it to cancel, download-retry, preview-retry or status-notification
 * handling. The cancel, download and preview handlers first call startForeground with a
 * notification built from the task. The download and preview handlers then either resume a task
 * that PreviewManager already knows by its path, or query TaskDbHelper on a worker thread from
 * ThreadManager, register the restored task and restart it. An ObjectHolder carries the looked-up
 * task from the handler into the worker lambda, which overwrites it with the database result. Each
 * handler ends with stopSelf, which does not wait for the worker.
 */
package com.oplus.openanyfile.preview.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.velvatra.common.MyApplication;

import com.velvatra.common.thread.ThreadManager;

import db.TaskDbHelper;

import entity.TaskEntity;

import java.util.HashMap;

import listener.PreviewTaskListener;

import manager.DownloadController;
import manager.NotificationHelper;
import manager.PreviewManager;

import model.TaskInfo;

import org.apache.commons.io.FilenameUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import runtime.ObjectHolder;

import app.thread.NamedRunnable;

import com.velvatra.common.utils.IntentUtils;
import com.velvatra.common.utils.FileLogger;
import network.NetworkUtils;

public final class OpenFileService extends Service {

    /**
     * Used as the log tag and as the name of the submitted worker runnables.
     */
    private static final String TAG = "OpenFileService";

    /**
     * Task id put in place when the intent carries no task id or an empty one, so the cancel,
     * download and preview paths always receive a non-empty id.
     */
    private static final String TEST_FILE_ID = "test";

    static {
        new ServiceCompanion(null);
    }

    /**
     * Calls startForeground with the download notification, then removes it by the same id,
     * cancels the transfer by task id and stops the service. A notification id of zero or less,
     * such as the -1 default for a missing extra, skips the notification cancel, but the download
     * cancel still runs when a task id is present.
     */
    public final void cancelDownload(TaskInfo data) {
        NotificationHelper helper = NotificationHelper.Companion.getInstance();
        Notification notification = helper.buildDownloadNotification(data);
        startForeground(data.getNotificationId(), notification);
        if (data.getNotificationId() > 0) {
            helper.cancel(data.getNotificationId());
        }
        String taskId = data.getTaskId();
        if (taskId != null) {
            DownloadController.Companion.getInstance().cancel(taskId);
        }
        stopSelf();
    }

    /**
     * A task already known to PreviewManager by path is resumed using the id from the intent-built
     * task, not the found task's id. Otherwise the database lookup and restart happen in
     * retryDownload on a worker thread.
     */
    public final void startDownload(TaskInfo dataTemp) {
        ObjectHolder data = new ObjectHolder<>();
        String path = dataTemp.getPath();
        if (path != null) {
            data.value = PreviewManager.Companion.getInstance().findTaskByPath(path);
        }
        Notification notification = NotificationHelper.Companion.getInstance().buildDownloadNotification(dataTemp);
        startForeground(dataTemp.getNotificationId(), notification);
        if (data.value == null) {
            // Unknown task: look it up in the database on a worker thread
            NamedRunnable task = new NamedRunnable(() -> retryDownload(dataTemp, data), TAG, null);
            ThreadManager.Companion.getInstance().submitNormal(task);
        } else {
            String taskId = dataTemp.getTaskId();
            if (taskId != null) {
                DownloadController.Companion.getInstance().resume(taskId);
            }
        }
        // Runs right after the worker is submitted. The worker finishes on its own without the
        // service waiting for it.
        stopSelf();
    }

    /**
     * Runs on a worker thread. The holder is overwritten with the database row converted by
     * fromEntity, or with null when no row matches. A null path leaves the holder as the caller
     * passed it. The restored task is added to PreviewManager, and after a 500 ms pause its URL is
     * downloaded to the save path taken from the intent-built task. The URL and the save path must
     * both be non-null for the download to start.
     */
    public static final void retryDownload(TaskInfo dataTemp, ObjectHolder data) {
        try {
            String path = dataTemp.getPath();
            if (path != null) {
                TaskEntity entity = TaskDbHelper.INSTANCE.queryByPath(path);
                FileLogger.d(TAG, "retryDownload queryDB path:" + path + " result:" + entity);
                data.value = entity == null ? null : TaskInfo.Companion.fromEntity(entity);
            }
            TaskInfo task = (TaskInfo) data.value;
            if (task != null) {
                PreviewManager.Companion.getInstance().addTask(task);
                String url = task.getUrl();
                if (url != null) {
                    Thread.sleep(500L);
                    String savePath = dataTemp.getSavePath();
                    if (savePath != null) {
                        DownloadController.Companion.getInstance().download(url, savePath);
                    }
                }
            }
        } catch (Throwable throwable) {
            // Rethrows any failure, including the InterruptedException that sleep can throw,
            // unchecked out of the runnable and without wrapping it.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Works like startDownload, except that it uses the preview notification and is gated on
     * network availability. Without a network, the intent-built task goes to onNetworkUnavailable,
     * and the path lookup result is not used.
     */
    public final void startPreview(TaskInfo dataTemp) {
        ObjectHolder data = new ObjectHolder<>();
        String path = dataTemp.getPath();
        if (path != null) {
            data.value = PreviewManager.Companion.getInstance().findTaskByPath(path);
        }
        Notification notification = NotificationHelper.Companion.getInstance().buildPreviewNotification(dataTemp);
        startForeground(dataTemp.getNotificationId(), notification);
        if (NetworkUtils.isNetworkAvailable(MyApplication.INSTANCE.getAppContext())) {
            if (data.value == null) {
                // Unknown task: look it up in the database on a worker thread
                NamedRunnable task = new NamedRunnable(() -> retryPreview(dataTemp, data), TAG, null);
                ThreadManager.Companion.getInstance().submitNormal(task);
            } else {
                String taskId = dataTemp.getTaskId();
                if (taskId != null) {
                    PreviewManager.Companion.getInstance().resumePreview(taskId);
                }
            }
        } else {
            PreviewManager.Companion.getInstance().onNetworkUnavailable(dataTemp);
        }
        stopSelf();
    }

    /**
     * Mirrors retryDownload. The extra step is that a PreviewTaskListener is registered under the
     * task's path before the 500 ms pause and the startPreview call, so the listener is in place
     * before preview work begins.
     */
    public static final void retryPreview(TaskInfo dataTemp, ObjectHolder data) {
        try {
            String path = dataTemp.getPath();
            if (path != null) {
                TaskEntity entity = TaskDbHelper.INSTANCE.queryByPath(path);
                FileLogger.d(TAG, "retryPreview queryDB path:" + path + " result:" + entity);
                data.value = entity == null ? null : TaskInfo.Companion.fromEntity(entity);
            }
            TaskInfo task = (TaskInfo) data.value;
            if (task != null) {
                // FilenameUtils.getName returns the part after the last separator, so "/a/b/c.pdf"
                // logs "c.pdf". A null path gives null.
                FileLogger.d(TAG, "retryPreview name = " + FilenameUtils.getName(task.getPath()));
                PreviewManager.Companion manager = PreviewManager.Companion;
                manager.getInstance().addTask(task);
                String taskPath = task.getPath();
                if (taskPath != null) {
                    manager.getInstance().registerListener(taskPath, new PreviewTaskListener(task));
                }
                Thread.sleep(500L);
                manager.getInstance().startPreview(task);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Returning null makes this a started-only service; clients cannot bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        FileLogger.d(TAG, "onCreate");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FileLogger.d(TAG, "onStartCommand");
        // Operation 0 cancels, 1 retries a download, 3 retries a preview and 4 shows a status
        // notification. Any other value, including the -1 default for a missing extra, only logs
        // before returning.
        int operation = IntentUtils.getIntExtra(intent, "extra_operation", -1);
        if (operation != 0) {
            if (operation != 1) {
                if (operation != 3) {
                    // Operation 4: show the notification of a known task
                    if (operation == 4) {
                        String path = IntentUtils.getStringExtra(intent, "extra_path");
                        if (path != null) {
                            TaskInfo task = PreviewManager.Companion.getInstance().findTaskByPath(path);
                            // A path that PreviewManager does not know shows no notification.
                            if (task != null) {
                                Notification notification = NotificationHelper.Companion.getInstance().buildStatusNotification(task);
                                startForeground(task.getNotificationId(), notification);
                            }
                        }
                    }
                } else {
                    // Operation 3 builds a preview task from the path, task id and notification id
                    // only.
                    String taskId = IntentUtils.getStringExtra(intent, "extra_task_id");
                    String path = IntentUtils.getStringExtra(intent, "extra_path");
                    int notificationId = IntentUtils.getIntExtra(intent, "extra_notification_id", -1);
                    FileLogger.d(TAG, "PREVIEW_RETRY taskId = " + taskId + " path = " + path + " id = " + notificationId);
                    TaskInfo previewTask = new TaskInfo();
                    previewTask.setPath(path);
                    previewTask.setNotificationId(notificationId);
                    previewTask.setTaskId(taskId);
                    // The file name comes from the path, for example "/x/doc.pdf" gives "doc.pdf".
                    // A null path gives a null name.
                    previewTask.setFileName(FilenameUtils.getName(path));
                    CharSequence previewTaskId = previewTask.getTaskId();
                    if (previewTaskId == null || previewTaskId.length() == 0) {
                        previewTask.setTaskId(TEST_FILE_ID);
                    }
                    startPreview(previewTask);
                }
            } else {
                // Operation 1 also carries the URL, save path, progress and file size, which
                // startDownload and retryDownload need.
                String path = IntentUtils.getStringExtra(intent, "extra_path");
                String taskId = IntentUtils.getStringExtra(intent, "extra_task_id");
                String url = IntentUtils.getStringExtra(intent, "extra_url");
                int notificationId = IntentUtils.getIntExtra(intent, "extra_notification_id", -1);
                String fileSize = IntentUtils.getStringExtra(intent, "extra_filesize");
                String savePath = IntentUtils.getStringExtra(intent, "extra_save_path");
                int progress = IntentUtils.getIntExtra(intent, "extra_progress", 0);
                FileLogger.d(TAG, "DOWNLOAD_RETRY taskId = " + taskId + " path = " + path + " url = " + url + " id = " + notificationId + " size = " + fileSize + " savePath = " + savePath);
                TaskInfo downloadTask = new TaskInfo();
                downloadTask.setPath(path);
                downloadTask.setNotificationId(notificationId);
                downloadTask.setTaskId(taskId);
                downloadTask.setFileName(FilenameUtils.getName(path));
                downloadTask.setUrl(url);
                downloadTask.setSavePath(savePath);
                downloadTask.setProgress(progress);
                // The file size string goes into the headers under "length" only when the extra is
                // present; otherwise the task gets an empty map.
                HashMap<String, String> hashMap = new HashMap<>();
                if (fileSize != null) {
                    hashMap.put("length", fileSize);
                }
                downloadTask.setHeaders(hashMap);
                CharSequence downloadTaskId = downloadTask.getTaskId();
                if (downloadTaskId == null || downloadTaskId.length() == 0) {
                    downloadTask.setTaskId(TEST_FILE_ID);
                }
                startDownload(downloadTask);
            }
        } else {
            // Operation 0 builds the task that cancelDownload uses for its notification and for
            // the task-id cancel.
            String path = IntentUtils.getStringExtra(intent, "extra_path");
            int notificationId = IntentUtils.getIntExtra(intent, "extra_notification_id", -1);
            String taskId = IntentUtils.getStringExtra(intent, "extra_task_id");
            int progress = IntentUtils.getIntExtra(intent, "extra_progress", 0);
            FileLogger.d(TAG, "onStartCommand DOWNLOAD_CANCEL path = " + path + " id = " + notificationId + " taskId = " + taskId);
            TaskInfo cancelTask = new TaskInfo();
            cancelTask.setPath(path);
            cancelTask.setNotificationId(notificationId);
            cancelTask.setTaskId(taskId);
            cancelTask.setProgress(progress);
            cancelTask.setFileName(FilenameUtils.getName(path));
            CharSequence cancelTaskId = cancelTask.getTaskId();
            if (cancelTaskId == null || cancelTaskId.length() == 0) {
                cancelTask.setTaskId(TEST_FILE_ID);
            }
            cancelDownload(cancelTask);
        }
        // The restart behaviour is left to Service's default return value.
        return super.onStartCommand(intent, flags, startId);
    }

    // Rethrows checked exceptions (such as InterruptedException) without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and performs no runtime check, so the original Throwable is
        // thrown as-is. The declared return value is never produced and only lets callers write
        // "throw sneakyThrow(...)".
        throw (T) thrown;
    }

    /**
     * Holds no state; the marker constructor only delegates to the no-argument one.
     */
    public static final class ServiceCompanion {
        public ServiceCompanion() {
        }

        public ServiceCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
