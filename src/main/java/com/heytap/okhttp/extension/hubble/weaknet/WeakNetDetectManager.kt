package com.heytap.okhttp.extension.hubble.weaknet

import netcore.Logger2

/**
 * The weak-network detector of the process; it holds whether per-call network stats (hubble)
 * are recorded. One instance a process: the first caller's logger is kept.
 */
class WeakNetDetectManager private constructor(val logger: Logger2) {

    @Volatile
    var isHubbleOpen: Boolean = true

    companion object {
        @Volatile
        private var instance: WeakNetDetectManager? = null

        @JvmStatic
        fun getInstance(logger: Logger2): WeakNetDetectManager? =
            instance ?: synchronized(this) {
                instance ?: WeakNetDetectManager(logger).also { instance = it }
            }
    }
}
