package app.net.plugin

import androidx.appcompat.app.t_2
import app.network.NetworkClient

object ErrorLogging {

    /**
     * Returns silently when no client is given.
     */
    fun logError(client: NetworkClient?, msg: String, throwable: Throwable) {
        if (client == null) {
            return
        }
        val log = client.getService(PathUtil::class.java)
        t_2.a(log)
    }
}
