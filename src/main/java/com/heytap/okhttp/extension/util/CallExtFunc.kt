package com.heytap.okhttp.extension.util

import app.dns2.HostSettings
import java.util.Collections
import java.util.WeakHashMap
import okhttp3.Call
import store.CallStat

/**
 * What the SDK keeps per call: its time stat, call stat, the IP it connected to, QUIC RTT, route
 * and network type. Held beside the call (weakly keyed), so a call that is gone takes it along.
 */
object CallExtFunc {

    private class CallExtras {
        val timeStat = HostSettings()
        var callStat: CallStat? = null
        var quicRtt: Long? = null
        var connectRouteType: Int? = null
        var networkType: Any? = null
    }

    private val extras: MutableMap<Call, CallExtras> = Collections.synchronizedMap(WeakHashMap())

    private fun of(call: Call): CallExtras = synchronized(extras) { extras.getOrPut(call) { CallExtras() } }

    @JvmStatic
    fun getTimeStat(call: Call?): HostSettings? = call?.let { of(it).timeStat }

    @JvmStatic
    fun getCallStat(call: Call): CallStat? = of(call).callStat

    @JvmStatic
    fun setCallStat(call: Call, callStat: CallStat?) {
        of(call).callStat = callStat
    }

    @JvmStatic
    fun getTargetIp(call: Call): String? = RequestExtFunc.getTargetIp(call.request())

    @JvmStatic
    fun getQuicRtt(call: Call): Long? = of(call).quicRtt

    @JvmStatic
    fun setQuicRtt(call: Call, rtt: Long) {
        of(call).quicRtt = rtt
    }

    @JvmStatic
    fun getConnectRouteType(call: Call): Int? = of(call).connectRouteType

    @JvmStatic
    fun setConnectRouteType(call: Call, type: Int) {
        of(call).connectRouteType = type
    }

    @JvmStatic
    fun setNetworkType(call: Call, type: Any?) {
        of(call).networkType = type
    }
}

fun Call.getTimeStat(): HostSettings? = CallExtFunc.getTimeStat(this)
fun Call.getCallStat(): CallStat? = CallExtFunc.getCallStat(this)
fun Call.setCallStat(callStat: CallStat?) = CallExtFunc.setCallStat(this, callStat)
fun Call.getTargetIp(): String? = CallExtFunc.getTargetIp(this)
fun Call.getQuicRtt(): Long? = CallExtFunc.getQuicRtt(this)
fun Call.setQuicRtt(rtt: Long) = CallExtFunc.setQuicRtt(this, rtt)
fun Call.getConnectRouteType(): Int? = CallExtFunc.getConnectRouteType(this)
fun Call.setNetworkType(type: Any?) = CallExtFunc.setNetworkType(this, type)
