/*
 * Content observer bound to a lifecycle: once added to a LifecycleOwner, it registers with the
 * ContentResolver on every resume, unregisters on every pause and removes itself from the
 * lifecycle on destroy. Subclasses supply the log tag and the onChange handling.
 */
package com.velvatra.common.base.observer

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.velvatra.common.utils.Logger2

/**
 * @Desc 数据库变化的监听
 *
 * @param context 上下文
 * @param observeUri 监听的Uri
 * @param handler 回调所在的handler
 */
abstract class BaseUriChangeObserver(
    val context: Context,
    val observeUri: Uri,
    handler: Handler
) : ContentObserver(handler), DefaultLifecycleObserver {

    abstract fun getLogTag(): String

    fun registerObserver() {
        Logger2.d(getLogTag(), "registerObserver: $this")
        try {
            // Passing true also reports changes on URIs beneath observeUri. A SecurityException is
            // only logged, which leaves the observer unregistered until the next resume.
            context.contentResolver.registerContentObserver(observeUri, true, this)
        } catch (e: SecurityException) {
            Logger2.d(getLogTag(), "registerObserver SecurityException ${e.message}")
        }
    }

    fun unregisterObserver() {
        Logger2.d(getLogTag(), "unregisterObserver: $this")
        context.contentResolver.unregisterContentObserver(this)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        Logger2.d(getLogTag(), "removeObserver: $this")
        // Removing itself here stops any further lifecycle callbacks from this owner.
        owner.lifecycle.removeObserver(this)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        unregisterObserver()
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        registerObserver()
    }
}
