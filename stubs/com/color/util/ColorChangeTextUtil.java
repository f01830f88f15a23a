package com.color.util;

/*
 * Stand-in for com.color.util.ColorChangeTextUtil (caps text size at a font-scale level, older ROMs), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. It answers as a phone without that feature would, so the callers' fallbacks run.
 */
/** No font-scale cap: the size stays as given. */
public class ColorChangeTextUtil {
    public static float getSuitableFontSize(float size, float scale, int level) {
        return size;
    }
}
