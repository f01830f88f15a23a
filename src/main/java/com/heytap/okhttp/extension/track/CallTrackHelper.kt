/*
 * Gathers timing and connection details for an HTTP call from its event callbacks and sends them
 * as one tracking event. Each start callback stamps a SystemClock.uptimeMillis time, and the
 * matching end callback turns it into a duration kept both as a latest value and in a list.
 * newSteam opens a RetryRquest and ConnInfo record for each attempt, connectStart adds a ConnRetry
 * under that ConnInfo, and connectEnd, connectFailed or streamFailed close it. Request-level
 * values go into trackAdapter at once through putParam. The callend bit mask lets track() run only
 * after the call has ended and every race leg that started has reported.
 */
package com.heytap.okhttp.extension.track

import android.os.Build
import android.os.SystemClock
import com.heytap.okhttp.extension.track.bean.CallStage
import com.heytap.okhttp.extension.track.bean.ConnInfo
import com.heytap.okhttp.extension.track.bean.ConnRetry
import com.heytap.okhttp.extension.track.bean.RaceInfo
import com.heytap.okhttp.extension.track.bean.RaceQuicInfo
import com.heytap.okhttp.extension.track.bean.RaceTcpInfo
import com.heytap.okhttp.extension.track.bean.RetryRquest
import netcore.Logger2
import app.net.plugin.ConfigInfo
import analytics.Tracker
import app.trace.DeviceInfo
import app.support.stringOrEmpty
import app.network.NetworkClient
import statistics.ServiceInfo2
import statistics.StatRateHelper
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import okhttp3.Call
import okhttp3.Connection
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * The class keeps all its state in mutable fields. The lists are only ever appended to, so they
 * gather every attempt made through this instance.
 */
class CallTrackHelper(private val statHelper: ServiceInfo2) {

    private val logger: Logger2 = statHelper.logger
    private val trackAdapter: Tracker = statHelper.context.let { context ->
        statHelper.trackConfig
        // The tracker built here collects parameters across all callbacks and sends them once in
        // track().
        Tracker.create(context, null, logger)
    }
    private val statRateHelper: StatRateHelper = statHelper.statRateHelper
    private val deviceInfo: DeviceInfo? = statHelper.deviceInfo
    /**
     * apkInfo is looked up from NetworkClient on first use and may be null, in which case
     * package_name is passed as null.
     */
    private val apkInfo: ConfigInfo? by lazy {
        NetworkClient.getService(ConfigInfo::class.java) as ConfigInfo?
    }

    private val TAG = "CallTrackHelper"

    /**
     * This starts at -1 and is replaced by whatever secureConnectEnd receives, including null. It
     * is reported only for calls whose final connection was not reused.
     */
    private var tlsReuse: Int? = -1

    /**
     * 所有统计数据
     */
    private var callStartTime = 0L //call开始时间
    /**
     * Each start time is read by the matching end callback, so the durations are only meaningful
     * when the callbacks arrive in pairs.
     */
    private var dnsStartTime = 0L //开始DNS解析时间
    private var connectStartTime = 0L //开始connect时间
    private var tlsStartTime = 0L //开始tls时间
    private var requestHeadersStartTime = 0L //开始写header时间
    private var requestBodyStartTime = 0L //开始写body时间
    private var responseHeadersStartTime = 0L //接收response header start 时间
    private var responseBodyStartTime = 0L //接收response body start 时间
    private var connRetryStartTime = 0L
    private var retryStartTime = 0L //重试机制开始计时
    private var raceStartTime = 0L //race开始计时

    /**
     * Each scalar duration holds the most recent measurement. The matching list holds one entry
     * for every measurement taken during the call.
     */
    private var dnsTime = 0L //dns解析时间
    private var connectTime = 0L //建连时间
    private var tlsTime = 0L
    private var requestHeadersTime = 0L //写header时间
    private var requestHeadersTimeList = arrayListOf<Long>()
    private var requestBodyTime =
        0L //写body时间
    private var requestBodyTimeList = arrayListOf<Long>()
    private var responseHeadersTime = 0L //读header时间
    private var responseHeadersTimeList = arrayListOf<Long>()
    private var responseBodyTime =
        0L //读body时间
    private var responseBodyTimeList = arrayListOf<Long>()
    private var requestTime = 0L //整个请求时间,responseHeadersStartTime-requestHeadersStartTime
    private var requestTimeList = arrayListOf<Long>()
    private var tlsTimeList = arrayListOf<Long>()
    private var connTimeList = arrayListOf<Long>()
    /**
     * newSteam increments this, so the first stream brings it to 0 and each later stream adds a
     * retry. For example, three streams give 2.
     */
    private var retryCount = -1 //重试次数，第一次不算
    private var tlsVersion: String? = null //tls版本
    private var desp_ip = ""
    private var carrierType = ""
    private var isRace = false
    /**
     * totalFailedIpCount grows for the whole call, while failedIpCount is reset to 0 by newSteam
     * for each new stream.
     */
    private var totalFailedIpCount = 0//多个连接的总失败ip数(包括connectfailed的重试)
    private var failedIpCount = 0 //连接中只包含connectfailed的失败ip数
    private var totalConnCount = 0

