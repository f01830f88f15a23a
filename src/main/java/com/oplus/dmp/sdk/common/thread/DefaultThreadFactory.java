/*
 * Creates named, non-daemon threads at a fixed priority for the SDK's executors. Names are
 * "DmpSdk" plus the suffix plus a counter starting at 1; for example, the suffix "-IO-" gives
 * DmpSdk-IO-1, then DmpSdk-IO-2. All threads join the thread group of the thread that built the
 * factory.
 */
package com.oplus.dmp.sdk.common.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @描述 默认的线程工厂
 */
public class DefaultThreadFactory implements ThreadFactory {

    /**
     * Atomic so that concurrent newThread calls get distinct numbers.
     */
    private final AtomicInteger mNumber = new AtomicInteger(1);
    private final ThreadGroup mThreadGroup;
    private final String mThreadNamePrefix;
    private final int mThreadPriority;

    private static final String THREAD_NAME_PREFIX = "DmpSdk";

    public DefaultThreadFactory(String threadNameSuffix) {
        this(threadNameSuffix, Thread.NORM_PRIORITY);
    }

    public DefaultThreadFactory(String threadNameSuffix, int threadPriority) {
        mThreadGroup = Thread.currentThread().getThreadGroup();
        mThreadNamePrefix = THREAD_NAME_PREFIX + threadNameSuffix;
        mThreadPriority = threadPriority;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        String threadName = mThreadNamePrefix + mNumber.getAndIncrement();
        // A stack size of 0 leaves the choice to the platform default.
        Thread newThread = new Thread(mThreadGroup, runnable, threadName, 0);
        // A new thread inherits daemon status and priority from the creating thread, so both are
        // reset here.
        if (newThread.isDaemon()) {
            newThread.setDaemon(false);
        }
        if (newThread.getPriority() != mThreadPriority) {
            newThread.setPriority(mThreadPriority);
        }
        return newThread;
    }
}
