/*
 * Sits between okhttp and several observers: each callback is passed to the wrapped EventListener,
 * to the dispatcher as an Event with a tag-reading view of the call, and to a CallTrackHelper, and
 * then stamps the call's time stat. When the call carries a CallStat, the stamps become phase
 * durations that are reported through statHelper. The latest DNS, connect, TLS, request and
 * response-header durations live in fields on the listener, and a phase that runs again is also
 * added to extraTime, which is flushed into the stat when a connection is acquired or fails.
 * recordH2Time appends the field values to the stat's per-attempt lists, and callStart and
 * redirectReset zero the fields before a new attempt is measured.
 */
package com.heytap.okhttp.extension

import android.os.SystemClock
import app.net.plugin.EventHandler
import app.net.plugin.TagProvider
import store.CallStat
import store.CategoryCompressViewModel
import app.support.intOrZero
import app.support.stringOrEmpty
import com.heytap.common.Event
import com.heytap.common.bean.DnsType
import com.heytap.okhttp.extension.track.CallTrackHelper
import com.heytap.okhttp.extension.util.RequestExtFunc
import com.heytap.okhttp.extension.util.getCallStat
import com.heytap.okhttp.extension.util.getConnectRouteType
import com.heytap.okhttp.extension.util.getQuicRtt
import com.heytap.okhttp.extension.util.getTargetIp
import com.heytap.okhttp.extension.util.getTimeStat
import com.heytap.okhttp.extension.util.setCallStat
import com.heytap.okhttp.extension.util.setNetworkType
import com.heytap.okhttp.extension.util.setQuicRtt
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import statistics.ServiceInfo2

/**
 * All three collaborators are optional: a null one is skipped at every callback, and with a null
 * statHelper this listener attaches no CallStat, so only forwarding and time stat marks remain.
 */
