package com.oplus.view;

/*
 * Stand-in for com.oplus.view.OplusView (the count badge on a drag shadow), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. It answers as a phone without that feature would, so the callers' fallbacks run.
 */
import android.os.Bundle;
import android.view.View;

/** Drag shadows carry no system badge here: updating it does nothing. */
public class OplusView {
    private final View view;

    public OplusView(View view) {
        this.view = view;
    }

    public void updateDragShadowBadge(Object dragInfo, float x, float y, String text, int status, Bundle extra) {
    }
}
