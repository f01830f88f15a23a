/*
 * Base for controllers bound to a BaseVMActivity's lifecycle: construction registers the observer,
 * and destroy calls the subclass's release. Subclasses supply registerCallback, which takes a
 * ServiceCallback whose onConnected receives a RemoteFileOps. Its execute reports progress, result
 * and finish to a ResultCallback.
 */
package com.velvatra.common.controller

import android.os.RemoteException
import com.velvatra.common.base.BaseVMActivity

abstract class FileEncryptController(private val activity : BaseVMActivity) : BaseLifeController {

    companion object {}

    init {
        activity.lifecycle.addObserver(this)
    }

    fun getActivity() = activity

    override fun onDestroy() {
        release()
    }

    abstract fun release()

    abstract fun registerCallback(block: ServiceCallback)

    interface RemoteFileOps {

        // Declared to throw RemoteException, so Java callers must handle it; Kotlin callers are
        // not forced to.
        @Throws(RemoteException::class)
        fun execute(
            files: List<*>?,
            executes: IntArray?,
            isBackground: Boolean,
            resultCallback: ResultCallback?
        ): Int

        @Throws(RemoteException::class)
        fun setNotifyEnabled(enabled: Boolean)
    }

    interface ResultCallback {
        fun onProgress(progress: Int)
        fun onResult(resultCode: Int, Result: Int)
        fun onFinish()
    }

    interface ServiceCallback {
        fun onConnected(service: RemoteFileOps)
    }

}
