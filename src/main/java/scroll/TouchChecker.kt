package scroll

/** Decides whether a drag from the start point to the current point is handled. */
interface TouchChecker {
    fun canHandle(startX: Float, startY: Float, currentX: Float, currentY: Float): Boolean
}
