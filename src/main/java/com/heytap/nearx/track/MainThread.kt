package com.heytap.nearx.track

import android.app.Application
import android.os.Handler

/** The SDK's handler on the app's main thread, taken from the application at init. */
internal object MainThread {
    @Volatile
    var handler: Handler? = null
        private set

    fun add(application: Application) {
        if (handler == null) handler = Handler(application.mainLooper)
    }
}
