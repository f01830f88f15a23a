/*
 * Sends one event map as JSON through the ProductContext tracker and logs the upload when it
 * succeeds. The Boolean result says whether the report counts as handled rather than whether it
 * was delivered.
 */
package statistics

import ro.ProductContext
import netcore.Logger2
import org.json.JSONObject

object JsonEventReporter {

    /**
     * Puts each entry of the map into a fresh JSONObject under the same key.
     */
    fun MutableMap<String, String>.toJsonObject(): JSONObject {
        return JSONObject().apply {
            this@toJsonObject.entries.forEach {
                put(it.key, it.value?:"")
            }
        }
    }

    fun reportJsonEvent(
        logger: Logger2,
        eventGroup:String,
        map: MutableMap<String, String>,
        eventId: String
    ): Boolean {
        return try {
            val jsonData = map.toJsonObject()
            ProductContext.getInstance(20214L).trackEvent(eventGroup, eventId, jsonData)
            logger.log("Statistics-Helper", "统计数据已通过3.0上报")
            true
        } catch (e: Exception) {
            true
        } catch (e: Throwable) {
            // Only NoClassDefFoundError gives false; any other Error gives true.
            return e !is NoClassDefFoundError
        }
    }
}
