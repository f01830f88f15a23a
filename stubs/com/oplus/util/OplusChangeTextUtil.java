package com.oplus.util;

/*
 * Stand-in for com.oplus.util.OplusChangeTextUtil (caps text size at a font-scale level), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. It answers as a phone without that feature would, so the callers' fallbacks run.
 */
/** No font-scale cap: the size stays as given. */
public class OplusChangeTextUtil {
    public static float getSuitableFontSize(float size, float scale, int level) {
        return size;
    }
}
