package com.ixtavio.overseas.ad.strategy.interapi.frequency.cache

/** Start of the frequency period that the exposure count belongs to, and the last exposure. */
data class AdExposeTime(
    var periodStart: Long = 0L,
    var lastExposeTime: Long = 0L
)
