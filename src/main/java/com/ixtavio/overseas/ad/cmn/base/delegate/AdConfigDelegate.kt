package com.ixtavio.overseas.ad.cmn.base.delegate

import java.util.concurrent.ConcurrentHashMap

/**
 * Per-position strategy data the ad server sent with its ads (strategy id, strategy type,
 * experiment ids), read by the event reports.
 */
object AdConfigDelegate {
    private class PosConfig(val strategyId: String?, val stType: Int, val expIds: String?)

    private val posConfigs = ConcurrentHashMap<String, PosConfig>()

    @JvmStatic
    fun update(posId: String, strategyId: String?, stType: Int, expIds: String?) {
        posConfigs[posId] = PosConfig(strategyId, stType, expIds)
    }

    @JvmStatic
    fun getStrategyId(posId: String?): String? = posId?.let { posConfigs[it]?.strategyId }

    @JvmStatic
    fun getStType(posId: String?): Int = posId?.let { posConfigs[it]?.stType } ?: 0

    @JvmStatic
    fun getExpIds(posId: String?): String? = posId?.let { posConfigs[it]?.expIds }

    /** Channel 5 is the SDK's own ad server; other channels are named by number. */
    @JvmStatic
    fun getAdSource(channel: Int): String = if (channel == 5) "adServer" else "channel_$channel"
}
