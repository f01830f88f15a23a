package com.heytap.nearx.track.internal.autoevent

/**
 * The SDK's automatically collected events, started once at init. No code of this tree defines
 * such an event, so init starts none.
 */
internal object AutoEventManager {
    @Volatile
    var initialized = false
        private set

    fun init() {
        initialized = true
    }
}
