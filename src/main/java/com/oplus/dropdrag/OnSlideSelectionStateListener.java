/*
 * Pair of callbacks marking when a slide selection starts and ends.
 */
package com.oplus.dropdrag;

import androidx.annotation.Keep;

@Keep
public interface OnSlideSelectionStateListener {
    void onSlideSelectionEnd();
    void onSlideSelectionStart();
}
