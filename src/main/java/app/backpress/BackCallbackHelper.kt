package app.backpress

import android.window.OnBackInvokedCallback

/**
 * Runs a back callback as the system would when the back gesture completes.
 */
object BackCallbackHelper {

    @JvmStatic
    fun dispatch(callback: OnBackInvokedCallback) {
        callback.onBackInvoked()
    }
}
