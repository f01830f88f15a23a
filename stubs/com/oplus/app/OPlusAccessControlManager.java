package com.oplus.app;

/*
 * Stand-in for com.oplus.app.OPlusAccessControlManager (app lock / hidden apps), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. It answers as a phone without that feature would, so the callers' fallbacks run.
 */
import java.util.HashMap;
import java.util.Map;

/** No app is locked or hidden. */
public class OPlusAccessControlManager {
    public static final int USER_CURRENT = -2;
    private static final OPlusAccessControlManager INSTANCE = new OPlusAccessControlManager();

    public static OPlusAccessControlManager getInstance() {
        return INSTANCE;
    }

    public Map<String, Integer> getAccessControlAppsInfo(String type, int userId) {
        return new HashMap<>();
    }
}
