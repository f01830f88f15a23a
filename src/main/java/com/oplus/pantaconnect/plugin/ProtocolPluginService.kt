/*
 * Android service exposing a binder through which callers send requests to a protocol plugin
 * obtained from ProtocolPluginPlatform. Arguments pass through unchanged, and the plugin's bytes
 * come back.
 */
package com.oplus.pantaconnect.plugin

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import com.oplus.interconnect.share.sdk.logger.SdkLogger as PluginSdkLogger

/**
 * 协议端侧插件服务。
 */
open class ProtocolPluginService : Service() {

    // 插件日志。
    private val logger: PluginSdkLogger = PluginSdkLogger.getDefault("ProtocolPluginService")

    override fun onBind(intent: Intent?): IBinder? {
        // Each bind gets a new stub that shares this service's logger.
        return ProtocolPluginService.PluginIpcInterfaces(logger).asBinder()
    }

    override fun onCreate() {
        super.onCreate()
        logger.info("protocol service create.")
    }

    internal class PluginIpcInterfaces : IPluginIpcInterface.Stub {

        // 端侧日志输出。
        private val logger : PluginSdkLogger?

        constructor(logger : PluginSdkLogger?) {
            this.logger = logger
        }

        override fun request(method : String?, args: String? , data: ByteArray?, bundle: Bundle?): ByteArray {
            logger?.debug("request method($method)")
            // 这里直接向端侧插件传递；不修改任何内容。
            val plugin = ProtocolPluginPlatform.getProtocolPlugin()
            if (plugin == null) {
                logger?.warning("the plugin is not impl, please check and setup.")
            }
            // 向业务端发送指令。
            return plugin?.request(method, args, data, bundle) ?: ByteArray(0)
        }
    }
}