    private var raceInfo: RaceInfo? = null

    private var connInfo: ConnInfo? = null
    private var connRetry: ConnRetry? = null
    private var retryRquest: RetryRquest? = null

    private val connInfoList = arrayListOf<ConnInfo>()
    private val retryInfoList = arrayListOf<RetryRquest>()

    private var protocolStr = ""

    /**
     * The stage is updated by the DNS, connect, TLS, header and body start callbacks.
     * connectFailed and streamFailed copy it into their records to show where the failure
     * happened.
     */
    private var stage: String = CallStage.UNKNWON.value()


    /**
     * Bit 1 is the call itself, bit 2 is the QUIC race leg and bit 4 is the TCP race leg. Start
     * callbacks set a bit and end or result callbacks flip it with xor. For example, 1 | 4 | 2 =
     * 7, then callEnd gives 6, raceTcpResult gives 2 and raceQuicResult gives 0, which triggers
     * track().
     */
    private var callend = 1


    private fun track() {
        // Sampling is decided by statRateHelper. When it declines, none of the collected
        // parameters are sent.
        if (!statRateHelper.shouldReport()) return

        trackAdapter
            .putParam("dns_time", dnsTime.toString())
            .putParam("connect_time", connectTime.toString())
            .putParam("connect_time_list", jsonReplace(connTimeList.toString()))
            .putParam("tls_time", tlsTime.toString())
            .putParam("tls_time_list", jsonReplace(tlsTimeList.toString()))
            .putParam("write_header_time", requestHeadersTime.toString())
            .putParam("write_header_time_list", jsonReplace(requestHeadersTimeList.toString()))
            .putParam("write_body_time", requestBodyTime.toString())
            .putParam("write_body_time_list", jsonReplace(requestBodyTimeList.toString()))
            .putParam("request_time", requestTime.toString())
            .putParam("request_time_list", jsonReplace(requestTimeList.toString()))
            .putParam("read_header_time", responseHeadersTime.toString())
            .putParam("read_header_time_list", jsonReplace(responseHeadersTimeList.toString()))
            .putParam("read_body_time", responseBodyTime.toString())
            .putParam("read_body_time_list", jsonReplace(responseBodyTimeList.toString()))
            .putParam("dest_ip", desp_ip)
            .putParam("protocol", protocolStr)
            .putParam("conn_extra", jsonReplace(connInfoList.toString()))
            .putParam("is_race", isRace.toString())
            .putParam("total_failed_ip_count", totalFailedIpCount.toString())
            .putParam("total_conn_count", totalConnCount.toString())
            .putParam("retry_count", retryCount.toString())
            .putParam("is_reuse", (connInfo?.is_reuse).toString())
            .putParam("tls_version", tlsVersion)
            .putParam("tap_glsb_key", deviceInfo?.tapGlsbKey)
        // tls_resume is sent when there is no current ConnInfo or when its is_reuse is not true.
        // newSteam sets is_reuse to true and connectStart sets it to false, so this covers streams
        // that opened a new connection.
        if (null == connInfo || connInfo?.is_reuse != true) { //复用时候不上报
            trackAdapter.putParam("tls_resume", tlsReuse?.toString())
        }

        // The report is marked before the tracker call, so the rate helper counts it even if
        // sending later fails.
        statRateHelper.markReported()
        this.trackAdapter.track(
            20214, "10000", "10012"
        )
    }

