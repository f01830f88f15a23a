package app.scroll

import android.view.View

/**
 * Tells a pull-to-refresh layout whether its scrolling child is at the top or bottom edge.
 */
interface ScrollEdgeChecker {
    fun isAtTop(v: View): Boolean

    fun isAtBottom(v: View): Boolean
}

/**
 * Told when the user's pull over the edge has gone far enough to refresh.
 */
interface BounceCallBack {
    fun onBounce()
}
