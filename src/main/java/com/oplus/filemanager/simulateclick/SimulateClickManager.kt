package com.oplus.filemanager.simulateclick

/**
 * Switches of the simulate-click engine. Debug scripts (read from the app's external debug
 * folder) are off until [SimulateClickReceiver] turns them on.
 */
object SimulateClickManager {
    @Volatile
    private var enableDebugScripts = false

    fun getEnableDebugScripts(): Boolean = enableDebugScripts

    fun setEnableDebugScripts(enable: Boolean) {
        enableDebugScripts = enable
    }
}
