package ro

import android.content.Context
import app.track.core.StatisticsReporter
import com.velvatra.common.AppContext
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * Statistics entry of one product id: its events go to the app's statistics store
 * (StatisticsReporter), under the product id as the app id.
 */
class ProductContext private constructor(private val context: Context, private val productId: Long) {

    fun trackEvent(eventGroup: String, eventId: String, data: JSONObject) {
        val map = HashMap<String, String>()
        data.keys().forEach { map[it] = data.optString(it) }
        StatisticsReporter.reportEvent(context, productId.toString(), eventGroup, eventId, map)
    }

    companion object {
        private val instances = ConcurrentHashMap<Long, ProductContext>()

        /** One per product id, made anew for a new application (context). */
        @JvmStatic
        fun getInstance(productId: Long): ProductContext {
            val context = AppContext.getContext()
            return instances.compute(productId) { _, old -> if (old?.context === context) old else ProductContext(context, productId) }!!
        }
    }
}
