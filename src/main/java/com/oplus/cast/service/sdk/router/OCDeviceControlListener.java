/*
 * Receives playback and device-control events as a Binder stub and only logs them. Each of the ten
 * callbacks writes a debug line and an error line, ignores any volume, state, progress or Bundle
 * argument, and returns. Unlike the connect and search listeners, the debug lines omit "this", so
 * they do not show which instance was called.
 */
package com.oplus.cast.service.sdk.router;

import android.os.Bundle;
import android.util.Log;

import com.oplus.cast.service.sdk.ErrorInfo;
import com.oplus.cast.service.sdk.IDeviceControlListener;

public class OCDeviceControlListener extends IDeviceControlListener.Stub {
    private static final String TAG = "OCDeviceControlListener";

    /**
     * The debug labels do not follow the method names: this one logs "onSeekComplete", onResumed
     * logs "onLoading" and onExtraInfo logs "onInfo". Log searches for a callback must use its
     * label text.
     */
    @Override // com.oplus.cast.service.sdk.IDeviceControlListener
    public void onVolumeChanged(int position) {
        Log.d(TAG, "onSeekComplete " + ((Object) null));
        Log.e(TAG, "mDeviceSearchListener is NULL");
    }

    @Override // com.oplus.cast.service.sdk.IDeviceControlListener
    public void onResumed() {
        Log.d(TAG, "onLoading " + ((Object) null));
        Log.e(TAG, "mDeviceSearchListener is NULL");
    }

    @Override // com.oplus.cast.service.sdk.IDeviceControlListener
    public void onStarted() {
        Log.d(TAG, "onStart " + ((Object) null));
        Log.e(TAG, "mDeviceSearchListener is NULL");
    }

    @Override // com.oplus.cast.service.sdk.IDeviceControlListener
    public void onError(ErrorInfo errorInfo) {
        Log.d(TAG, "onError " + ((Object) null));
        Log.e(TAG, "mDeviceSearchListener is NULL");
    }

    @Override // com.oplus.cast.service.sdk.IDeviceControlListener
    public void onStopped() {
        Log.d(TAG, "onStop " + ((Object) null));
        Log.e(TAG, "mDeviceSearchListener is NULL");
    }

    @Override // com.oplus.cast.service.sdk.IDeviceControlListener
    public void onPaused() {
        Log.d(TAG, "onPause " + ((Object) null));
        Log.e(TAG, "mDeviceSearchListener is NULL");
    }

    @Override // com.oplus.cast.service.sdk.IDeviceControlListener
    public void onStateChanged(int mediaType) {
        Log.d(TAG, "onPlayMediaTypeChange " + ((Object) null));
        Log.e(TAG, "mDeviceSearchListener is NULL");
    }

    @Override // com.oplus.cast.service.sdk.IDeviceControlListener
    public void onProgress(long currentPosition, long duration) {
        Log.d(TAG, "onPositionUpdate " + ((Object) null));
        Log.e(TAG, "mDeviceSearchListener is NULL");
    }

    @Override // com.oplus.cast.service.sdk.IDeviceControlListener
    public void onExtraInfo(Bundle bundle) {
        Log.d(TAG, "onInfo " + ((Object) null));
        Log.e(TAG, "mDeviceSearchListener is NULL");
    }

    @Override // com.oplus.cast.service.sdk.IDeviceControlListener
    public void onCompleted() {
        Log.d(TAG, "onCompletion " + ((Object) null));
        Log.e(TAG, "mDeviceSearchListener is NULL");
    }
}
