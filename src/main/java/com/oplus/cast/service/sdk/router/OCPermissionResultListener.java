/*
 * Receives permission outcomes as a Binder stub. Granted, denied and timeout each write only the
 * same error line and return, so the three outcomes cannot be told apart in the log. No debug line
 * is written, and no state is kept.
 */
package com.oplus.cast.service.sdk.router;

import android.util.Log;

import com.oplus.cast.service.sdk.IHeyCastPermissionResultListener;

public class OCPermissionResultListener extends IHeyCastPermissionResultListener.Stub {
    private static final String TAG = "OCPermissionResultListener";

    @Override // com.oplus.cast.service.sdk.IHeyCastPermissionResultListener
    public void onPermissionDenied() {
        Log.e(TAG, "mPermissionResultListener is null");
    }

    @Override // com.oplus.cast.service.sdk.IHeyCastPermissionResultListener
    public void onPermissionTimeout() {
        Log.e(TAG, "mPermissionResultListener is null");
    }

    @Override // com.oplus.cast.service.sdk.IHeyCastPermissionResultListener
    public void onPermissionGranted() {
        Log.e(TAG, "mPermissionResultListener is null");
    }
}
