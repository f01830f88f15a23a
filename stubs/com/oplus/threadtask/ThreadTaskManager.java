package com.oplus.threadtask;

/*
 * Stand-in for com.oplus.threadtask.ThreadTaskManager (a shared task pool), part of the phone maker's SDK that no registry serves. Written from its
 * callers: it does the work they rely on in this process.
 */
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** Runs each task on a pool and reports it once: success, failure, or timeout. */
public class ThreadTaskManager {
    private static final ThreadTaskManager INSTANCE = new ThreadTaskManager();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final ExecutorService serial = Executors.newSingleThreadExecutor();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();

    public static ThreadTaskManager getInstance() {
        return INSTANCE;
    }

    public <T> void submit(Callable<T> task, TaskCallback<T> callback, boolean inOrder, long timeout, TimeUnit unit) {
        AtomicBoolean reported = new AtomicBoolean(false);
        java.util.concurrent.Future<?> future = (inOrder ? serial : pool).submit(() -> {
            T result;
            try {
                result = task.call();
            } catch (Throwable e) {
                if (reported.compareAndSet(false, true)) {
                    callback.onResult(ResultState.FAIL, null, Thread.currentThread(), e);
                }
                return;
            }
            if (reported.compareAndSet(false, true)) {
                callback.onResult(ResultState.SUCCESS, result, Thread.currentThread(), null);
            }
        });
        if (timeout > 0) {
            timer.schedule(() -> {
                if (reported.compareAndSet(false, true)) {
                    future.cancel(true);
                    callback.onResult(ResultState.TIMEOUT, null, Thread.currentThread(), null);
                }
            }, timeout, unit);
        }
    }
}
