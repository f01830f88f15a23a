package app.ui

/**
 * A grid list adapter with a footer row after its items: the grid spacing leaves the footer out,
 * the footer view shows a label, and the layout animation fades the footer in.
 */
interface GridAdapter {
    /**
     * Whether the item at [position] is the footer.
     */
    fun needsOffset(position: Int): Boolean

    /**
     * The footer's position.
     */
    fun getAnimatedPosition(): Int

    fun isFooterVisible(): Boolean

    /**
     * The footer's text for the last position [position].
     */
    fun getFooterLabel(position: Int): String

    fun isListMode(): Boolean
}
