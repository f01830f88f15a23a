package app.loader

/**
 * A screen part that may consume the back key before its host finishes or pops it.
 */
interface BackPressHandler {
    /**
     * Returns true when the back press was handled here.
     */
    fun pressBack(): Boolean
}
