package backinvoke

import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher

/**
 * Registers a screen's predictive-back callback with the platform's back dispatcher.
 */
object BackDispatcher {
    fun create(onBack: () -> Unit): OnBackInvokedCallback = OnBackInvokedCallback { onBack() }

    fun register(dispatcher: OnBackInvokedDispatcher, priority: Int, callback: OnBackInvokedCallback?) {
        callback?.let { dispatcher.registerOnBackInvokedCallback(priority, it) }
    }

    fun unregister(dispatcher: OnBackInvokedDispatcher, callback: OnBackInvokedCallback?) {
        callback?.let { dispatcher.unregisterOnBackInvokedCallback(it) }
    }
}
