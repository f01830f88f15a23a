/*
 * Turns okhttp call events into network timing statistics and hands them to an optional
 * ServiceInfo2 reporter. Each callback first stamps the call's time stat through CallExtFunc, then
 * subtracts the stored start and end stamps to get a phase duration. It keeps that duration in
 * this helper's fields or in the CallStat attached to the call. callStart has to run first,
 * because it attaches the CallStat, and callbacks that find no CallStat skip their statistics. The
 * fields hold one stream's phases until responseHeadersEnd, callFailed or newSteam copies them
 * into the http stat lists. They are instance state and are not keyed by call.
 */
package com.heytap.okhttp.extension.track

import android.os.SystemClock
import com.heytap.common.bean.DnsType
import com.heytap.okhttp.extension.util.CallExtFunc
import com.heytap.okhttp.extension.util.RequestExtFunc
import defaults.orEmpty
import defaults.orZero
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
import stat.CallStat
import stat.CategoryCompressViewModel
import statistics.ServiceInfo2

/**
 * When statHelper is null, nothing is created or reported and no CallStat is attached, so most of
 * the statistics work is skipped as well.
 */
internal class OldCallTrackHelper(private val statHelper: ServiceInfo2?) {

    /**
     * A field that is still zero marks its phase as not yet measured in this stream. A later
     * nonzero measurement therefore counts as a repeat and also goes to extraTime.
     */
    private var dnsTime = 0L
    private var connectTime = 0L
    private var tlsTime = 0L
    private var requestTime = 0L
    private var responseHeaderTime = 0L

    // Set once the final response headers have been recorded and reported as a result
    private var finalRecorded = false

    // Collects the durations of repeated dns/connect/tls attempts within one call
    private var extraTime = CategoryCompressViewModel()

    private fun getCallStat(call: Call): CallStat? {
        return CallExtFunc.getCallStat(call)
    }

    /**
     * Matches the stored protocol name against four spellings, ignoring case. For example, "quic"
     * and "Http3" give true, while "h2" and "" give false.
     */
    private fun isQuic(strFileSize: String): Boolean {
        return strFileSize.equals("QUIC", ignoreCase = true) || strFileSize.equals("h3", ignoreCase = true) ||
            strFileSize.equals("HTTP3", ignoreCase = true) || strFileSize.equals("HTTP_3", ignoreCase = true)
    }

    /**
     * Appends exactly one entry to each of the five lists, so every list grows by one for each
     * stream that is recorded.
     */
    private fun recordH2Time(callStat: CallStat) {
        callStat.httpStat().dnsTimes().add(dnsTime)
        callStat.httpStat().connectTimes().add(connectTime)
        callStat.httpStat().tlsTimes().add(tlsTime)
        callStat.httpStat().requestTimes().add(requestTime)
        callStat.httpStat().responseHeaderTimes().add(responseHeaderTime)
    }

    /**
     * Zeroing the fields makes the next stream's first dns, connect and tls durations count as
     * first measurements, not as repeats added to extraTime.
     */
    private fun redirectReset(callStat: CallStat) {
        this.dnsTime = 0L
        this.connectTime = 0L
        this.tlsTime = 0L
        this.requestTime = 0L
        this.responseHeaderTime = 0L
        this.finalRecorded = false
        this.extraTime.reset()
        // With the protocol cleared, isQuic stays false until connectionAcquired or connectFailed
        // sets the protocol again.
        callStat.connectInfo().setProtocol("")
        callStat.quicStat().setStartTime(SystemClock.uptimeMillis())
        callStat.quicStat().setDnsTime(0L)
        callStat.quicStat().setConnectTime(0L)
        callStat.quicStat().setHeaderTime(0L)
        callStat.quicStat().extraInfo().clear()
    }

    private fun setCallStat(call: Call, callStat: CallStat) {
        CallExtFunc.setCallStat(call, callStat)
    }

