package app.report

import app.support2.LogManager
import org.json.JSONObject

/** Tells the event report named by a key of each tracked event that its rule opens for reporting. */
class EventReporter private constructor(private val key: String) {
    fun report(appId: String, eventGroup: String, eventId: String, event: JSONObject, isOpenReport: Boolean) {
        if (isOpenReport) {
            LogManager.getLogger().info("EventReporter", "[$key] appId=$appId ${eventGroup}_$eventId $event")
        }
    }

    companion object {
        /** Null without a key. */
        @JvmStatic
        fun getInstance(key: String?): EventReporter? = key?.takeIf { it.isNotBlank() }?.let { EventReporter(it) }
    }
}
