/*
 * Holds one random UUID session id for the process, created on first read and replaced only by
 * resetSessionId.
 */
package client.api

import java.util.UUID
import app.support2.LogManager

object SessionIdHolder {
    private var sessionId: String? = null
    fun getSessionId(): String {
        return sessionId
            ?: UUID.randomUUID().toString().also {
                sessionId = it
            }
    }

    fun resetSessionId() {
        LogManager.getLogger().debug("SessionIdHelper", "updateSessionId")
        sessionId = UUID.randomUUID().toString()
    }
}
