/*
 * Receives privacy and permission events as a Binder stub and only logs them. Each of the seven
 * callbacks writes one error line and returns. The List arguments are never read.
 */
package com.oplus.cast.service.sdk.router;

import android.util.Log;

import com.oplus.cast.service.sdk.IPrivacyAndPermissionListener;

import java.util.List;

public class OCPrivacyAndPermissionListener extends IPrivacyAndPermissionListener.Stub {
    /**
     * This tag is the same string as the permission-result listener's tag, so lines from both
     * classes share one tag. Only the message text tells them apart.
     */
    private static final String TAG = "OCPermissionResultListener";

    @Override // com.oplus.cast.service.sdk.IPrivacyAndPermissionListener
    public void onPrivacyRejected() {
        Log.e(TAG, "onPrivacyDisallowed is null");
    }

    @Override // com.oplus.cast.service.sdk.IPrivacyAndPermissionListener
    public void onPrivacyAgreed() {
        Log.e(TAG, "mPermissionResultListener is null");
    }

    /**
     * The message names here do not match the method names, so log searches must use the message
     * text.
     */
    @Override // com.oplus.cast.service.sdk.IPrivacyAndPermissionListener
    public void onPermissionsRequested(List permissionsInfo) {
        Log.e(TAG, "onPartialPermissionsGotoGuard is null");
    }

    @Override // com.oplus.cast.service.sdk.IPrivacyAndPermissionListener
    public void onPermissionsDenied(List permissionsInfo) {
        Log.e(TAG, "onPartialPermissionsDisallowed is null");
    }

    @Override // com.oplus.cast.service.sdk.IPrivacyAndPermissionListener
    public void onPrivacyItemsChanged(List permissionsInfo) {
        Log.e(TAG, "onPartialPermissionsAllowed is null");
    }

    @Override // com.oplus.cast.service.sdk.IPrivacyAndPermissionListener
    public void onPermissionsRevoked(List permissionsInfo) {
        Log.e(TAG, "onPartialPermissionsCanceled is null");
    }

    @Override // com.oplus.cast.service.sdk.IPrivacyAndPermissionListener
    public void onPermissionsGranted() {
        Log.e(TAG, "onPrivacyCanceled is null");
    }
}
