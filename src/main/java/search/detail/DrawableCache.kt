/*
 * Keeps scaled drawables in a process-wide map keyed by icon type, size and category branch,
 * loading each on first request through BitmapUtils; clearCache empties the map so later calls
 * load again.
 */
package search.detail

import android.content.Context
import android.graphics.drawable.Drawable
import com.velvatra.common.utils.BitmapUtils

object DrawableCache {

    private val drawableCache = mutableMapOf<String, Drawable?>()

    @JvmStatic
    fun getCachedDrawable(context: Context, iconType: Int, size: Int, categoryBranch: Int): Drawable? {
        val key = "$iconType-$size-$categoryBranch"
        return drawableCache[key] ?: run {
            val drawable = BitmapUtils.loadScaledDrawable(context, iconType, size, size)
            drawableCache[key] = drawable
            drawable
        }
    }

    @JvmStatic
    fun clearCache() {
        drawableCache.clear()
    }
}
