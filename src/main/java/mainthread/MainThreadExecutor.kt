/*
 * Wraps a background executor in a SerialExecutor. It also provides mainExecutor, whose tasks are
 * posted to the main looper through mainHandler.
 */
package mainthread

import android.os.Handler
import android.os.Looper
import serial.SerialExecutor
import java.util.concurrent.Executor

class MainThreadExecutor(backgroundExecutor: Executor) {
    val mainExecutor: Executor
    val mainHandler: Handler
    val serialExecutor: SerialExecutor

    fun post(runnable: Runnable) {
        mainHandler.post(runnable)
    }

    companion object {
        @JvmStatic
        fun dispatchToMain(mainThreadExecutor: MainThreadExecutor, runnable: Runnable) {
            mainThreadExecutor.post(runnable)
        }
    }

    init {
        serialExecutor = SerialExecutor(backgroundExecutor)
        mainHandler = Handler(Looper.getMainLooper())
        // Each execute call goes through dispatchToMain and post to mainHandler, so tasks run in
        // order on the main thread.
        mainExecutor = Executor { dispatchToMain(this, it) }
    }
}