    /**
     * The callEnd stamp is taken before the total is read. For example, a start of 1000 and an end
     * of 1450 store a total of 450 in the quic or http stat, chosen by the protocol.
     */
    fun callEnd(call: Call) {
        val timeStat = CallExtFunc.getTimeStat(call)
        timeStat?.callEnd()
        val callStat = getCallStat(call)
        if (callStat != null) {
            if (isQuic(callStat.connectInfo().protocol())) {
                val callEventStat = CallExtFunc.getTimeStat(call)

                if (callEventStat != null) {
                    callStat.quicStat().setTotalTime(callEventStat.callEndTime() - callEventStat.callStartTime())
                    statHelper?.reportQuicCallEnd(callStat, true)
                }

            } else {
                val callEventStat = CallExtFunc.getTimeStat(call)

                if (callEventStat != null) {
                    callStat.httpStat().setTotalTime(callEventStat.callEndTime() - callEventStat.callStartTime())
                    statHelper?.reportHttpCallEnd(callStat, true)
                }
            }
        }
    }

    fun callFailed(call: Call, ioe: IOException) {
        val timeStat = CallExtFunc.getTimeStat(call)
        timeStat?.callEnd()
        val callStat = getCallStat(call)
        if (callStat != null) {
            statHelper?.reportException(callStat, ioe)
            val callEventStat = CallExtFunc.getTimeStat(call)
            if (callEventStat != null && !finalRecorded) {
                // The request phase is measured up to the response headers start stamp.
                // responseHeaderTime is set to zero because the headers never completed.
                this.requestTime = callEventStat.responseHeadersStartTime() - callEventStat.requestStartTime()
                this.responseHeaderTime = 0L
                this.recordH2Time(callStat)
            }
            // Unless a final response was already reported, the failure is reported as a result
            // before the call end, and the protocol picks which end report is sent.
            if (!finalRecorded) {
                statHelper?.reportCallResult(callStat, false)
            }
            if (isQuic(callStat.connectInfo().protocol())) {
                statHelper?.reportQuicCallEnd(callStat, false)
            } else {
                statHelper?.reportHttpCallEnd(callStat, false)
            }
        }
    }

    fun callStart(call: Call) {
        val timeStat = CallExtFunc.getTimeStat(call)
        timeStat?.callStart()

        // If statHelper or createCallStat yields null, no CallStat is attached to the call.
        val request = call.a().r()
        statHelper?.createCallStat(request.j(), request.d(), call.a().l())?.let { callStat ->
            setCallStat(call, callStat)
        }
    }

