package com.ixtavio.overseas.ad.biz.mix.interapi.interdata

/** When a mix request started and ended, in ms. */
class CostTimeRecord(@JvmField val startTime: Long) {
    @JvmField
    var endTime: Long = 0

    fun getCostTime(): Long = if (endTime >= startTime) endTime - startTime else 0
}
