/*
 * Keeps a user agent string on a network client as a registered LabelProvider service, and reads
 * it back through that service's name.
 */
package app.net.plugin

import app.network.NetworkClient

object UserAgentPlugin {

    fun getUserAgent(client: NetworkClient?): String? {
        // Null when the client is null or nothing is returned for LabelProvider.
        return client?.getService(LabelProvider::class.java)?.name
    }

    fun setUserAgent(client: NetworkClient, userAgent: String) {
        client.registerService(LabelProvider::class.java, object: LabelProvider {
            override fun getName(): String {
                return userAgent
            }
        })
    }
}