    fun callEnd(call: Call) {
        logger.log(TAG, "callEnd ${call.request().url}")

        // The last attempt record is closed with its elapsed time. retry_extra is added only when
        // retryCount > 0, meaning at least two streams were made.
        retryInfoList.lastOrNull()?.also {
            it.retry_time = SystemClock.uptimeMillis() - retryStartTime
            if (retryCount > 0) trackAdapter.putParam("retry_extra",jsonReplace(retryInfoList.toString()))
        }

        val callTime = SystemClock.uptimeMillis() - callStartTime
        trackAdapter.putParam("call_success", true.toString())
            .putParam("call_time", callTime.toString())

        // This clears bit 1. track() runs here only if no race leg is still pending.
        callend = callend xor 1
        if (callend == 0) track()
    }

    fun callFailed(call: Call, ioe: Throwable) {
        logger.log(TAG, "callFailed ${call.request().url} ex ${detail(ioe)}")

        // On failure, retry_extra is always attached when at least one attempt record exists,
        // unlike callEnd.
        retryInfoList.lastOrNull()?.also {
            it.retry_time = SystemClock.uptimeMillis() - retryStartTime
            trackAdapter.putParam("retry_extra",jsonReplace(retryInfoList.toString()))
        }

        val callTime = SystemClock.uptimeMillis() - callStartTime
        trackAdapter.putParam("call_exception", ioe.toString())
            .putParam("response_code", type(ioe))
            .putParam("call_success", false.toString())
            .putParam("call_time", callTime.toString())

        // The bit handling is the same as in callEnd, so a failed call is reported once all race
        // legs have finished.
        callend = callend xor 1
        if (callend == 0) track()
    }

    fun callStart(call: Call) {
        logger.log(TAG, "callStart:${call.request().url}")
        // This is the reference point for call_time in callEnd and callFailed.
        callStartTime = SystemClock.uptimeMillis()
        // carrierType is stored because newSteam copies it into each new ConnInfo.
        carrierType = deviceInfo?.carrier.toString()

        trackAdapter
            .putParam("method", call.request()?.method)
            .putParam("sdk_version", "4.9.3.9")
            .putParam(
                "path",
                call.request()?.url?.encodedPath?.stringOrEmpty()
            )
            .putParam("package_name", apkInfo?.endpoint)
            .putParam("os_version", Build.VERSION.RELEASE)
            .putParam("model", Build.MODEL)
            .putParam("network_type", deviceInfo?.networkType)
            .putParam("network_connected", (deviceInfo?.isNetworkConnected).toString())
            .putParam("carrier", carrierType)
            .putParam("domain", call.request().url.host)

    }

    fun connectEnd(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy?,
        protocol: Protocol?
    ) {
        logger.log(TAG, "connectEnd ${call.request().url}")
        // protocolStr is overwritten on each connect, so the protocol of the last connection is
        // reported.
        protocolStr = protocol.toString()
        connectTime = SystemClock.uptimeMillis() - connectStartTime
        connTimeList.add(connectTime)
        // Resetting to 0 lets the next connectStart begin a fresh measurement instead of
        // continuing the retry chain.
        connectStartTime = 0L
        totalConnCount++

        connInfo?.let {
            it.conn_time = connectTime
            it.conn_success = true
            it.failed_ip_count = failedIpCount
        }
        // The attempt's connection count is the failed IPs plus this successful one. For example,
        // 2 failures then a success give 3.
        retryRquest?.conn_count = (failedIpCount + 1)
        // This times only the last connect attempt, measured from the most recent connectStart.
        connRetry?.conn_retry_time = (SystemClock.uptimeMillis() - connRetryStartTime)
    }

    fun connectFailed(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy?,
        protocol: Protocol?,
        ioe: IOException
    ) {
        logger.log(TAG, "connectFailed ${call.request().url} ex ${detail(ioe)}")

        protocol?.let {
            protocolStr = protocol.toString()
        }

        // Each failed IP is counted in three ways: once for this stream, once for the whole call,
        // and once in the total of all connect attempts.
        failedIpCount++
        totalFailedIpCount++
        totalConnCount++

        connRetry?.let {
            // This closes the ConnRetry opened by the preceding connectStart and records the
            // exception and its cause along with the current stage.
            it.conn_retry_time = (SystemClock.uptimeMillis() - connRetryStartTime)
            it.conn_retry_success = false
            it.conn_retry_ex_name = ioe.javaClass.name
            it.conn_retry_ex_message = ioe.message
            it.conn_retry_ex_cause_name = ioe.cause?.javaClass?.name
            it.conn_retry_ex_cause_message = ioe.cause?.message
            it.conn_retry_ex_stage = stage
        }

        // Without a success there is no +1, so the count equals the failures so far in this
        // stream.
        retryRquest?.conn_count = failedIpCount
        connInfo?.let {
            it.conn_success = false
            it.failed_ip_count = failedIpCount
        }

    }

