/*
 * Holds a frequency count and type, plus ad exposure count and time.
 */
package com.ixtavio.overseas.ad.strategy.interapi.frequency.cache

data class AdFrequencyCache(
    var frequencyCount: Int = 0,
    var frequencyType: Int = 0,
    var adExposeCount: Int = 0,
    var adExposeTime: AdExposeTime = AdExposeTime()
)
