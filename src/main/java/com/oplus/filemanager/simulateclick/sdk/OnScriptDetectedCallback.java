/*
 * Receives a single boolean detection result; `@Keep` stops shrinkers from renaming it.
 */
package com.oplus.filemanager.simulateclick.sdk;

import androidx.annotation.Keep;

@Keep
public interface OnScriptDetectedCallback {
    void onScriptDetected(boolean detected);
}
