/*
 * Wraps a connect failure in an ExIOException tagged with the route's resolved IP and the call's
 * connect times.
 */
package com.heytap.okhttp.extension.util

import java.io.IOException
import okhttp3.Call
import okhttp3.Route

internal object ExceptionExtFunc {

    fun createExIOException(exception: Exception, route: Route, call: Call): IOException {
        return ExIOException(exception).apply {
            lastConnectIp = route.socketAddress.address.hostAddress
            val timeStat = call.getTimeStat()
            // Without timing stats, connect times stay unset.
            timeStat?.also {
                setConnectTime(it.connectStartTime(), it.connectEndTime())
            }
        }
    }
}
