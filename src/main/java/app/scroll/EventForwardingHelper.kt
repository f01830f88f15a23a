package app.scroll

/**
 * Asked by a pull-to-refresh layout, for each move, whether it keeps the gesture to itself
 * (true) or forwards it to its children (false).
 */
fun interface EventForwardingHelper {
    fun notForwarding(downX: Float, downY: Float, moveX: Float, moveY: Float): Boolean
}
