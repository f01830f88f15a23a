package app.animation

/**
 * Told when a list's scan-mode (span) change animation has finished.
 */
interface SpanChangeListener {
    fun onComplete()
}
