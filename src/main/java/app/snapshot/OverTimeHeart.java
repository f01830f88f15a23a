/*
 * Acts as a timeout watchdog for snapshot tasks tracked by a ThumbnailHost. Every 1.5 s on a
 * single-thread scheduler, it takes the bound or unbound task list depending on isBindSuccess. It
 * estimates each owned task's allowed time from its size hint and reports overdue tasks as failed
 * through their owner's onResult. refresh and refreshAll reset start times to extend a task's
 * allowance. start and stop change isRunning under the object lock, and loopScheduled keeps at
 * most one loop queued.
 */
package app.snapshot;

import android.os.Bundle;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class OverTimeHeart implements Runnable {
    public final float waitFactor;  // 每 KB 的等待系数
    public final long minWaitTime = 10000L; // 最小等待时长
    public final long maxWaitTime = 20000L; // 最大等待时长
    public final int processorCount = Runtime.getRuntime().availableProcessors();
    public ScheduledExecutorService scheduledExecutorService;
    public volatile boolean isRunning;
    public ThumbnailHost otherMethods;
    private boolean loopScheduled; // guarded by this; true while a pass is queued or running

    public OverTimeHeart(ThumbnailHost otherMethods) {
        // Machines with at least 8 cores get the smaller factor: 3.5 ms per KB instead of 5.
        this.waitFactor = processorCount >= 8 ? 3.5F : 5.0F;
        this.otherMethods = otherMethods;
        scheduledExecutorService = Executors.newScheduledThreadPool(1);
    }

    public void refreshAll() {
        List<SnapshotTask> runningTasks = otherMethods.getRunningTasks();
        if (runningTasks != null && runningTasks.size() > 0) {
            for (SnapshotTask runningTask : runningTasks) {
                if (runningTask.getOwner() != null) {
                    // Only tasks that still have an owner are refreshed; SnapshotManager clears
                    // the owner once a task completes or is cancelled.
                    runningTask.setStartTime(System.currentTimeMillis());
                }
            }
        }
    }

    public void refresh(SnapshotTask toLoad) {
        if (toLoad != null && toLoad.getOwner() != null) {
            toLoad.setStartTime(System.currentTimeMillis());
        }
    }

    public void start() {
        SnapshotLog.log("DocSnapshotTag", "FileOverTimeHeart is starting");
        synchronized (this) {
            if (!isRunning) {
                isRunning = true;
                if (scheduledExecutorService.isShutdown()) {
                    scheduledExecutorService = Executors.newScheduledThreadPool(1);
                }
                // A pass left over from before a stop may still run and reschedule itself; this
                // flag stops start from submitting a second loop beside it.
                if (!loopScheduled) {
                    loopScheduled = true;
                    scheduledExecutorService.submit(this);
                }
            }
        }
    }

    public void stop() {
        SnapshotLog.log("DocSnapshotTag", "FileOverTimeHeart is stopping");
        synchronized (this) {
            isRunning = false;
            scheduledExecutorService.shutdown();
        }
    }

    @Override
    public void run() {
        boolean isBindScuess = otherMethods.isBindSuccess();
        SnapshotLog.log("DocSnapshotTag", "FileOverTimeHeart is running; isBindScuess " + isBindScuess);
        List<SnapshotTask> runningTasks = isBindScuess ? otherMethods.getBoundTasks() : otherMethods.getUnboundTasks();
        SnapshotLog.log("DocSnapshotTag", "FileOverTimeHeart is running; running Task size is " + runningTasks.size() + "; mIsNeedOverTimeHeart is " + isRunning);
        if (runningTasks.size() > 0) {
            for (SnapshotTask runningTask : runningTasks) {
                if (runningTask != null && runningTask.getOwner() != null) {
                    long surTime = System.currentTimeMillis() - runningTask.getStartTime();
                    long fileLength = runningTask.getSizeHint();
                    // A 2 MB hint is 2048 KB, times 5.0 gives 10240 ms. Hints under 1 KB count as
                    // 1 KB.
                    long needWaitTime = (long) (waitFactor * Math.max(1, fileLength / 1024f)); // 根据文件大小 ， 和可用线程数预估需要等待的时长
                    // Clamps the wait to 10 to 20 s; on 8 or more cores, 2048 KB gives 7168 ms,
                    // which is raised to 10000.
                    needWaitTime = needWaitTime < minWaitTime ? minWaitTime : (needWaitTime > maxWaitTime ? maxWaitTime : needWaitTime);
                    SnapshotLog.log("DocSnapshotTag", "needWaitTime is " + needWaitTime + "; surTime is " + surTime);
                    if (surTime > needWaitTime && runningTask.getOwner() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("inputPath", runningTask.getPath());
                        bundle.putParcelable("inputUri", runningTask.getUri());
                        // Reports the task as failed with only its inputs; when the owner is
                        // SnapshotManager, its onResult clears the owner, so later passes skip the
                        // task.
                        runningTask.getOwner().onResult(false, bundle, runningTask);
                        SnapshotLog.log("DocSnapshotTag", "FileOverTimeHeart is invoke callback");
                    }
                }
            }
        }
        synchronized (this) {
            // Reschedule only while running; otherwise clear loopScheduled under the same lock so
            // start can submit a fresh loop.
            if (isRunning) {
                scheduledExecutorService.schedule(this, 1500, TimeUnit.MILLISECONDS);
            } else {
                loopScheduled = false;
            }
        }
    }
}
