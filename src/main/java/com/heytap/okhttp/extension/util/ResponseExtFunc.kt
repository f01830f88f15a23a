/*
 * Reads connection details from OkHttp calls and responses. The connected IP and timing settings
 * come from the call only when it is a CallImpl, while addresses and socket and TLS times come
 * from the response through its a() accessor. copyTimeStat merges the call's time statistics into
 * that response-side object.
 */
package com.heytap.okhttp.extension.util

import app.dns2.HostSettings
import connection.CallImpl
import java.net.InetSocketAddress
import okhttp3.Call
import okhttp3.Response

/**
 * Response的扩展方法
 */
object ResponseExtFunc {

    fun getConnectIpAddress(call: Call): String {
        // Any Call other than CallImpl yields an empty string, not null.
        return if (call is CallImpl) {
            call.socketAddress
        } else
            ""
    }

    fun getConnectIpAddress(response: Response): String? =  response.a()?.hostAddress

    @JvmStatic
    fun copyTimeStat(call: Call?, response: Response?) {
        response?.a()?.mergeSettings(CallExtFunc.getTimeStat(call))
    }

    fun getConnectSocketTime(response: Response): Long? = response.a()?.settings?.connectSocketTime

    fun getConnectTlsTime(response: Response): Long? = response.a()?.settings?.connectTlsTime

    fun getResolvedRemoteIps(response: Response): MutableList<String>? = response.a()?.hostAddresses

    fun getTimeStat(call: Call?): HostSettings? {
        return if (call is CallImpl) {
            call.settings
        } else
            null
    }

    fun socketAddress(response: Response): InetSocketAddress? = response.a()?.address
}
