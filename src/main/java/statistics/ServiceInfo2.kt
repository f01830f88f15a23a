package statistics

import android.content.Context
import android.content.SharedPreferences
import app.net.plugin.ClientConfig
import app.network.NetworkClient
import app.trace.DeviceInfo
import com.heytap.common.bean.DnsType
import java.io.IOException
import netcore.Logger2
import store.CallStat

/**
 * The network SDK's statistics helper: it opens a call stat for each call, and reports the call's
 * request result, connection, failures and end, one call in the config's sample ratio.
 */
class ServiceInfo2(
    serviceCenter: NetworkClient,
    val trackConfig: HttpStatConfig,
    sharedPreferences: SharedPreferences?,
    val clientConfig: ClientConfig?
) {
    val context: Context = serviceCenter.context
    val logger: Logger2 = serviceCenter.logger
    val deviceInfo: DeviceInfo = DeviceInfo(context)
    val statRateHelper = StatRateHelper(sharedPreferences, trackConfig.sampleRatio)

    fun deviceInfo(): DeviceInfo = deviceInfo

    fun createCallStat(host: String, path: String, method: String): CallStat? =
        if (trackConfig.enable) CallStat(host, path, method) else null

    fun reportRequest(callStat: CallStat, success: Boolean) {
        send(callStat, EVENT_REQUEST, "success" to success.toString())
    }

    fun reportResponseCode(callStat: CallStat, code: Int) {
        send(callStat, EVENT_RESPONSE_CODE, "code" to code.toString())
    }

    fun reportConnectionAcquired(callStat: CallStat, ip: String, dnsType: DnsType, networkType: Any?) {
        send(callStat, EVENT_CONNECTION, "ip" to ip, "dns_type" to dnsType.name, "network_type" to networkType?.toString())
    }

    fun reportConnectFailed(callStat: CallStat, ip: String, dnsType: DnsType, e: IOException) {
        send(callStat, EVENT_CONNECT_FAILED, "ip" to ip, "dns_type" to dnsType.name, "exception" to e.toString())
    }

    fun reportFailure(callStat: CallStat, e: IOException) {
        callStat.exception().toAll().append(e.javaClass.name).append(":").append(e.message)
        send(callStat, EVENT_FAILURE, "exception" to e.toString())
    }

    fun reportQuicResponseHeaders(callStat: CallStat, success: Boolean) {
        send(callStat, EVENT_QUIC_HEADERS, "success" to success.toString(),
            "header_time" to callStat.durations().quicResponseHeaderDuration.toString())
    }

    fun reportQuicEnd(callStat: CallStat, success: Boolean) {
        send(callStat, EVENT_QUIC_END, "success" to success.toString(),
            "total" to callStat.durations().quicTotal.toString(), "rtt" to callStat.durations().quicRtt.toString())
    }

    fun reportTcpEnd(callStat: CallStat, success: Boolean) {
        val timings = callStat.timings()
        send(callStat, EVENT_TCP_END, "success" to success.toString(), "total" to timings.total.toString(),
            "dns_times" to timings.dnsTimes().toString(), "connect_times" to timings.connectTimes().toString(),
            "tls_times" to timings.tlsTimes().toString(), "request_times" to timings.requestTimes().toString(),
            "header_times" to timings.responseHeaderTimes().toString(), "extra_times" to timings.extraTimes().toString())
    }

    /**
     * Writes one call event with the call's host, path, protocol, IPs and exceptions to the SDK's
     * log, as the IPv6 switcher's StatHandler does, one call in the sample ratio.
     */
    private fun send(callStat: CallStat, eventId: String, vararg params: Pair<String, String?>) {
        if (!trackConfig.enable || !statRateHelper.shouldReport()) return
        val values = linkedMapOf(
            "host" to callStat.host,
            "path" to callStat.path,
            "method" to callStat.method,
            "protocol" to callStat.networkStat().protocol,
            "ip_list" to callStat.networkStat().ipAddresses().toString(),
            "host_names" to callStat.durations().hostName,
            "exceptions" to callStat.exception().toAll().toString()
        )
        params.forEach { (key, value) -> if (value != null) values[key] = value }
        statRateHelper.markReported()
        logger.info("Statistics-Helper", "app $APP_CODE category $CATEGORY event $eventId $values")
    }

    companion object {
        /** The statistics app code the network SDK reports under. */
        const val APP_CODE = 20214

        /** The event id of the weak-network (hubble) statistics. */
        const val HUBBLE_STAT = 20215

        /** The module the collector reports under. */
        const val COLLECTOR_MODULE = "okhttp_collector"

        private const val CATEGORY = "10000"
        private const val EVENT_REQUEST = "10001"
        private const val EVENT_RESPONSE_CODE = "10002"
        private const val EVENT_CONNECTION = "10003"
        private const val EVENT_CONNECT_FAILED = "10004"
        private const val EVENT_FAILURE = "10005"
        private const val EVENT_QUIC_HEADERS = "10006"
        private const val EVENT_QUIC_END = "10007"
        private const val EVENT_TCP_END = "10008"
    }
}
