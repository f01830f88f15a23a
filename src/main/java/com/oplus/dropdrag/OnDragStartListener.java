/*
 * Callback given the MotionEvent that starts a drag; returns a boolean.
 */
package com.oplus.dropdrag;

import android.view.MotionEvent;

import androidx.annotation.Keep;

@Keep
public interface OnDragStartListener {
    boolean onDragStart(MotionEvent e);
}
