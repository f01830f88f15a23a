package com.oplus.pantaconnect.plugin

import android.os.Bundle

/**
 * The protocol plugin the app sets up; ProtocolPluginService hands it every request of the
 * connection service. Until one is set, requests are answered with no bytes.
 */
object ProtocolPluginPlatform {
    /** Answers one request of the connection service. */
    fun interface ProtocolPlugin {
        fun request(method: String?, args: String?, data: ByteArray?, bundle: Bundle?): ByteArray
    }

    @Volatile
    private var plugin: ProtocolPlugin? = null

    @JvmStatic
    fun setProtocolPlugin(protocolPlugin: ProtocolPlugin?) {
        plugin = protocolPlugin
    }

    @JvmStatic
    fun getProtocolPlugin(): ProtocolPlugin? = plugin
}
