/*
 * Stand-in for part of the DMP search SDK (com.oplus.dmp.sdk, the client library of the content-index
 * service; absent from the tree): runs SDK work on its IO threads.
 */
package com.oplus.dmp.sdk.common.thread;

public final class ThreadUtils {
    private ThreadUtils() {
    }

    public static void execute(Runnable runnable) {
        LocalExecutors.getIOExecutor().execute(runnable);
    }
}
