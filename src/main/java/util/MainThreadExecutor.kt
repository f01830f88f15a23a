package util

import android.os.Handler
import android.os.Looper

/** Runs the remote control SDK's queued calls on the main thread. */
class MainThreadExecutor private constructor() {
    private val handler = Handler(Looper.getMainLooper())

    fun post(action: () -> Unit) {
        handler.post(action)
    }

    companion object {
        private val INSTANCE by lazy { MainThreadExecutor() }

        @JvmStatic
        fun instance(): MainThreadExecutor = INSTANCE
    }
}