    fun connectSocketEnd(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy?
    ) {
        logger.log(TAG, "connectSocketEnd ${call.request().url}")
    }

    fun connectStart(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy?
    ) {
        logger.log(TAG, "connectStart ${call.request().url}")
        // The destination IP is also written into the current ConnInfo and RetryRquest, so each
        // attempt keeps the address it last tried.
        desp_ip = inetSocketAddress.address.hostAddress
        connRetryStartTime = SystemClock.uptimeMillis()
        // A connectFailed retry calls connectStart again without resetting, so connect_time counts
        // from the first attempt. For example, a failure at 100 ms, a retry, and a success 80 ms
        // later give 180. Only connectEnd and streamFailed reset this to 0.
        if (connectStartTime == 0L) { //此处用于connectfailed的重试,避免connectStartTime被重置
            connectStartTime = connRetryStartTime
        }
        // Reaching connectStart means a new connection is being made, so is_reuse is cleared. A
        // new ConnRetry is appended and becomes the target of connectEnd or connectFailed.
        connInfo?.let {
            it.dest_ip = desp_ip
            it.is_reuse = false
            val ret = ConnRetry()
            // The race details go only on retries made after raceStart has run. isRace is never
            // cleared once set.
            if (isRace) ret.race_extra = raceInfo
            it.conn_retry_list.add(ret)
            connRetry = ret
        }
        retryRquest?.retry_dest_ip = desp_ip

        stage = CallStage.SOKCET_CONNECT.value()
    }

    fun connectionAcquired(call: Call, connection: Connection) {
        logger.log(TAG, "connectionAcquired ${call.request().url}")
        val route: Route? = connection.route()
        // The address comes from the route of the acquired connection, so it also covers pooled
        // connections where connectStart never ran.
        desp_ip = route?.socketAddress?.address?.hostAddress.toString()

        protocolStr = connection.protocol().toString()

        connInfo?.let {
            it.dest_ip = desp_ip
            // This marks success for any acquired connection, including reused ones that had no
            // connect step.
            it.conn_success = true
        }
        retryRquest?.retry_dest_ip = desp_ip
    }

    fun connectionReleased(call: Call, connection: Connection) {
        logger.log(TAG, "connectionReleased ${call.request().url}")
    }

    fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        logger.log(TAG, "dnsEnd ${call.request().url}")
        // Only the latest lookup's duration is kept, with no list, so earlier lookups in the call
        // are overwritten.
        dnsTime = SystemClock.uptimeMillis() - dnsStartTime
    }

    fun dnsStart(call: Call, domainName: String) {
        logger.log(TAG, "dnsStart ${call.request().url}")
        dnsStartTime = SystemClock.uptimeMillis()
        stage = CallStage.NDS.value()
    }

    /**
     * Returns the Java name of the negotiated cipher suite, or null when there is no handshake or
     * no suite.
     */
    fun getCipherSuite(handshake: Handshake?): String? {
        handshake?.let {
            val cipherSuite = it.cipherSuite
            return cipherSuite?.javaName
        }
        return null
    }

    /**
     * Returns the Java name of the negotiated TLS version, or null when there is no handshake or
     * no version. secureConnectEnd uses it to fill tlsVersion.
     */
    fun getTlsVersion(handshake: Handshake?): String? {
        handshake?.let {
            val version = it.tlsVersion
            return version?.javaName
        }
        return null
    }

    /**
     * Each stream starts a new attempt. The retry counter and timer advance, per-stream failures
     * reset, and new RetryRquest and ConnInfo records become the targets of later connect and
     * failure callbacks.
     */
    fun newSteam(call: Call) {
        logger.log(TAG, "newSteam:${call.request().url}")
        retryCount++
        retryStartTime = SystemClock.uptimeMillis()
        failedIpCount = 0
        retryRquest = RetryRquest()
        retryInfoList.add(retryRquest!!)

        connInfo = ConnInfo().apply {
            carrier = carrierType
            is_race = false
            // is_reuse starts as true and stays that way unless connectStart runs for this stream.
            is_reuse = true
        }
        connInfoList.add(connInfo!!)
    }


    fun raceTcpStart(call: Call) {
        logger.log(TAG, "raceTcpStart ${call.request().url}")
        // Setting bit 4 keeps track() waiting until raceTcpResult arrives, even if callEnd comes
        // first.
        callend = callend or 4
    }


    fun raceTcpResult(call: Call, success: Boolean, e: Throwable?, protocol: Protocol?) {
        logger.log(TAG, "raceTcpResult ${call.request().url} success= $success  protocol= ${protocol?.name?.stringOrEmpty()}   ex ${e?.let { detail(it) }}")
        raceInfo?.let {
            // The winner is the TCP protocol name only on success. If both legs succeed, the later
            // result overwrites it.
            if (success) it.winner = protocol?.name?.stringOrEmpty()
            it.tcp = RaceTcpInfo()
            // Both race legs measure their cost from the same raceStartTime.
            it.tcp?.tcp_cost = SystemClock.uptimeMillis() - raceStartTime
            if (null != e) {
                it.tcp?.is_ex_happen = true
                it.tcp?.tcp_ex_name = e?.javaClass?.name
                it.tcp?.tcp_ex_message = e?.message
                it.tcp?.tcp_ex_cause_name = e?.cause?.javaClass?.name
                it.tcp?.tcp_ex_cause_message = e?.cause?.message
            }
        }
        // Clearing bit 4 reports the call if the call end and the QUIC leg have already come in.
        callend = callend xor 4
        if (callend == 0) track()
    }

    fun raceQuicStart(call: Call, connectTimeout: Int) {
        logger.log(TAG, "raceQuicStart  ${call.request().url}" + "connectTimeout: $connectTimeout")
        // Setting bit 2 keeps track() waiting for raceQuicResult.
        callend = callend or 2
    }


    fun raceQuicResult(call: Call, success: Boolean, e: Throwable?) {
        logger.log(TAG, "raceQuicResult ${call.request().url} success= $success   ex ${e?.let { detail(it) }}")
        raceInfo?.let {
            if (success) it.winner = "quic"
            it.quic = RaceQuicInfo()
            it.quic?.quic_cost = SystemClock.uptimeMillis() - raceStartTime
            if (null != e) {
                it.quic?.is_ex_happen = true
                it.quic?.quic_ex_name = e?.javaClass?.name
                it.quic?.quic_ex_message = e?.message
                it.quic?.quic_ex_cause_name = e?.cause?.javaClass?.name
                it.quic?.quic_ex_cause_message = e?.cause?.message
            }
        }
        // Clearing bit 2 reports the call if bits 1 and 4 are already clear.
        callend = callend xor 2
        if (callend == 0) track()
    }

    fun raceStart(call: Call) {
        logger.log(TAG, "raceStart ")
        raceStartTime = SystemClock.uptimeMillis()
        // A new RaceInfo replaces any earlier one. It is attached to ConnRetry records created by
        // later connectStart calls.
        raceInfo = RaceInfo()
        connInfo?.is_race = true
        isRace = true
    }

    fun requestBodyEnd(call: Call, bodySize: Long) {
        logger.log(TAG, "requestBodyEnd ${call.request().url}")
        requestBodyTime =
            SystemClock.uptimeMillis() - requestBodyStartTime
        requestBodyTimeList.add(requestBodyTime)
        // The body size is sent as given, and a later attempt's value is written again under the
        // same key.
        trackAdapter.putParam("request_body_size", bodySize.toString())
    }

    fun requestBodyStart(call: Call) {
        logger.log(TAG, "requestBodyStart ${call.request().url}")
        requestBodyStartTime = SystemClock.uptimeMillis()
        stage = CallStage.WRITE_BODY.value()
    }

    fun requestHeadersEnd(call: Call, request: Request) {
        logger.log(TAG, "requestHeadersEnd ${call.request().url}")
        requestHeadersTime =
            SystemClock.uptimeMillis() - requestHeadersStartTime
        requestHeadersTimeList.add(requestHeadersTime)
    }

    fun requestHeadersStart(call: Call) {
        logger.log(TAG, "requestHeadersStart ${call.request().url}")
        // The destination IP is set again here, so the attempt records the address in use when
        // writing started, even with a reused connection.
        retryRquest?.retry_dest_ip = desp_ip
        requestHeadersStartTime = SystemClock.uptimeMillis()
        stage = CallStage.WRITE_HEADER.value()
    }

    fun responseBodyEnd(call: Call, contentLength: Long) {
        logger.log(TAG, "responseBodyEnd ${call.request().url}")
        responseBodyTime =
            SystemClock.uptimeMillis() - responseBodyStartTime
        responseBodyTimeList.add(responseBodyTime)

        trackAdapter.putParam(
            "response_body_size",
            contentLength.toString()
        )
    }

    fun responseBodyStart(call: Call) {
        logger.log(TAG, "responseBodyStart ${call.request().url}")
        responseBodyStartTime = SystemClock.uptimeMillis()
        stage = CallStage.READ_BODY.value()
    }

    fun responseHeadersEnd(call: Call, response: Response) {
        logger.log(TAG, "responseHeadersEnd ${call.request().url}")

        responseHeadersTime =
            SystemClock.uptimeMillis() - responseHeadersStartTime
        responseHeadersTimeList.add(responseHeadersTime)

        val ipSourceName = "X-IP-Source"
        // When the X-IP-Source header is missing, the header call falls back to the empty string
        // given here.
        val ipSource = response.header(ipSourceName, "")
        trackAdapter.putParam("response_code", response.code.toString())
        trackAdapter.putParam(ipSourceName, ipSource)
    }

    fun responseHeadersStart(call: Call) {
        logger.log(TAG, "responseHeadersStart ${call.request().url}")
        responseHeadersStartTime = SystemClock.uptimeMillis()
        // requestTime runs from the start of writing headers to the start of reading response
        // headers. For example, 1000 ms and 1250 ms give 250.
        requestTime = responseHeadersStartTime - requestHeadersStartTime
        requestTimeList.add(requestTime)
        stage = CallStage.READ_HEADER.value()
    }

    fun secureConnectEnd(call: Call, handshake: Handshake?, tlsReuse: Int?) {
        logger.log(TAG, "secureConnectEnd ${call.request().url}")
        // TLS time is measured from secureConnectStart. Each handshake adds an entry to
        // tlsTimeList.
        tlsTime = SystemClock.uptimeMillis() - tlsStartTime
        tlsTimeList.add(tlsTime)
        tlsVersion = getTlsVersion(handshake)
        // The assignment uses this because the parameter has the same name as the field.
        this.tlsReuse = tlsReuse
    }

    fun secureConnectStart(call: Call) {
        logger.log(TAG, "secureConnectStart ${call.request().url}")
        // Setting the TLS stage lets streamFailed treat a failure during the handshake as a
        // connection failure.
        tlsStartTime = SystemClock.uptimeMillis()
        stage = CallStage.TLS_CONNECT.value()
    }

    fun streamFailed(call: Call, e: Exception) {
        logger.log(TAG, "streamFailed ${call.request().url},start recover judge:${detail(e)}")
        // 缺少connend点,所以这里track展示下
        var time = 0L

        // A failure during socket connect or TLS is timed from connectStartTime and added to
        // connTimeList. The current ConnInfo is marked as failed, since connectEnd will not run
        // for this connection.
        if ((CallStage.SOKCET_CONNECT.value() == stage) || (CallStage.TLS_CONNECT.value() == stage)) {
            time = SystemClock.uptimeMillis() - connectStartTime
            connectTime = time
            connTimeList.add(time)

            //失败的封装一条记录
            connInfo?.let {
                it.conn_time = time
                it.conn_success = false
                it.conn_ex_name = e.javaClass.name
                it.conn_ex_message = e.message
                it.conn_ex_cause_name = e.cause?.javaClass?.name
                it.conn_ex_cause_message = e.cause?.message
                it.failed_ip_count = failedIpCount
            }
        }
        // This reset happens at every stage, so the next stream's connectStart begins a new
        // measurement.
        connectStartTime = 0L

        // This closes the latest attempt as failed and records the exception, its cause and the
        // stage it was in.
        retryInfoList.lastOrNull()?.also {
            it.retry_time = SystemClock.uptimeMillis() - retryStartTime
            it.retry_ex_name = e.javaClass.name
            it.retry_ex_message = e.message
            it.retry_ex_cause_name = e.cause?.javaClass?.name
            it.retry_ex_cause_message = e.cause?.message
            it.request_success = false
            it.retry_ex_stage = stage
        }
    }
}
