package com.heytap.okhttp.extension.hubble.weaknet

import java.io.IOException
import java.io.InterruptedIOException
import netcore.Logger2

/**
 * The weak-network detector of the process; it holds whether per-call network stats (hubble)
 * are recorded. One instance a process: the first caller's logger is kept.
 */
class WeakNetDetectManager private constructor(val logger: Logger2) {

    @Volatile
    var isHubbleOpen: Boolean = true

    /** What last showed a weak network (a slow stage or a timed-out call), null while none has. */
    @Volatile
    var weakReason: String? = null
        private set

    /** When the weak network was last seen (ms). */
    @Volatile
    var weakTime: Long = 0
        private set

    /** The start of the running bandwidth detection (one call at a time), 0 while none runs. */
    private var bandwidthStart = 0L

    fun checkDnsTimeDelay(cost: Long, now: Long) = checkDelay("dns", cost, now)

    fun checkConnectTimeDelay(cost: Long, now: Long) = checkDelay("connect", cost, now)

    fun checkHeaderTimeDelay(cost: Long, now: Long) = checkDelay("header", cost, now)

    private fun checkDelay(stage: String, cost: Long, now: Long) {
        if (cost > SLOW_MS) markWeak(stage, now)
    }

    /** A call that timed out shows a weak network; other failures (refused, unknown host) don't. */
    fun checkFailReason(e: IOException, cost: Long, now: Long, networkType: String, isp: String, protocol: String) {
        if (e is InterruptedIOException) markWeak("timeout $networkType $isp $protocol", now)
    }

    /** Starts measuring the call that starts at [start] unless another call is being measured. */
    @Synchronized
    fun checkAndStartCalculationBandwidth(start: Long): Boolean {
        if (bandwidthStart != 0L) return false
        bandwidthStart = start
        return true
    }

    @Synchronized
    fun endBandwidthDetect(cost: Long, now: Long, networkType: String, isp: String, protocol: String) {
        bandwidthStart = 0L
        if (cost > SLOW_MS) markWeak("call $networkType $isp $protocol", now)
    }

    private fun markWeak(reason: String, now: Long) {
        logger.warn("WeakNet", "weak network: $reason")
        weakReason = reason
        weakTime = now
    }

    companion object {
        /** A stage or call slower than this (ms) shows a weak network: no file gives the limit, so
         *  the slowest of the hubble counters' buckets (3 s) is taken. */
        const val SLOW_MS = 3000L

        @Volatile
        private var instance: WeakNetDetectManager? = null

        @JvmStatic
        fun getInstance(logger: Logger2): WeakNetDetectManager? =
            instance ?: synchronized(this) {
                instance ?: WeakNetDetectManager(logger).also { instance = it }
            }
    }
}
