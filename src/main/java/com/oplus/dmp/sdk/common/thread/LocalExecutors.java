/*
 * Lazily creates process-wide singletons: a Handler on the main looper, a fixed pool of two
 * threads, and a single-thread executor. Each is built on first request under double-checked
 * locking on the class, and none is shut down here. Both executors use the "-IO-" infix, but each
 * factory keeps its own counter, so both pools can hold a thread named DmpSdk-IO-1.
 */
package com.oplus.dmp.sdk.common.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * sdk 内提供的一些贯穿整个应用生命周期的线程池
 */
public class LocalExecutors {
    /**
     * volatile makes a thread that reads a non-null reference outside the lock also see the fully
     * constructed object.
     */
    private static volatile Handler sMainHandler;
    private static volatile ExecutorService sIOExecutor;
    private static volatile ExecutorService sSingleExecutor;
    private static final String NAME_INFIX_IO = "-IO-";
    /**
     * io线程数量
     */
    private static final int IO_THREAD_COUNT = 2;

    /**
     * 获取主线程handler
     * @return 主线程 handler
     */
    public static Handler getMainHandler() {
        if (sMainHandler == null) {
            synchronized (LocalExecutors.class) {
                if (sMainHandler == null) {
                    sMainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return sMainHandler;
    }

    /**
     * 获取线程数为2的 IO 线程池
     * @return IO 线程池
     */
    public static ExecutorService getIOExecutor() {
        if (sIOExecutor == null) {
            synchronized (LocalExecutors.class) {
                if (sIOExecutor == null) {
                    // At most two submitted tasks run at once; further tasks wait in the pool's
                    // queue.
                    sIOExecutor = Executors.newFixedThreadPool(IO_THREAD_COUNT, new DefaultThreadFactory(NAME_INFIX_IO));
                }
            }
        }
        return sIOExecutor;
    }

    /**
     * 获取 线程数为1的 线程池  从线程池中拿到的线程总是一个线程
     * @return 线程数为1的 线程池
     */
    public static ExecutorService getSingleExecutor() {
        if (sSingleExecutor == null) {
            synchronized (LocalExecutors.class) {
                if (sSingleExecutor == null) {
                    // Tasks submitted here run one at a time, in submission order.
                    sSingleExecutor = Executors.newSingleThreadExecutor(
                            new DefaultThreadFactory(NAME_INFIX_IO));
                }
            }
        }
        return sSingleExecutor;
    }
}
