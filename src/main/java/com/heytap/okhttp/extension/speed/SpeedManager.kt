package com.heytap.okhttp.extension.speed

/**
 * The speed limits, in bytes per second. An upper bound (downSpeed, upSpeed) above 0 is the limit;
 * otherwise the limit is the share (downLimit, upLimit) of the full speed measured. The limit never
 * goes below the lower bound. 0 means no limit.
 */
class SpeedManager {
    @Volatile var downLimit = 1.0
    @Volatile var downSpeed = 0L
    @Volatile var upLimit = 1.0
    @Volatile var upSpeed = 0L
    @Volatile var minDownSpeed = 0L
    @Volatile var minUpSpeed = 0L

    fun downRate(fullDownSpeed: Long) = rate(downSpeed, downLimit, fullDownSpeed, minDownSpeed)

    fun upRate(fullUpSpeed: Long) = rate(upSpeed, upLimit, fullUpSpeed, minUpSpeed)

    private fun rate(bound: Long, limit: Double, full: Long, lower: Long): Long {
        val rate = if (bound > 0) bound else (full * limit).toLong()
        return if (rate <= 0) 0 else maxOf(rate, lower)
    }
}
