/*
 * Keeps the process running in the background through OplusHansFreezeManager, with a reference
 * count so that nested users share one platform request. One instance per process is created
 * lazily under a lock by InstanceInitializer and reached through Companion.getInstance. Each
 * keepBackgroundRunning is meant to be paired with a releaseFrozenDelay. Only the call that lifts
 * the count from 0 asks the platform to keep running, passing a ProtectConnect callback, and a
 * release that leaves the count at 0 cancels the delay. Platform failures are logged and never
 * reach the caller.
 */
package com.oplus.openanyfile.util;

import com.velvatra.common.AppContext;

import com.oplus.app.IOplusProtectConnection;
import com.oplus.app.OplusHansFreezeManager;

import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

import com.velvatra.common.utils.FileLogger;
/**
 * Hans 控制进程的延退时长。
 */
public final class HansFreezeManager {

    public static final Companion Companion = new Companion();

    public static final Lazy<HansFreezeManager> instance
            = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, InstanceInitializer.INSTANCE);

    public IOplusProtectConnection protectConnection;

    public final AtomicInteger requestCount = new AtomicInteger(0);

    public HansFreezeManager() {

    }

    public static final Lazy<HansFreezeManager> getLazyInstance() {
        return instance;
    }

    public final void keepBackgroundRunning() {
        // getAndIncrement returns the old value, so three calls log 0, 1 and 2, and only the first
        // reaches the platform.
        int count = requestCount.getAndIncrement();
        FileLogger.info("HansFreezeManager", "keepBackgroundRunning -> count = " + count);
        if (count == 0) {
            internalKeepBackgroundRunning();
        }
    }

    public final void releaseFrozenDelay() {
        // The count is clamped at zero: from 2 a release gives 1 and cancels nothing, from 1 it
        // gives 0 and cancels, and a release at 0 stays at 0 and cancels again.
        int count = requestCount.updateAndGet(c -> c > 0 ? c - 1 : 0);
        FileLogger.info("HansFreezeManager", "cancelFrozenDelay -> count = " + count);
        if (count <= 0) {
            internalCancelFrozenDelay();
        }
    }

    public final void internalKeepBackgroundRunning() {
        FileLogger.info("HansFreezeManager", "internalKeepBackgroundRunning");

        // A NoSuchMethodError, thrown when the runtime class lacks this method, is logged under
        // its own message; every other Throwable is caught and logged as well.
        try {
            ensureProtectConnection();
            OplusHansFreezeManager.getInstance().keepBackgroundRunning(
                    AppContext.getApp(), "FileManager Open File", true, protectConnection
            );
        } catch (NoSuchMethodError noSuchMethodError) {
            FileLogger.error("HansFreezeManager",
                    "internalKeepBackgroundRunning -> NoSuchMethodError: ", noSuchMethodError
            );
        } catch (Throwable throwable) {
            FileLogger.error(
                    "HansFreezeManager", "internalKeepBackgroundRunning -> error: ", throwable
            );
        }
    }

    public final void internalCancelFrozenDelay() {
        FileLogger.info("HansFreezeManager", "internalCancelFrozenDelay");
        try {
            OplusHansFreezeManager.getInstance().cancelFrozenDelay(AppContext.getApp());
        } catch (NoSuchMethodError noSuchMethodError) {
            FileLogger.error("HansFreezeManager",
                    "internalCancelFrozenDelay -> NoSuchMethodError: ", noSuchMethodError
            );
        } catch (Throwable throwable) {
            FileLogger.error(
                    "HansFreezeManager", "internalCancelFrozenDelay -> error: ", throwable
            );
        }
    }

    /**
     * One callback is created on first use and reused for later requests.
     */
    public final void ensureProtectConnection() {
        if (protectConnection == null) {
            protectConnection = new ProtectConnect();
        }
    }

    /**
     * 申请延退回调。
     */
    public static final class ProtectConnect extends IOplusProtectConnection.Stub {
        /**
         * These callbacks only log; the outcome does not change requestCount.
         */
        @Override
        public void onSuccess() {
            FileLogger.info("HansFreezeManager", "Request delay freeze success.");
        }

        @Override
        public void onError(int errorCode) {
            FileLogger.warn("HansFreezeManager", "Request delay freeze error: " + errorCode);
        }

        @Override
        public void onTimeout() {
            FileLogger.warn("HansFreezeManager", "Request delay freeze timeout");
        }
    }

    public static final class Companion {
        public final HansFreezeManager getInstance() {
            return HansFreezeManager.getLazyInstance().getValue();
        }

        public Companion() {
        }
    }
}
