package app.callbacks

/**
 * The ad switch as the settings and the start see it: its state, and the call made when the user
 * turns it on or off.
 */
interface EnabledChangeListener {
    var enabled: Boolean

    fun onEnabledChanged(enabled: Boolean)
}
