package com.heytap.okhttp.extension.util

import java.io.IOException

/** A connect failure with the IP it was made to and when the attempt started and ended. */
class ExIOException(cause: Exception) : IOException(cause.message, cause) {
    var lastConnectIp: String? = null
    var connectStartTime = 0L
        private set
    var connectEndTime = 0L
        private set

    fun setConnectTime(start: Long, end: Long) {
        connectStartTime = start
        connectEndTime = end
    }
}
