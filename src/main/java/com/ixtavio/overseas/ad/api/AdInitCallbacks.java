/*
 * Tracks SDK init progress in process-wide static state and relays each stage to registered
 * IInitCallback listeners. Each stage method records its flag, or for channels the per-channel
 * result, before notifying. As a result the getters and checkChannelComplete also report
 * completion to code that registers later. Listeners sit in a copy-on-write list, so each dispatch
 * walks a snapshot, and a listener that throws is logged without stopping the rest. INSTANCE holds
 * no state of its own; every member is static.
 */
package com.ixtavio.overseas.ad.api;

import com.ixtavio.overseas.ad.api.utils.AdLogUtils;
import com.ixtavio.overseas.ad.biz.strategy.proto.ChannelAppInfo;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdInitCallbacks {

    public static final AdInitCallbacks INSTANCE = new AdInitCallbacks();

    private AdInitCallbacks()  {
    }

    private static volatile boolean hasInitComplete = false;

    private static volatile boolean hasMixAdInitComplete = false;

    private static volatile boolean hasStartInit = false;

    private static volatile boolean hasStrategyInitComplete = false;

    private final static CopyOnWriteArrayList<IInitCallback> callbacks = new CopyOnWriteArrayList<>();

    /**
     * Keyed by channel id. ConcurrentHashMap rejects null values, so onChannelInitComplete needs a
     * non-null ChannelAppInfo or it throws before any listener runs.
     */
    private final static ConcurrentHashMap<Integer, ChannelAppInfo> channelInitResults = new ConcurrentHashMap<>();

    public final static boolean checkChannelComplete(int channelId) {
        return channelInitResults.get(channelId) != null;
    }

    public final static void init() {
        hasStartInit = true;
    }

    public final static void onInitComplete() {
        TraceUtil.endSection();
        hasInitComplete = true;
        // Listeners added during a pass get the next pass; one that adds itself again while being
        // notified is not notified twice, and stays for the later stages.
        Set<IInitCallback> notified = new HashSet<>();
        // Repeats passes until one notifies nobody. Example: with A and B registered and A adding
        // C while notified, pass one calls and removes A and B, pass two calls C, and pass three
        // finds nothing new and ends.
        for (boolean more = true; more; ) {
            more = false;
            for (IInitCallback callback : callbacks) {
                // A false from remove means the listener left the list after this snapshot was
                // taken, for instance through removeCallback on another thread, so it is skipped.
                if (!notified.add(callback) || !callbacks.remove(callback)) {
                    continue;
                }
                more = true;
                try {
                    callback.onInitComplete();
                } catch (Throwable throwable) {
                    AdLogUtils.e("AdInitCallbacks", throwable);
                }
            }
        }
        // Only full init drains the list. Mix-ad, strategy and channel events fired later reach
        // only listeners added after this point.
    }

    public final static void onMixAdInitComplete() {
        hasMixAdInitComplete = true;
        // Listeners stay registered through this, the strategy and the channel dispatches; only
        // onInitComplete removes them.
        for (IInitCallback callback : callbacks) {
            try {
                callback.onMixAdInitComplete();
            } catch (Throwable throwable) {
                AdLogUtils.e("AdInitCallbacks", throwable);
            }
        }
    }

    public final static void onStrategyInitComplete() {
        hasStrategyInitComplete = true;
        for (IInitCallback callback : callbacks) {
            try {
                callback.onStrategyInitComplete();
            } catch (Throwable throwable) {
                AdLogUtils.e("AdInitCallbacks", throwable);
            }
        }
    }

    public final static void onChannelInitComplete(int channelId, ChannelAppInfo channelAppInfo, boolean isStart) {
        // Stored before listeners run, so checkChannelComplete already returns true inside their
        // callbacks.
        channelInitResults.put(channelId, channelAppInfo);
        for( IInitCallback callback : callbacks ) {
            try {
                callback.onChannelInitComplete(channelId, channelAppInfo);
            } catch (Throwable throwable) {
                AdLogUtils.e("AdInitCallbacks", throwable);
            }
        }
    }

    public final static boolean getHasInitComplete() {
        return hasInitComplete;
    }

    public final static boolean getHasMixAdInitComplete() {
        return hasMixAdInitComplete;
    }

    public final static boolean getHasStartInit() {
        return hasStartInit;
    }

    public final static boolean getHasStrategyInitComplete() {
        return hasStrategyInitComplete;
    }

    public final static void addCallback(IInitCallback callback) {
        if (callback != null) {
            // A listener equal to one already held is not added again.
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    public final static void removeCallback(IInitCallback callback) {
        if (callback != null) {
            if (callbacks.contains(callback)) {
                callbacks.remove(callback);
            }
        }
    }

    /**
     * Drops listeners only; the stage flags and recorded channel results keep their values.
     */
    public final static void clear() {
        callbacks.clear();
    }
}
