/*
 * Shares rounded-rectangle Paths across draws through ten fixed slots keyed by bounds, radius and
 * the four corner flags. A lookup scans every slot under the object's lock. On a miss the next
 * slot in turn is rebuilt and returned, so the least recently rebuilt shape is evicted.
 */
package app.thumbnail3

import android.graphics.Path
import android.graphics.RectF

object RoundedPathCache {
    private const val CACHE_ENTRY_COUNT = 10

    // Small round-robin cache so the same rounded shape is not rebuilt on every draw.
    private val entries: Array<CacheEntry> = Array(CACHE_ENTRY_COUNT) { CacheEntry() }

    /**
     * Holds the slot last rebuilt; the first miss goes to slot 1, and slot 0 is reached only after
     * ten misses.
     */
    private var index = 0

    fun roundedRectPath(
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        cornerRadius: Float,
        topLeft: Boolean,
        topRight: Boolean,
        bottomLeft: Boolean,
        bottomRight: Boolean,
    ): Path {
        val rect = RectF(left, top, right, bottom)
        return getCachedPath(rect, cornerRadius, topLeft, topRight, bottomLeft, bottomRight)
    }

    @Synchronized
    fun getCachedPath(
        rect: RectF,
        cornerRadius: Float,
        topLeft: Boolean,
        topRight: Boolean,
        bottomLeft: Boolean,
        bottomRight: Boolean,
    ): Path {
        for (cacheEntry in entries) {
            // RectF equality and the radius compare exact float values, so bounds that differ by a
            // fraction of a pixel miss.
            if (cacheEntry.bounds == rect &&
                cacheEntry.radius == cornerRadius &&
                cacheEntry.topLeft == topLeft &&
                cacheEntry.topRight == topRight &&
                cacheEntry.bottomLeft == bottomLeft &&
                cacheEntry.bottomRight == bottomRight
            ) {
                return cacheEntry.path
            }
        }
        val nextIndex = (index + 1) % CACHE_ENTRY_COUNT
        index = nextIndex
        return entries[nextIndex].computePath(rect, cornerRadius, topLeft, topRight, bottomLeft, bottomRight)
    }

    internal class CacheEntry {
        val bounds = RectF()

        var topLeft = true
        var topRight = true
        var bottomLeft = true
        var bottomRight = true

        var radius = 0f

        /**
         * Replaced rather than reset when rebuilt, so a Path handed out earlier keeps its shape
         * after its slot is reused.
         */
        var path = Path()

        fun computePath(
            rect: RectF,
            cornerRadius: Float,
            topLeft: Boolean,
            topRight: Boolean,
            bottomLeft: Boolean,
            bottomRight: Boolean,
        ): Path {
            if (bounds != rect ||
                radius != cornerRadius ||
                this.topLeft != topLeft ||
                this.topRight != topRight ||
                this.bottomLeft != bottomLeft ||
                this.bottomRight != bottomRight
            ) {
                bounds.set(rect)
                radius = cornerRadius
                this.topLeft = topLeft
                this.topRight = topRight
                this.bottomLeft = bottomLeft
                this.bottomRight = bottomRight

                path = Path()
                val tl = if (topLeft) radius else 0f
                val tr = if (topRight) radius else 0f
                val br = if (bottomRight) radius else 0f
                val bl = if (bottomLeft) radius else 0f
                // Radii go as x,y pairs clockwise from top-left: top-left, top-right,
                // bottom-right, bottom-left. An unset flag gives a square corner, so only topLeft
                // at radius 8 gives 8,8,0,0,0,0,0,0.
                path.addRoundRect(bounds, floatArrayOf(tl, tl, tr, tr, br, br, bl, bl), Path.Direction.CW)
            }
            return path
        }
    }
}
