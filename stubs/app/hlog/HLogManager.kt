package app.hlog

import android.content.Context

/*
 * Stand-in for the vendor's log component (HLog), which no registry serves: it is not on this
 * host, so it reports itself unavailable and the tracking SDK's lines stay in its own log.
 */
class HLogManager private constructor() {
    val isAvailable: Boolean = false
    var enabled: Boolean = false

    fun init2(context: Context) = Unit

    companion object {
        private val instance = HLogManager()

        @JvmStatic
        fun getInstance(): HLogManager = instance
    }
}