class EventListenerStub(
    val eventListener: EventListener?,
    val dispatcher: EventHandler?,
    val statHelper: ServiceInfo2?
) : EventListener() {

    /**
     * Latest duration in milliseconds of each phase; 0 means not yet measured, which the repeat
     * checks in dnsEnd, connectEnd and secureConnectEnd rely on.
     */
    private var connectTime = 0L
    private var dnsTime = 0L
    private var tlsTime = 0L
    private var requestTime = 0L
    private var responseHeaderTime = 0L
    /**
     * Collects durations of phases that ran again, such as a second DNS lookup or connect; it is
     * written as text to the stat's extra times and then cleared.
     */
    private var extraTime = CategoryCompressViewModel()

    /**
     * Exists only when statHelper does, so tracking and stat reporting are switched on together.
     */
    private val trackHelper: CallTrackHelper? = statHelper?.let {
        CallTrackHelper(it)
    }

    override fun callEnd(call: Call) {
        super.callEnd(call)
        eventListener?.callEnd(call)
        dispatcher?.onEvent(Event.CALL_END, call.toICall())
        trackHelper?.callEnd(call)
        // The end mark must come before the subtraction below, which measures from the mark set in
        // callStart; for example, start 1000 and end 1450 give 450.
        call.getTimeStat()?.let {
            it.markCallEnd()
        }
        call.getCallStat()?.let {
            // The protocol string is the one stored at connectionAcquired or connectFailed; a name
            // containing QUIC puts the total in quicTotal, anything else in timings().total, and
            // only that branch's end report is sent with true.
            if (it.networkStat().protocol.isQuic()) {
                call.getTimeStat()?.let { timeStat ->
                    it.durations().quicTotal = timeStat.callEndMillis() - timeStat.callStartMillis()
                    // 回调
                    statHelper?.reportQuicEnd(it, true)
                }
            } else {
                call.getTimeStat()?.let { timeStat ->
                    it.timings().total = timeStat.callEndMillis() - timeStat.callStartMillis()
                    // 回调
                    statHelper?.reportTcpEnd(it, true)
                }
            }
        }
    }

    override fun callFailed(call: Call, ioe: IOException) {
        super.callFailed(call, ioe)
        eventListener?.callFailed(call, ioe)
        dispatcher?.onEvent(Event.CALL_FAILED, call.toICall(), ioe)
        trackHelper?.callFailed(call, ioe)
        call.getTimeStat()?.let {
            it.markCallEnd()
        }
        call.getCallStat()?.let {
            //上报失败
            statHelper?.reportFailure(it, ioe)
            // With no response headers there is no header time, so 0 is recorded for it, while the
            // request time still comes from the request marks, and recordH2Time closes this
            // attempt's entry.
            call.getTimeStat()?.let { timeStat ->
                requestTime = timeStat.requestEndMillis() - timeStat.requestStartMillis()
                responseHeaderTime = 0
                recordH2Time(it)
            }

            // Failure is reported in this order: reportFailure with the exception, reportRequest
            // with false, then the protocol-specific end report with false.
            statHelper?.reportRequest(it, false)
            if (it.networkStat().protocol.isQuic()) {
                // quic请求
                // 回调
                statHelper?.reportQuicEnd(it, false)
            } else {
                // 非quic请求
                // 回调
                statHelper?.reportTcpEnd(it, false)
            }
        }
    }

    override fun callStart(call: Call) {
        super.callStart(call)
        eventListener?.callStart(call)
        dispatcher?.onEvent(Event.CALL_START, call.toICall())
        trackHelper?.callStart(call)
        // This start mark is what callEnd and callFailed later measure the total from.
        call.getTimeStat()?.let {
            it.markCallStart()
        }
        // Durations left by a previous call on this listener do not carry into this one.
        this.dnsTime = 0
        this.connectTime = 0
        this.tlsTime = 0
        this.requestTime = 0
        this.responseHeaderTime = 0
        this.extraTime.clear()
        // okhttp 4 opens no stream event: the call's first stream starts with it.
        newSteam(call)

        // 接口统计
        call.request().url.let {
            // The stat is keyed by host, encoded path such as /v1/items, and method such as GET;
            // newSteam above only sees a stat the call already carried, since this one is attached
            // after it.
            statHelper?.createCallStat(it.host, it.encodedPath, call.request().method)?.let { callStat ->
                call.setCallStat(callStat)
            }
        }
    }

    override fun connectEnd(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?
    ) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol)
        eventListener?.connectEnd(call, inetSocketAddress, proxy, protocol)
        // Runs before the dispatcher and trackHelper's connectEnd, so the tracker sees the socket
        // end first.
        connectSocketEnd(call, inetSocketAddress, proxy)
        // A null protocol is replaced by a plain Any() so the dispatcher always gets a value in
        // that position, followed by the full request URL.
        dispatcher?.onEvent(
            Event.CONNECTION_END,
            call.toICall(),
            inetSocketAddress,
            proxy,
            protocol ?: Any(),
            call.request().url.toString()
        )
        trackHelper?.connectEnd(call, inetSocketAddress, proxy, protocol)
        call.getTimeStat()?.let {
            it.markConnectEnd()
        }
        call.getCallStat()?.let {
            call.getTimeStat()?.let { timeStat ->
                val connectTime = timeStat.connectEndMillis() - timeStat.connectStartMillis()
                // A nonzero previous value means a connect already finished, so the new duration
                // also goes to extraTime before overwriting; for example, a first connect of 120
                // ms stores 120, then a second of 80 ms adds 80 to extraTime and stores 80. A
                // first connect measured at 0 ms does not count as a previous one.
                if (this.connectTime > 0) {
                    this.extraTime.addConnectTime(connectTime)
                }
                this.connectTime = connectTime
                it.durations().connectDuration = connectTime
            }
        }
    }

    override fun connectFailed(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?,
        ioe: IOException
    ) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
        eventListener?.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
        dispatcher?.onEvent(Event.CONNECTION_FAILED, call.toICall(), inetSocketAddress, proxy, ioe)
        trackHelper?.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
        call.getTimeStat()?.let {
            it.markConnectFailed()
        }
        call.getCallStat()?.let {
            it.networkStat().ip = call.getTargetIp() ?: ""
            // The QUIC test reads the protocol stored by an earlier callback before the next line
            // overwrites it with this attempt's protocol name, or "HTTP" when okhttp gives none.
            if (it.networkStat().protocol.isQuic()) {
                it.durations().quicRtt = call.getQuicRtt() ?: 0L
            }
            it.networkStat().protocol = protocol?.name ?: "HTTP"
            // Pending repeated-phase durations are flushed here just as in connectionAcquired, so
            // each connection outcome gets one extra-times entry.
            it.timings().extraTimes().add(extraTime.toString())
            extraTime.clear()
            statHelper?.reportConnectFailed(
                it,
                inetSocketAddress.address?.hostAddress.stringOrEmpty(),
                DnsType.toDnsType(call.getConnectRouteType().intOrZero()),
                ioe
            )
        }
    }

    /** okhttp 4 has no socket-connected event: its connect end calls this. */
    fun connectSocketEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        trackHelper?.connectSocketEnd(call, inetSocketAddress, proxy)
    }

    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        super.connectStart(call, inetSocketAddress, proxy)
        eventListener?.connectStart(call, inetSocketAddress, proxy)
        dispatcher?.onEvent(Event.CONNECTION_START, call.toICall(), inetSocketAddress, proxy)
        trackHelper?.connectStart(call, inetSocketAddress, proxy)
        call.getTimeStat()?.let {
            it.markConnectStart()
        }
        // Clears the QUIC round trip left by an earlier attempt, so connectFailed reads only this
        // attempt's value.
        call.setQuicRtt(0)
    }

    override fun connectionAcquired(call: Call, connection: Connection) {
        super.connectionAcquired(call, connection)
        eventListener?.connectionAcquired(call, connection)
        // Stored on the call even when null, which is the case whenever statHelper is absent.
        val networkType = statHelper?.deviceInfo?.networkType
        call.setNetworkType(networkType)
        dispatcher?.onEvent(
            Event.CONNECTION_ACQUIRED,
            call.toICall(),
            connection.route().socketAddress ?: ""
        )
        trackHelper?.connectionAcquired(call, connection)

        // Empty when the socket address has no InetAddress; the same value is set as the request's
        // target IP at the end, whether or not a stat exists.
        val ip = connection.route().socketAddress.address?.hostAddress.stringOrEmpty()
        call.getCallStat()?.let {
            // Set IP address
            it.networkStat().ip = ip
            it.networkStat().protocol = connection.protocol()?.name.stringOrEmpty()
            // Flushing here ties any repeated DNS, connect or TLS durations to the connection that
            // was finally acquired.
            it.timings().extraTimes().add(extraTime.toString())
            extraTime.clear()
            statHelper?.reportConnectionAcquired(
                it,
                connection.route().socketAddress.address?.hostAddress.stringOrEmpty(),
                DnsType.toDnsType(call.getConnectRouteType().intOrZero()),
                networkType
            )
            // Replaces the domain recorded by dnsStart only when the socket address has an
            // InetAddress.
            connection.route().socketAddress.address?.hostName?.let { hostName ->
                it.durations().hostName = hostName
            }
        }
        RequestExtFunc.setTargetIP(call.request(), ip)
    }

    override fun connectionReleased(call: Call, connection: Connection) {
        super.connectionReleased(call, connection)
        eventListener?.connectionReleased(call, connection)
        dispatcher?.onEvent(Event.CONNECTION_RELEASED, call.toICall(), connection)
        trackHelper?.connectionReleased(call, connection)
    }

    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        super.dnsEnd(call, domainName, inetAddressList)
        eventListener?.dnsEnd(call, domainName, inetAddressList)
        dispatcher?.onEvent(Event.DNS_END, call.toICall(), domainName, inetAddressList)
        trackHelper?.dnsEnd(call, domainName, inetAddressList)
        call.getTimeStat()?.let {
            it.markDnsEnd()
        }
        call.getCallStat()?.let {
            call.getTimeStat()?.let { timeStat ->
                val dnsTime = timeStat.dnsEndMillis() - timeStat.dnsStartMillis()
                // Same repeat rule as connectEnd: a second lookup's duration is added to
                // extraTime, and the stat's dnsDuration always holds the latest one.
                if (this.dnsTime > 0) {
                    this.extraTime.addDnsTime(dnsTime)
                }
                this.dnsTime = dnsTime
                it.durations().dnsDuration = dnsTime
            }
        }
    }

    override fun dnsStart(call: Call, domainName: String) {
        super.dnsStart(call, domainName)
        eventListener?.dnsStart(call, domainName)
        dispatcher?.onEvent(Event.DNS_START, call.toICall(), domainName)
        trackHelper?.dnsStart(call, domainName)
        call.getTimeStat()?.let {
            it.markDnsStart()
        }
        call.getCallStat()?.let {
            // connectionAcquired may later overwrite this host name with the one from the
            // connected address.
            it.durations().hostName = domainName
        }
    }

    /**
     * Besides being run from callStart, it may be called directly; when the stat already lists
     * more than one IP address, the previous attempt's durations are pushed into the per-attempt
     * lists and then cleared, so the new attempt starts from zero.
     */
    fun newSteam(call: Call) {
        trackHelper?.newSteam(call)
        // IP大于1说明已经重定向了；
        call.getCallStat()?.let {
            if (it.networkStat().ipAddresses().size > 1) {
                // recordH2Time must run before redirectReset, which zeroes the fields it reads.
                recordH2Time(it)
                redirectReset(it)
            }
        }
    }

    /**
     * Each call appends to all five lists together, one value per phase in milliseconds; for
     * example, a redirect followed by a final response leaves two entries in each list.
     */
    private fun recordH2Time(callStat: CallStat) {
        callStat.timings().dnsTimes().add(dnsTime)
        callStat.timings().connectTimes().add(connectTime)
        callStat.timings().tlsTimes().add(tlsTime)
        callStat.timings().requestTimes().add(requestTime)
        callStat.timings().responseHeaderTimes().add(responseHeaderTime)
    }


    // 需要重置一些数据避免对新的网络请求的统计数据产生影响!!!
    private fun redirectReset(callStat: CallStat) {
        // Zeroes the same fields as callStart, then the stat's per-attempt values below.
        this.dnsTime = 0
        this.connectTime = 0
        this.tlsTime = 0
        this.requestTime = 0
        this.responseHeaderTime = 0
        this.extraTime.clear()

        // Blanking the protocol makes isQuic false until a new connection stores its protocol.
        callStat.networkStat().protocol = ""
        // SystemClock.uptimeMillis() is the monotonic clock since boot that excludes deep sleep,
        // so the new start is unaffected by wall-clock changes.
        callStat.durations().startUptime = SystemClock.uptimeMillis()
        callStat.durations().dnsDuration = 0
        callStat.durations().connectDuration = 0
        callStat.durations().quicResponseHeaderDuration = 0
        callStat.durations().hostNameBuilder().clear()
    }

    /**
     * Body and header start/end callbacks only forward and mark; the durations come later from
     * these marks in responseHeadersStart and responseHeadersEnd.
     */
    override fun requestBodyEnd(call: Call, byteCount: Long) {
        super.requestBodyEnd(call, byteCount)
        eventListener?.requestBodyEnd(call, byteCount)
        dispatcher?.onEvent(Event.REQUEST_BODY_END, call.toICall(), byteCount)
        trackHelper?.requestBodyEnd(call, byteCount)
        call.getTimeStat()?.let {
            it.markRequestBodyEnd()
        }
    }

    override fun requestBodyStart(call: Call) {
        super.requestBodyStart(call)
        eventListener?.requestBodyStart(call)
        dispatcher?.onEvent(Event.REQUEST_BODY_START, call.toICall())
        trackHelper?.requestBodyStart(call)
        call.getTimeStat()?.let {
            it.markRequestBodyStart()
        }
    }

    override fun requestHeadersEnd(call: Call, request: Request) {
        super.requestHeadersEnd(call, request)
        eventListener?.requestHeadersEnd(call, request)
        dispatcher?.onEvent(Event.REQUEST_HEADER_END, call.toICall(), request)
        trackHelper?.requestHeadersEnd(call, request)
        call.getTimeStat()?.let {
            it.markRequestHeadersEnd()
        }
    }

    override fun requestHeadersStart(call: Call) {
        super.requestHeadersStart(call)
        eventListener?.requestHeadersStart(call)
        dispatcher?.onEvent(Event.REQUEST_HEADER_START, call.toICall())
        trackHelper?.requestHeadersStart(call)
        call.getTimeStat()?.let {
            it.markRequestHeadersStart()
        }
    }

    override fun responseBodyEnd(call: Call, byteCount: Long) {
        super.responseBodyEnd(call, byteCount)
        eventListener?.responseBodyEnd(call, byteCount)
        dispatcher?.onEvent(Event.RESPONSE_BODY_END, call.toICall(), byteCount)
        trackHelper?.responseBodyEnd(call, byteCount)
        call.getTimeStat()?.let {
            it.markResponseBodyEnd()
        }
    }

    override fun responseBodyStart(call: Call) {
        super.responseBodyStart(call)
        eventListener?.responseBodyStart(call)
        dispatcher?.onEvent(Event.RESPONSE_BODY_START, call.toICall())
        trackHelper?.responseBodyStart(call)
        call.getTimeStat()?.let {
            it.markResponseBodyStart()
        }
    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        super.responseHeadersEnd(call, response)
        eventListener?.responseHeadersEnd(call, response)
        dispatcher?.onEvent(Event.RESPONSE_HEADER_END, call.toICall(), response)
        trackHelper?.responseHeadersEnd(call, response)
        call.getTimeStat()?.let {
            it.markResponseHeadersEnd()
        }
        // The last response code is stored on the request for every response, redirects included,
        // before any stat handling.
        RequestExtFunc.setLastResponseCode(call.request(), response.code.intOrZero())
        call.getCallStat()?.let {
            val code = response.code.intOrZero()
            statHelper?.reportResponseCode(it, code)
            call.getTimeStat()?.let { timeStat ->
                if (it.networkStat().protocol.isQuic()) {
                    // Both this and responseHeaderTime span from request start to headers end, so
                    // they include sending the request; for example, request start 2000 and
                    // headers end 2300 give 300.
                    it.durations().quicResponseHeaderDuration =
                        timeStat.responseHeadersEndMillis() - timeStat.requestStartMillis()
                    statHelper?.reportQuicResponseHeaders(it, true)
                }
                responseHeaderTime = timeStat.responseHeadersEndMillis() - timeStat.requestStartMillis()
            }
            // A 3xx response records nothing in the per-attempt lists, reports no request and
            // leaves the stat incomplete. Any other code, 4xx and 5xx included, is reported as a
            // successful request and marks the stat completed.
            if (code in 300..399) {
                // 根据HTTP状态码，若是3xx，重定向，不计算失败率，
            } else {
                recordH2Time(it)
                // 根据HTTP状态码，若不是3xx，则认为是成功调用
                statHelper?.reportRequest(it, true)
                it.setCompleted(true)
            }

        }


    }

    override fun responseHeadersStart(call: Call) {
        super.responseHeadersStart(call)
        eventListener?.responseHeadersStart(call)
        dispatcher?.onEvent(Event.RESPONSE_HEADER_START, call.toICall())
        trackHelper?.responseHeadersStart(call)
        call.getTimeStat()?.let {
            it.markResponseHeadersStart()
        }

        call.getCallStat()?.let {
            // Request time runs from the request start mark to the request end mark, for example
            // 2000 to 2040 gives 40; responseHeadersEnd and recordH2Time read it later.
            call.getTimeStat()?.let { timeStat ->
                requestTime = timeStat.requestEndMillis() - timeStat.requestStartMillis()
            }
        }
    }

    /** okhttp 4's TLS end: it tells no session reuse. */
    override fun secureConnectEnd(call: Call, handshake: Handshake?) = secureConnectEnd(call, handshake, null)

    /**
     * The variant with the TLS session reuse (extra); only trackHelper receives extra.
     */
    fun secureConnectEnd(call: Call, handshake: Handshake?, extra: Int?) {
        super.secureConnectEnd(call, handshake)
        eventListener?.secureConnectEnd(call, handshake)
        dispatcher?.onEvent(
            Event.SECURE_CONNECT_END,
            call.toICall(),
            handshake ?: Any(),
            call.request().url.toString()
        )
        // The wrapped listener and the dispatcher get the standard arguments, with a null
        // handshake replaced by Any() for the dispatcher.
        trackHelper?.secureConnectEnd(call, handshake, extra)
        call.getTimeStat()?.let {
            it.markSecureConnectEnd()
        }
        call.getCallStat()?.let {
            call.getTimeStat()?.let { timeStat ->
                val tlsTime = timeStat.secureConnectEndMillis() - timeStat.secureConnectStartMillis()
                // Same repeat rule as DNS and connect, but the TLS duration is not written to the
                // stat's durations and reaches the stat only through recordH2Time.
                if (this.tlsTime > 0) {
                    this.extraTime.addTlsTime(tlsTime)
                }
                this.tlsTime = tlsTime
            }
        }
    }

    override fun secureConnectStart(call: Call) {
        super.secureConnectStart(call)
        eventListener?.secureConnectStart(call)
        dispatcher?.onEvent(Event.SECURE_CONNECT_START, call.toICall())
        trackHelper?.secureConnectStart(call)
        call.getTimeStat()?.let {
            it.markSecureConnectStart()
        }
    }

    /**
     * Case-insensitive substring test, so "quic" and "QUIC" both match; applied to the protocol
     * names stored in the stat.
     */
    private fun String.isQuic() = this.contains("QUIC", true)

    /**
     * A new adapter is built on every event, and each tag lookup reads the call's request at that
     * moment rather than a copy taken here.
     */
    private fun Call.toICall(): TagProvider = object : TagProvider {
        override fun <T : Any?> tag(type: Class<T>): T? {
            return this@toICall.request().tag(type)
        }
    }

}
