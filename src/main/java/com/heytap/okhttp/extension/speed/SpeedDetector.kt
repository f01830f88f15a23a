package com.heytap.okhttp.extension.speed

import com.heytap.common.iinterface.SpeedListener

/**
 * Measures the speed of the bytes the limited bodies move, over windows of sampleMs, and tells the
 * listener each window's speeds. The full speeds the limits are a share of are the speeds measured
 * when updateFull*Speed() is called, or the speeds given to it.
 */
class SpeedDetector(
    @Volatile private var listener: SpeedListener?,
    @Volatile private var sampleMs: Long,
    val speedManager: SpeedManager
) {
    @Volatile var fullDownSpeed = 0L
        private set
    @Volatile var fullUpSpeed = 0L
        private set
    @Volatile var downSpeed = 0L
        private set
    @Volatile var upSpeed = 0L
        private set
    private var windowStart = System.nanoTime() / 1_000_000
    private var downBytes = 0L
    private var upBytes = 0L

    @Synchronized
    fun onBytes(down: Long, up: Long) {
        downBytes += down
        upBytes += up
        val now = System.nanoTime() / 1_000_000
        val elapsed = now - windowStart
        if (elapsed >= maxOf(sampleMs, 1L)) {
            downSpeed = downBytes * 1000 / elapsed
            upSpeed = upBytes * 1000 / elapsed
            windowStart = now
            downBytes = 0
            upBytes = 0
            listener?.onSpeedChanged(downSpeed, upSpeed)
        }
    }

    fun updateFullDownSpeed() = updateFullDownSpeed(downSpeed)

    fun updateFullUpSpeed() = updateFullUpSpeed(upSpeed)

    fun updateFullDownSpeed(speed: Long) {
        fullDownSpeed = speed
    }

    fun updateFullUpSpeed(speed: Long) {
        fullUpSpeed = speed
    }

    /** False when the interval is under a millisecond; the listener is then not set. */
    fun registerSpeedListener(speedListener: SpeedListener, ratioMs: Long): Boolean {
        if (ratioMs <= 0) return false
        sampleMs = ratioMs
        listener = speedListener
        return true
    }

    fun unregisterSpeedListener() {
        listener = null
    }
}
