package com.ixtavio.overseas.ad.strategy.interapi.frequency

import android.content.Context
import android.util.ArrayMap
import com.google.gson.Gson
import com.ixtavio.overseas.ad.api.delegate.IAdFrequencyDelegate
import com.ixtavio.overseas.ad.strategy.api.response.PosIdInfo
import com.ixtavio.overseas.ad.strategy.interapi.frequency.cache.AdExposeTime
import com.ixtavio.overseas.ad.strategy.interapi.frequency.cache.AdFrequencyCache
import java.util.concurrent.ConcurrentHashMap

/**
 * Frequency control: each position may show at most its strategy's count of ads per day (or
 * hour). Exposures are counted per position and kept on disk, so the limit holds across starts.
 */
object AdFrequencyManager : IAdFrequencyDelegate {
    private const val PREFS = "ovas_ad_frequency"
    private const val DAY_MS = 24 * 60 * 60 * 1000L
    private const val HOUR_MS = 60 * 60 * 1000L
    private val gson = Gson()
    private val caches = ConcurrentHashMap<String, AdFrequencyCache>()
    private val strategies = ConcurrentHashMap<String, PosIdInfo>()
    @Volatile
    private var diskLoaded = false

    override fun initDiskCache(context: Context?) {
        if (context == null || diskLoaded) return
        synchronized(this) {
            if (diskLoaded) return
            val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            for ((posId, json) in prefs.all) {
                (json as? String)?.let { runCatching { gson.fromJson(it, AdFrequencyCache::class.java) }.getOrNull() }
                    ?.let { caches[posId] = it }
            }
            diskLoaded = true
        }
    }

    override fun updateAdFrequencyFromStg(context: Context?, allPidsInfoMap: ArrayMap<String, PosIdInfo>?) {
        allPidsInfoMap?.forEach { (posId, info) -> strategies[posId] = info }
    }

    override fun canRequestAd(context: Context?, pId: PosIdInfo?): Boolean {
        pId ?: return true
        if (!pId.enabled) return false
        if (pId.frequencyCount <= 0) return true
        initDiskCache(context)
        val cache = caches[pId.posId] ?: return true
        val period = if (pId.frequencyType == PosIdInfo.FREQUENCY_TYPE_HOUR) HOUR_MS else DAY_MS
        if (System.currentTimeMillis() - cache.adExposeTime.periodStart >= period) return true
        return cache.adExposeCount < pId.frequencyCount
    }

    /** Whether [posId] may get another ad now (positions without a strategy have no limit). */
    @JvmStatic
    fun canRequestAd(context: Context?, posId: String?): Boolean = canRequestAd(context, posId?.let { strategies[it] })

    override fun recordAdExpTime(context: Context?, posId: String?) {
        posId ?: return
        initDiskCache(context)
        val info = strategies[posId]
        val period = if (info?.frequencyType == PosIdInfo.FREQUENCY_TYPE_HOUR) HOUR_MS else DAY_MS
        val now = System.currentTimeMillis()
        val cache = caches.getOrPut(posId) { AdFrequencyCache(adExposeTime = AdExposeTime(now, 0)) }
        synchronized(cache) {
            if (now - cache.adExposeTime.periodStart >= period) {
                cache.adExposeTime.periodStart = now
                cache.adExposeCount = 0
            }
            cache.adExposeCount++
            cache.adExposeTime.lastExposeTime = now
            cache.frequencyCount = info?.frequencyCount ?: 0
            cache.frequencyType = info?.frequencyType ?: 0
        }
        context?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)?.edit()?.putString(posId, gson.toJson(cache))?.apply()
    }

    /** The strategy of a position, as the host or the strategy config sets it. */
    @JvmStatic
    fun setStrategy(info: PosIdInfo) {
        strategies[info.posId] = info
    }

    @JvmStatic
    fun getExposeCount(posId: String): Int = caches[posId]?.adExposeCount ?: 0
}
