package com.oplus.direct;

/*
 * Stand-in for com.oplus.direct.OplusDirectFindResult (result of a text lookup on screen), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. It answers as a phone without that feature would, so the callers' fallbacks run.
 */
import android.os.Bundle;

public class OplusDirectFindResult {
    public final Bundle bundle = new Bundle();

    @Override
    public String toString() {
        return "OplusDirectFindResult" + bundle;
    }
}
