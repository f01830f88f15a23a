package com.heytap.nearx.track.internal.common

import com.heytap.nearx.track.internal.storage.data.ModuleConfig

/**
 * Hands the module config, as text, to the callback.
 */
internal class TrackContextConfigCallback(private val callback: (String?) -> Unit) : (ModuleConfig?) -> Unit {
    override fun invoke(config: ModuleConfig?) {
        // A null config reaches the callback as null.
        callback(config?.toString())
    }
}
