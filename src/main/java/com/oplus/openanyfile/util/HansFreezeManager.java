package com.oplus.openanyfile.util;

import android.app.AppGlobals;

import com.oplus.app.IOplusProtectConnection;
import com.oplus.app.OplusHansFreezeManager;

import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

import utils.AppLogger;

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
        int count = requestCount.getAndIncrement();
        AppLogger.info("HansFreezeManager", "keepBackgroundRunning -> count = " + count);
        if (count == 0) {
            internalKeepBackgroundRunning();
        }
    }

    public final void releaseFrozenDelay() {
        int count = requestCount.decrementAndGet();
        AppLogger.info("HansFreezeManager", "cancelFrozenDelay -> count = " + count);
        if (count <= 0) {
            internalCancelFrozenDelay();
        }
    }

    public final void internalKeepBackgroundRunning() {
        AppLogger.info("HansFreezeManager", "internalKeepBackgroundRunning");

        try {
            ensureProtectConnection();
            OplusHansFreezeManager.getInstance().keepBackgroundRunning(
                    AppGlobals.Companion.getAppId(), "FileManager Open File", true, protectConnection
            );
        } catch (NoSuchMethodError noSuchMethodError) {
            AppLogger.error("HansFreezeManager",
                    "internalKeepBackgroundRunning -> NoSuchMethodError: ", noSuchMethodError
            );
        } catch (Throwable throwable) {
            AppLogger.error(
                    "HansFreezeManager", "internalKeepBackgroundRunning -> error: ", throwable
            );
        }
    }

    public final void internalCancelFrozenDelay() {
        AppLogger.info("HansFreezeManager", "internalCancelFrozenDelay");
        try {
            OplusHansFreezeManager.getInstance().cancelFrozenDelay(AppGlobals.Companion.getAppId());
        } catch (NoSuchMethodError noSuchMethodError) {
            AppLogger.error("HansFreezeManager",
                    "internalCancelFrozenDelay -> NoSuchMethodError: ", noSuchMethodError
            );
        } catch (Throwable throwable) {
            AppLogger.error(
                    "HansFreezeManager", "internalCancelFrozenDelay -> error: ", throwable
            );
        }
    }

    public final void ensureProtectConnection() {
        if (protectConnection == null) {
            protectConnection = new ProtectConnect();
        }
    }

    /**
     * 申请延退回调。
     */
    public static final class ProtectConnect extends IOplusProtectConnection.Stub {
        @Override
        public void onSuccess() {
            AppLogger.info("HansFreezeManager", "Request delay freeze success.");
        }

        @Override
        public void onError(int errorCode) {
            AppLogger.warn("HansFreezeManager", "Request delay freeze error: " + errorCode);
        }

        @Override
        public void onTimeout() {
            AppLogger.warn("HansFreezeManager", "Request delay freeze timeout");
        }
    }

    public static final class Companion {
        public final HansFreezeManager getInstance() {
            return (HansFreezeManager) HansFreezeManager.getLazyInstance().getValue();
        }

        public Companion() {
        }
    }
}
