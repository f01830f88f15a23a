/*
 * Receives cast-mode-flag callbacks as a Binder stub and only logs them. Each of the four
 * callbacks writes a debug line and then an error line, ignores its argument and returns. The
 * class keeps no state beyond its log tag.
 */
package com.oplus.cast.service.sdk.router;

import android.util.Log;

import com.oplus.cast.service.sdk.CastModeFlagInfo;
import com.oplus.cast.service.sdk.ICastModeFlagChangeListener;

public class OCCastModeFlagListener extends ICastModeFlagChangeListener.Stub {
    private static final String TAG = "OCCastModeFlagListener";

    @Override // com.oplus.cast.service.sdk.ICastModeFlagChangeListener
    public void onCastModeFlagRemoved(CastModeFlagInfo castModeFlagInfo) {
        // Concatenating a null reference appends the text "null", and "this" appends this object's
        // string form, so the line shows which instance got the call.
        Log.d(TAG, "onMirageWindowExit " + ((Object) null) + "/" + this);
        Log.e(TAG, "listener is null");
    }

    @Override // com.oplus.cast.service.sdk.ICastModeFlagChangeListener
    public void onMirageWindowDied(String reason) {
        Log.d(TAG, "onMirageWindowDied " + ((Object) null) + "/" + this);
        Log.e(TAG, "listener is null");
    }

    @Override // com.oplus.cast.service.sdk.ICastModeFlagChangeListener
    public void onCastModeFlagAdded(CastModeFlagInfo castModeFlagInfo) {
        Log.d(TAG, "onMirageWindowShow " + ((Object) null) + "/" + this);
        Log.e(TAG, "listener is null");
    }

    @Override // com.oplus.cast.service.sdk.ICastModeFlagChangeListener
    public void onCastModeFlagUpdated(CastModeFlagInfo castModeFlagInfo) {
        Log.d(TAG, "onMirageWindConfigChanged " + ((Object) null) + "/" + this);
        Log.e(TAG, "listener is null");
    }
}
