/*
 * Callback given the MotionEvent of a context click; returns a boolean.
 */
package com.oplus.dropdrag;

import android.view.MotionEvent;

import androidx.annotation.Keep;

@Keep
public interface OnContextClickListener {
    boolean onContextClick(MotionEvent e);
}
