/*
 * Answers media-source requests as a Binder stub without producing a source. Both methods log an
 * error, ignore the given MediaSource and flag, and return null.
 */
package com.oplus.cast.service.sdk.router;

import android.util.Log;

import com.oplus.cast.service.sdk.IContextDataSource;
import com.oplus.cast.service.sdk.MediaSource;

public class OCContextDataSource extends IContextDataSource.Stub {
    private static final String TAG = "OCContextDataSource";

    @Override // com.oplus.cast.service.sdk.IContextDataSource
    public MediaSource requestMediaSource(MediaSource mediaSource, boolean z) {
        Log.e(TAG, "mContextDataSource is NULL");
        // Callers must cope with a null MediaSource.
        return null;
    }

    @Override // com.oplus.cast.service.sdk.IContextDataSource
    public MediaSource syncMediaSource(MediaSource mediaSource, boolean z) {
        Log.e(TAG, "mContextDataSource is NULL");
        return null;
    }
}
