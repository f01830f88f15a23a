package com.color.app;

/*
 * Stand-in for com.color.app.ColorAccessControlManager (app lock on older ROMs), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. It answers as a phone without that feature would, so the callers' fallbacks run.
 */
import java.util.HashMap;
import java.util.Map;

/** No app is locked or hidden. */
public class ColorAccessControlManager {
    public static final int USER_CURRENT = -2;
    private static final ColorAccessControlManager INSTANCE = new ColorAccessControlManager();

    public static ColorAccessControlManager getInstance() {
        return INSTANCE;
    }

    public Map<String, Integer> getAccessControlAppsInfo(String type, int userId) {
        return new HashMap<>();
    }
}
