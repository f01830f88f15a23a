/*
 * Android Handler that holds its owner only weakly. Each message goes to onMessage with the live
 * owner; once the owner is collected or clearReference has run, messages are logged and dropped.
 */
package com.velvatra.common.utils;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class WeakReferenceHandler<T> extends Handler {
    public WeakReference<T> ownerRef;

    public void onMessage(Message message, T obj) {
    }

    public WeakReferenceHandler(T manager) {
        this.ownerRef = new WeakReference<>(manager);
    }

    public void clearReference() {
        // Removes every pending callback and message before dropping the reference, so nothing
        // already queued is delivered.
        removeCallbacksAndMessages(null);
        WeakReference<T> weakReference = this.ownerRef;
        if (weakReference != null) {
            weakReference.clear();
        }
        this.ownerRef = null;
    }

    @Override
    public void handleMessage(Message message) {
        WeakReference<T> ref = this.ownerRef;
        T obj = ref != null ? ref.get() : null;
        if (obj == null) {
            FileLogger.wf("StaticHandler", "ref.get is null.");
            return;
        }
        onMessage(message, obj);
        super.handleMessage(message);
    }
}
