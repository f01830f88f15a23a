package com.oplus.graphics;

/*
 * Stand-in for com.oplus.graphics.OplusPathAdapter (smooth rounded-corner paths), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. It answers as a phone without that feature would, so the callers' fallbacks run.
 */
import android.graphics.Path;
import android.graphics.RectF;

/** Draws plain round corners where the vendor draws smooth ones. */
public class OplusPathAdapter {
    private final Path path;

    public OplusPathAdapter(Path path, int type) {
        this.path = path;
    }

    public void addSmoothRoundRect(RectF rect, float rx, float ry, Path.Direction direction) {
        path.addRoundRect(rect, rx, ry, direction);
    }
}