    fun connectEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy?, protocol: Protocol?) {
        val timeStat = CallExtFunc.getTimeStat(call)
        timeStat?.connectEnd()
        val callStat = CallExtFunc.getCallStat(call)
        if (callStat != null) {
            val callEventStat = CallExtFunc.getTimeStat(call)
            if (callEventStat != null) {
                // For example, a first connect of 120 only sets connectTime to 120. A retry of 80
                // adds 80 to extraTime and then overwrites connectTime with 80. A first duration
                // of 0 leaves the field at 0, so the next duration is also treated as first.
                val connectDuration = callEventStat.connectEndTime() - callEventStat.connectStartTime()
                if (connectTime > 0L) {
                    extraTime.addConnectTime(connectDuration)
                }
                connectTime = connectDuration
                callStat.quicStat().setConnectTime(connectDuration)
            }
        }

    }

    fun connectFailed(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy?, protocol: Protocol?, ioe: IOException) {
        val timeStat = CallExtFunc.getTimeStat(call)
        timeStat?.connectFailed()
        val callStat = CallExtFunc.getCallStat(call)
        if (callStat != null) {
            val ip = CallExtFunc.getTargetIp(call)
            callStat.connectInfo().setTargetIp(ip ?: "")
            // The rtt check reads the protocol before the next lines overwrite it.
            if (isQuic(callStat.connectInfo().protocol())) {
                callStat.quicStat().setRtt(CallExtFunc.getQuicRtt(call) ?: 0L)
            }
            // Falls back to "HTTP" when okhttp gives no protocol.
            callStat.connectInfo().setProtocol(protocol?.name ?: "HTTP")
            // Moves the repeat durations gathered so far into extraTimes and then clears them, so
            // the next flush does not include them again.
            callStat.httpStat().extraTimes().add(extraTime.toString())
            extraTime.reset()
            statHelper?.let {
                // orZero maps a missing route type to 0 before DnsType.fromValue converts it.
                it.reportConnectFailed(callStat, inetSocketAddress.address?.hostAddress.orEmpty(), DnsType.fromValue(CallExtFunc.getConnectRouteType(call).orZero()), ioe)
            }
        }
    }

    fun connectSocketEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy?) {

    }

    fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy?) {
        val timeStat = CallExtFunc.getTimeStat(call)
        timeStat?.connectStart()
        // The rtt is cleared before every attempt, so connectFailed reads either this attempt's
        // value or 0, not a value left over from an earlier attempt.
        CallExtFunc.setQuicRtt(call, 0L)
    }

    fun connectionAcquired(call: Call, connection: Connection) {
        CallExtFunc.setNetworkType(call, connection.b().a().f())
        val ip = connection.b().f().address?.hostAddress.orEmpty()

        // Flushes extraTime in the same way as connectFailed, so each connect outcome closes one
        // batch of repeat timings.
        getCallStat(call)?.let { callStat ->
            callStat.connectInfo().setTargetIp(ip)
            callStat.connectInfo().setProtocol(connection.a()?.name.orEmpty())
            callStat.httpStat().extraTimes().add(extraTime.toString())
            extraTime.reset()
            statHelper?.reportConnectionAcquired(
                callStat,
                connection.b().f().address?.hostAddress.orEmpty(),
                DnsType.fromValue(connection.b().b().orZero()),
                connection.b().a().f()
            )
            connection.b().f().address?.hostName?.let { callStat.quicStat().setHost(it) }
        }
        // The target IP is stored on the request even when the call has no CallStat.
        RequestExtFunc.setTargetIP(call.a(), ip)
    }

    fun connectionReleased(call: Call, connection: Connection) {

    }

    fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        val timeStat = CallExtFunc.getTimeStat(call)
        timeStat?.dnsEnd()
        val callStat = getCallStat(call)
        if (callStat != null) {
            val callEventStat = CallExtFunc.getTimeStat(call)
            if (callEventStat != null) {
                // Uses the same first-or-repeat rule as connectEnd: only a nonzero earlier dnsTime
                // sends the new duration to extraTime.
                val dnsDuration = callEventStat.dnsEndTime() - callEventStat.dnsStartTime()
                if (dnsTime > 0L) {
                    extraTime.addDnsTime(dnsDuration)
                }
                dnsTime = dnsDuration
                callStat.quicStat().setDnsTime(dnsDuration)
            }
        }
    }

    fun dnsStart(call: Call, domainName: String) {
        val timeStat = CallExtFunc.getTimeStat(call)
        timeStat?.dnsStart()

        // The domain set here can later be replaced in connectionAcquired by the host name of the
        // connected address.
        getCallStat(call)?.let { callStat ->
            callStat.quicStat().setHost(domainName)
        }
    }

    fun newSteam(call: Call) {
        // A further stream of the same call: store the timings of the previous one and start over
        getCallStat(call)?.let { callStat ->
            if (callStat.connectInfo().requestList().size > 1) {
                // Recording has to happen before redirectReset, because the reset zeroes the
                // fields and would otherwise record zeros.
                recordH2Time(callStat)
                redirectReset(callStat)
            }
        }
    }

    fun requestBodyEnd(call: Call, byteCount: Long) {
        CallExtFunc.getTimeStat(call)?.requestBodyEnd()
    }

    fun requestBodyStart(call: Call) {
        CallExtFunc.getTimeStat(call)?.requestBodyStart()
    }

    fun requestEnd(call: Call, flag: Boolean) {

    }

    fun requestHeadersEnd(call: Call, request: Request) {
        CallExtFunc.getTimeStat(call)?.requestHeadersEnd()
    }

    fun requestHeadersStart(call: Call) {
        CallExtFunc.getTimeStat(call)?.requestHeadersStart()
    }

    fun responseBodyEnd(call: Call, byteCount: Long) {
        CallExtFunc.getTimeStat(call)?.responseBodyEnd()
    }

    fun responseBodyStart(call: Call) {
        CallExtFunc.getTimeStat(call)?.responseBodyStart()
    }

    fun responseEnd(call: Call, flag: Boolean, response: Response?) {

    }

    fun responseHeadersEnd(call: Call, response: Response) {
        CallExtFunc.getTimeStat(call)?.responseHeadersEnd()

        // A missing response code becomes 0, which falls outside 300..399 and therefore counts as
        // a final response below.
        RequestExtFunc.setLastResponseCode(call.a(), response.m().orZero())
        getCallStat(call)?.let { callStat ->
            val code = response.m().orZero()
            statHelper?.reportResponseCode(callStat, code)
            val callEventStat = CallExtFunc.getTimeStat(call)
            if (callEventStat != null) {
                if (isQuic(callStat.connectInfo().protocol())) {
                    // The header time is measured from the request start, so it includes the
                    // request phase. For example, a request start of 2000 and a headers end of
                    // 2300 give 300.
                    callStat.quicStat().setHeaderTime(callEventStat.responseHeadersEndTime() - callEventStat.requestStartTime())
                    statHelper?.reportQuicHeadersEnd(callStat, true)
                }
                this.responseHeaderTime = callEventStat.responseHeadersEndTime() - callEventStat.requestStartTime()
            }
            // Redirects are followed by another stream, so only final responses are reported
            if (code !in 300..399) {
                recordH2Time(callStat)
                // Once this flag is set, a later callFailed neither records the timings again nor
                // reports a second call result.
                finalRecorded = true
                statHelper?.reportCallResult(callStat, true)
                callStat.setSuccess(true)
            }

        }
    }

    fun responseHeadersStart(call: Call) {
        val timeStat = CallExtFunc.getTimeStat(call)
        timeStat?.responseHeadersStart()
        getCallStat(call)?.let {
            val callEventStat = CallExtFunc.getTimeStat(call)
            if (callEventStat != null) {
                // For example, a request start of 2000 and a headers start of 2120 give 120. This
                // is a part of the span that responseHeadersEnd measures later.
                requestTime = callEventStat.responseHeadersStartTime() - callEventStat.requestStartTime()
            }
        }
    }

    fun secureConnectEnd(call: Call, handshake: Handshake?) {
        CallExtFunc.getTimeStat(call)?.secureConnectEnd()
        // The secure connect end stamp has already been taken, so the time stat advances even when
        // the call has no CallStat.
        CallExtFunc.getCallStat(call) ?: return
        val callEventStat = CallExtFunc.getTimeStat(call)
        if (callEventStat != null) {
            // Unlike dns and connect, the tls duration is not copied into the quic stat. It
            // follows the same first-or-repeat rule through tlsTime.
            val tlsDuration = callEventStat.secureConnectEndTime() - callEventStat.secureConnectStartTime()
            if (tlsTime > 0L) {
                extraTime.addTlsTime(tlsDuration)
            }
            tlsTime = tlsDuration
        }
    }

    fun secureConnectStart(call: Call) {
        // This stamp is the start that secureConnectEnd subtracts from.
        val timeStat = CallExtFunc.getTimeStat(call)
        timeStat?.secureConnectStart()
    }

}
