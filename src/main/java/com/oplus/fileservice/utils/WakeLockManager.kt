/*
 * Provides one lazily created shared instance and defines no other behaviour.
 */
package com.oplus.fileservice.utils

import kotlin.LazyThreadSafetyMode

class WakeLockManager {

    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            WakeLockManager()
        }
    }

}
