/*
 * Sets speed limits on a shared SpeedManager and passes listener registration to a SpeedDetector
 * built over that same manager. A limit is either a percentage above 0 and at most 1, or an
 * absolute bound, which also sets the percentage to 1.0. The enable flag is only stored and read
 * back here.
 */
package com.heytap.okhttp.extension.speed

import com.heytap.common.iinterface.SpeedListener
import java.util.concurrent.TimeUnit

class SpeedDispatcher(internal val speedManager: SpeedManager) {

    private var enableSpeedLimit = false

    val speedDetector = SpeedDetector(null, 1L, speedManager)

    fun enableSpeedLimit(enabled: Boolean) {
        enableSpeedLimit = enabled
    }

    /**
     * 0.5 is accepted, while 0 or 1.01 throws. downSpeed is zeroed, so an absolute bound set
     * earlier by setDownSpeedUpperBound is cleared before the detector recomputes the full speed.
     */
    fun setDownSpeedLimit(percentage: Double) {
        if (percentage <= 0 || percentage > 1) {
            throw IllegalArgumentException("Percentage must be between 0~1")
        }
        speedManager.downLimit = percentage
        speedManager.downSpeed = 0
        speedDetector.updateFullDownSpeed()
    }

    /**
     * Mirrors setDownSpeedLimit for the upload direction.
     */
    fun setUpSpeedLimit(percentage: Double) {
        if (percentage <= 0 || percentage > 1) {
            throw IllegalArgumentException("Percentage must be between 0~1")
        }
        speedManager.upLimit = percentage
        speedManager.upSpeed = 0
        speedDetector.updateFullUpSpeed()
    }

    /**
     * Reads back the flag set by the overload of the same name.
     */
    fun enableSpeedLimit(): Boolean {
        return enableSpeedLimit
    }

    /**
     * Same as the one-argument form, except that the caller supplies the full speed instead of the
     * detector.
     */
    fun setDownSpeedLimit(percentage: Double, fullDownSpeed: Long) {
        if (percentage <= 0 || percentage > 1) {
            throw IllegalArgumentException("Percentage must be between 0~1")
        }
        speedManager.downLimit = percentage
        speedManager.downSpeed = 0
        speedDetector.updateFullDownSpeed(fullDownSpeed)
    }

    fun setUpSpeedLimit(percentage: Double, fullUpSpeed: Long) {
        if (percentage <= 0 || percentage > 1) {
            throw IllegalArgumentException("Percentage must be between 0~1")
        }
        speedManager.upLimit = percentage
        speedManager.upSpeed = 0
        speedDetector.updateFullUpSpeed(fullUpSpeed)
    }

    fun registerSpeedListener(
        speedListener: SpeedListener, sample: Int, timeUnit: TimeUnit
    ): Boolean {
        if (sample <= 0) {
            throw IllegalArgumentException("sample ratio must larger than 0")
        }
        // For example, sample 2 in SECONDS gives 2000 ms. Units finer than a millisecond truncate,
        // so 500 MICROSECONDS gives 0.
        val ratioMs = TimeUnit.MILLISECONDS.convert(sample.toLong(), timeUnit)
        return speedDetector.registerSpeedListener(speedListener, ratioMs)
    }

    fun setDownSpeedLowerBound(speed: Long) {
        require(speed > 0) { "speed must be lager than 0" }
        speedManager.minDownSpeed = speed
    }

    /**
     * Unlike the lower bound, this accepts 0. It sets downLimit to 1.0, so the absolute value
     * takes the place of a percentage limit.
     */
    fun setDownSpeedUpperBound(speed: Long) {
        require(speed >= 0) { "speed must be lager than 0" }
        speedManager.downSpeed = speed
        speedManager.downLimit = 1.0
    }

    fun setUpSpeedLowerBound(speed: Long) {
        require(speed > 0) { "speed must be lager than 0" }
        speedManager.minUpSpeed = speed
    }

    fun setUpSpeedUpperBound(speed: Long) {
        require(speed >= 0) { "speed must be lager than 0" }
        speedManager.upSpeed = speed
        speedManager.upLimit = 1.0
    }

    fun unregisterSpeedListener() {
        speedDetector.unregisterSpeedListener()
    }
}
