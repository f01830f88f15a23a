/*
 * Runs a block only when TrackConfig reports debug or test mode, and silently drops it otherwise.
 */
package client.api

object ConditionalRunner {
    fun runIfReady(block: () -> Unit) {
        if (TrackConfig.isDebugMode() || TrackConfig.isTestMode()) {
            block()
        }
    }

    fun execute(block: () -> Unit) = runIfReady(block)
}
