package com.color.direct;

/*
 * Stand-in for com.color.direct.ColorDirectFindResult (result of a text lookup on screen, older ROMs), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. It answers as a phone without that feature would, so the callers' fallbacks run.
 */
import android.os.Bundle;

public class ColorDirectFindResult {
    public final Bundle bundle = new Bundle();

    @Override
    public String toString() {
        return "ColorDirectFindResult" + bundle;
    }
}
