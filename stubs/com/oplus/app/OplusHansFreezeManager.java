package com.oplus.app;

/*
 * Stand-in for com.oplus.app.OplusHansFreezeManager (keeps an app from being frozen in the background), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. It answers as a phone without that feature would, so the callers' fallbacks run.
 */
import android.content.Context;

/** There is no freezer here, so nothing needs keeping alive: requests are accepted and do nothing. */
public class OplusHansFreezeManager {
    private static final OplusHansFreezeManager INSTANCE = new OplusHansFreezeManager();

    public static OplusHansFreezeManager getInstance() {
        return INSTANCE;
    }

    public void keepBackgroundRunning(Context context, String reason, boolean keep, IOplusProtectConnection connection) {
    }

    public void cancelFrozenDelay(Context context) {
    }

    public long getFrozenDelayTime(Context context) {
        return 0L;
    }
}
