package com.oplus.dropdrag;

import android.view.MotionEvent;

public abstract class DragUtils {
    /**
     * Bounds value to [0, max]; with max 10, -3 gives 0, 15 gives 10, 4 stays 4.
     */
    public static final float clamp(float max, float value) {
        return value < 0.0f ? 0.0f : value > max ? max : value;
    }

    // Direction 0 checks against the left bound, any other direction against the right bound.
    public static final boolean isInDragZone(int top, int right, int left, MotionEvent e, int direction) {
        return direction == 0 ? e.getX() > ((float) left) && e.getY() > ((float) top) : e.getX() < ((float) right) && e.getY() > ((float) top);
    }

}
