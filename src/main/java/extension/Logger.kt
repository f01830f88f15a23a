package extension

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper

/**
 * The statistics SDK's timer thread: delayed checks (such as TimeoutObserver's) run on its
 * handler, and post hands a block to it or to the main thread.
 */
object Logger {
    val handler: Handler by lazy { Handler(HandlerThread("track_timer").apply { start() }.looper) }

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    fun post(onMainThread: Boolean, block: () -> Unit) {
        if (onMainThread) mainHandler.post(block) else handler.post(block)
    }
}
