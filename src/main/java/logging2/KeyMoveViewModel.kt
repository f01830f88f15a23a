package logging2

/** Told when an app's event rules have arrived from the config server, or failed to. */
interface KeyMoveViewModel {
    fun onConfigReady(appId: Long)
    fun onConfigError(appId: Long)
}
