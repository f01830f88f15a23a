package app.animation2

/**
 * The item animator a grid runs while the side navigation opens or closes: the grid lays its
 * items out again for the new width, and the listener is told once the item animations have
 * started, so the navigation bar moves together with them. When the new layout starts no item
 * animation, notifyIfNoAnimations tells the listener instead.
 */
class SideNavigationWithGridLayoutAnimator : FadeSlideItemAnimator() {

    interface DispatchListener {
        fun dispatch(delayMillis: Long)
    }

    private var dispatchListener: DispatchListener? = null

    fun setDispatchListener(listener: DispatchListener?) {
        dispatchListener = listener
    }

    override fun runPendingAnimations() {
        super.runPendingAnimations()
        if (isRunning()) {
            dispatchListener?.dispatch(0L)
        }
    }

    /** Called after the layout pass; with nothing animating, the listener is told at once. */
    fun notifyIfNoAnimations() {
        if (!isRunning()) {
            dispatchListener?.dispatch(0L)
        }
    }
}
