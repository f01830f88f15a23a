package app.animation

/**
 * Told when a list animation is over and the list may take touches again.
 */
interface TouchListener {
    fun onComplete()
}
