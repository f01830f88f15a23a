/*
 * Runs a callback with its result on the main looper's thread.
 */
package app.ui2

import android.os.Handler
import android.os.Looper

val mainHandler: Handler = Handler(Looper.getMainLooper())

fun <T> postToMain(block: (T) -> Unit, result: T) {
    mainHandler.post { block(result) }
}
