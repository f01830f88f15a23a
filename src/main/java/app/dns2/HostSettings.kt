package app.dns2

import android.os.SystemClock

/**
 * The phase times of one call (the call's time stat): each mark stores the uptime of that event,
 * and the paired getters give it back for the durations the listeners compute.
 */
class HostSettings {
    private var callStart = 0L
    private var callEnd = 0L
    private var dnsStart = 0L
    private var dnsEnd = 0L
    private var connectStart = 0L
    private var connectEnd = 0L
    private var secureConnectStart = 0L
    private var secureConnectEnd = 0L
    private var requestStart = 0L
    private var requestEnd = 0L
    private var responseHeadersStart = 0L
    private var responseHeadersEnd = 0L
    private var responseBodyStart = 0L
    private var responseBodyEnd = 0L

    /** Connect and TLS durations of the connection that served the call. */
    var connectSocketTime = 0L
    var connectTlsTime = 0L

    private fun now() = SystemClock.uptimeMillis()

    fun markCallStart() { callStart = now() }
    fun markCallEnd() { callEnd = now() }
    fun markDnsStart() { dnsStart = now() }
    fun markDnsEnd() { dnsEnd = now() }
    fun markConnectStart() { connectStart = now() }
    fun markConnectEnd() {
        connectEnd = now()
        connectSocketTime = connectEnd - connectStart
    }
    fun markConnectFailed() { connectEnd = now() }
    fun markSecureConnectStart() { secureConnectStart = now() }
    fun markSecureConnectEnd() {
        secureConnectEnd = now()
        connectTlsTime = secureConnectEnd - secureConnectStart
    }
    fun markRequestHeadersStart() { requestStart = now() }
    fun markRequestHeadersEnd() { requestEnd = now() }
    fun markRequestBodyStart() { if (requestStart == 0L) requestStart = now() }
    fun markRequestBodyEnd() { requestEnd = now() }
    fun markResponseHeadersStart() { responseHeadersStart = now() }
    fun markResponseHeadersEnd() { responseHeadersEnd = now() }
    fun markResponseBodyStart() { responseBodyStart = now() }
    fun markResponseBodyEnd() { responseBodyEnd = now() }

    fun callStartMillis() = callStart
    fun callEndMillis() = callEnd
    fun dnsStartMillis() = dnsStart
    fun dnsEndMillis() = dnsEnd
    fun connectStartMillis() = connectStart
    fun connectEndMillis() = connectEnd
    fun connectStartTime() = connectStart
    fun connectEndTime() = connectEnd
    fun secureConnectStartMillis() = secureConnectStart
    fun secureConnectEndMillis() = secureConnectEnd
    fun requestStartMillis() = requestStart
    fun requestEndMillis() = requestEnd
    fun responseHeadersStartMillis() = responseHeadersStart
    fun responseHeadersEndMillis() = responseHeadersEnd
}
