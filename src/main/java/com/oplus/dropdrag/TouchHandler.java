/*
 * Abstract touch source that maps a MotionEvent to an item position and reports whether touch is
 * active.
 */
package com.oplus.dropdrag;

import android.view.MotionEvent;

public abstract class TouchHandler {
    public abstract int getItemPositionAt(MotionEvent motionEvent);
    public abstract boolean isTouchActive();
}
