/*
 * Autoscrolls through an AutoScroller2 host. updateLocation stores each point, keeps the first
 * point as the origin and posts a scroll tick. Each tick checks whether the point lies in a band
 * near either edge and waits until the pointer has moved far enough from the origin. It then asks
 * the host to scroll 1 to 6 pixels and posts itself again. reset clears all state; stop only
 * cancels the pending tick.
 */
package com.oplus.dropdrag

import android.graphics.Point
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.pow

internal open class ViewAutoScroller(
    host: AutoScroller2,
    layoutType: SelectionTracker.LAYOUT_TYPE,
    scrollRatio: Float
) :
    AutoScroller(layoutType, scrollRatio) {
    /**
     * A single Runnable is reused for every post, so removeScrollCallback can cancel it.
     */
    private val scrollTask: Runnable
    private val host: AutoScroller2

    //最后一次记录的位置
    private var location: Point? = null

    //保持不变
    private var origin: Point? = null
    private var thresholdPassed: Boolean

    init {
        this.host = host
        thresholdPassed = false
        scrollTask = Runnable { runScroll() }
    }

    override fun updateLocation(location: Point) {
        this.location = location
        if (origin == null) {
            origin = location
            SdkLogger2.logVerbose("Origin @ $location")
        }
        SdkLogger2.logVerbose("Current location @ $location")
        host.postOnScroll(scrollTask)
    }

    override fun reset() {
        host.removeScrollCallback(scrollTask)
        origin = null
        location = null
        thresholdPassed = false
    }

    override fun stop() {
        host.removeScrollCallback(scrollTask)
    }

    private fun runScroll() {
        if (location == null) {
            // No coords have been seen!
            return
        }
        SdkLogger2.logVerbose("runScroll in background using event location @ $location")
        // How far into the scroll threshold are we?
        val scrollThreshold = (scrollRatio * host.getScrollRange()).toInt()

        var pixelsPastView = 0
        // The upper band ends at getScrollState() plus the threshold and gives a value at or below
        // zero. The lower band starts at getScrollOffset() minus the threshold and gives a value
        // at or above zero. Example: ratio 0.1 and range 1000 give a threshold of 100; with
        // getScrollOffset() at 1000, y = 950 yields 50.
        if (location!!.y <= host.getScrollState() + scrollThreshold) {
            //上
            pixelsPastView = location!!.y - (host.getScrollState() + scrollThreshold)
        } else if (location!!.y >= host.getScrollOffset() - scrollThreshold) {
            // 下
            pixelsPastView = location!!.y - host.getScrollOffset() + scrollThreshold
        }
        SdkLogger2.logVerbose("runScroll in pixelsPastView @ $pixelsPastView")
        // Outside both bands, or exactly on a band edge, nothing scrolls and no further tick is
        // posted.
        if (pixelsPastView == 0) {
            return
        }
        // Example: ratio 0.1 and range 1000 require the pointer to be at least 20 px from the
        // origin in y before the first scroll; once passed, the check is skipped until reset.
        if (!thresholdPassed) {
            if (origin == null) {
                SdkLogger2.logVerbose("runScroll Ignoring event below motion threshold.")
                return
            }
            // Ignore movements from the origin below the motion threshold
            if (Math.abs(origin!!.y - location!!.y) < (scrollRatio
                * 2
                * (host.getScrollRange() * scrollRatio)).toInt()
            ) {
                SdkLogger2.logVerbose("runScroll Ignoring event below motion threshold.")
                return
            }
        }
        thresholdPassed = true
        //获取滑动的距离
        pixelsPastView = min(pixelsPastView.toDouble(), scrollThreshold.toDouble()).toInt()
        // Calculate the velocity component for this scroll tick...
        val topBottomThreshold = (host.getScrollRange() * scrollRatio).toInt()
        val direction = Math.signum(pixelsPastView.toFloat()).toInt()
        var numPixels = direction
        if (topBottomThreshold == 0) {
            SdkLogger2.logWarning("ViewAutoScroller", "computeScrollDistance topBottomThreshold ZERO")
        } else {
            val movement = abs(pixelsPastView).toFloat()
            val overdrag = min(1.0, (movement / topBottomThreshold).toDouble()).toFloat()
            val overdrag2 = overdrag.toDouble().pow(2.0).toFloat()
            val base = MAX_SCROLL_STEP_SIZE
            // The step grows with the square of the depth into the band: 50 px into a 100 px band
            // gives 0.25 × 6 = 1.5, truncated to 1; the full band gives 6. A result of zero falls
            // back to one pixel in the scroll direction.
            numPixels = (base * direction * overdrag2).toInt()
            if (numPixels == 0) {
                numPixels = direction
            }
        }
        SdkLogger2.logVerbose("runScroll numPixels $numPixels")
        // 滑动到指定位置
        host.setScrollOffset(numPixels)
        // Removing before posting keeps a single queued tick, so scrolling repeats while the
        // pointer stays in a band.
        host.removeScrollCallback(scrollTask)
        host.postOnScroll(scrollTask)
    }

    companion object {
        private const val MAX_SCROLL_STEP_SIZE = 6
    }
}
