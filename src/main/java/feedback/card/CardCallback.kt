package feedback.card

/**
 * Told by a card or banner whether its image loaded (the view is shown) or failed (it is hidden).
 */
interface CardCallback {
    fun onSuccess()

    fun onCancel()
}
