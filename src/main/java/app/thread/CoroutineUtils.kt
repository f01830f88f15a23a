/*
 * Runs code on the main or a background thread from any caller. Each helper runs the body in place
 * when already on the right thread. Otherwise the two suspend helpers block the caller in
 * runBlocking, while runOnMain launches in a new MainScope and returns at once.
 */
package app.thread

import android.os.Looper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object CoroutineUtils {
    @JvmStatic
    fun <T> runBackgroundSuspend(body: () -> T): T {
        return if (isNotMainThread())
            body.invoke()
        else
            runBlocking(Dispatchers.IO) {
                body.invoke()
            }
    }

    @JvmStatic
    fun <T> runMainSuspend(body: () -> T): T {
        return if (isMainThread())
            body.invoke()
        else
            runBlocking(Dispatchers.Main) {
                body.invoke()
            }
    }

    @JvmStatic
    fun isNotMainThread(): Boolean = !isMainThread()

    @JvmStatic
    fun isMainThread(): Boolean = Thread.currentThread() == Looper.getMainLooper().thread

    @JvmStatic
    fun runOnMain(runnable: Runnable) {
        if (isMainThread()) {
            runnable.run()
        } else {
            MainScope().launch(Dispatchers.Main) {
                runnable.run()
            }
        }
    }
}
