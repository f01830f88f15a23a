/*
 * Carries per-request connection settings: target IP, millisecond timeouts, protocol and redirect
 * options, and shared retry and fallback holders. Timeout setters convert through checkDuration.
 * copyFrom pulls only header, connection and retry state from another instance. As a data class,
 * its generated equals, hashCode and copy consider only targetIp, so copy gives the body fields
 * fresh defaults.
 */
package app.dns2

import com.heytap.common.bean.BoolConfig
import com.heytap.common.bean.ConnectMode
import com.heytap.common.bean.ReUseMode
import com.heytap.trace.TraceLevel
import java.util.concurrent.TimeUnit

data class RequestAttachInfo(
    var targetIp: String = ""
) {
    var maxRetry = 0
    var connectTimeout = 0
    var readTimeout = 0
    var writeTimeout = 0
    val connectionConfig = ConnectionConfig(0)
    val headerConfig = HeaderConfig(0)
    val retryState = RetryState(0)
    val fallbackFlag = FlagHolder()

    var dnsTrace = true
    var isKeepAlive = true
    var traceLevel = TraceLevel.DEFAULT
    var cacheEnabled = true
    var reuseMode = ReUseMode.ALL
    var connectMode = ConnectMode.TCP
    var http2Config = BoolConfig.NONE
    var quicConfig = BoolConfig.NONE
    var sniConfig = BoolConfig.NONE
    var followRedirectsEnable = BoolConfig.NONE
    var followSslRedirects = BoolConfig.NONE
    var retryOnConnectionFailureEnable = BoolConfig.NONE
    var followUpStatusCode = 0

    /** Whether the request is being retried, and how often. */
    val retry: RetryState get() = retryState

    /** Whether the request fell back from QUIC. */
    val quicFallbackConfig: FlagHolder get() = fallbackFlag

    fun setWriteTimeout(timeout: Long, unit: TimeUnit) {
        writeTimeout = checkDuration(timeout, unit)
    }

    /**
     * Converts a duration to whole milliseconds and rejects negatives, a null unit, results above
     * Int.MAX_VALUE, and nonzero durations that truncate to zero. For example, 500 microseconds
     * becomes 0 ms and fails.
     */
    fun checkDuration(timeout: Long, unit: TimeUnit?): Int {
        require(timeout >= 0) { "timeout < 0" }

        requireNotNull(unit) { "unit == null" }

        val millis = unit.toMillis(timeout)
        require(millis <= Int.MAX_VALUE) { "Timeout too large." }
        require(!(millis == 0L && timeout > 0)) { "Timeout too small." }

        return millis.toInt()
    }

    fun setReadTimeout(timeout: Long, unit: TimeUnit) {
        readTimeout = checkDuration(timeout, unit)
    }

    fun setConnectTimeout(timeout: Long, unit: TimeUnit) {
        connectTimeout = checkDuration(timeout, unit)
    }

    fun updateTargetIp(ip: String) {
        targetIp = ip
    }

    /**
     * A null source leaves everything unchanged. Timeouts, targetIp and the option fields are not
     * copied.
     */
    fun copyFrom(attachInfo: RequestAttachInfo?) {
        attachInfo?.let {
            headerConfig.value = it.headerConfig.value
            connectionConfig.value = it.connectionConfig.value
            retryState.retryCount = it.retryState.retryCount
            retryState.suspended = it.retryState.suspended
        }
    }
}
