/*
 * Returns at once when no client is given; otherwise it looks up the client's ErrorReporter
 * service.
 */
package app.net.plugin

import app.network.NetworkClient
import plugin.ErrorReporter

object ErrorLogging {

    fun logError(client: NetworkClient?, msg: String, throwable: Throwable) {
        if (client == null) {
            return
        }
        val log = client.getService(ErrorReporter::class.java)
    }
}
