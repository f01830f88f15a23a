/*
 * Converts each non-empty string value of a JSON object into RequestData on the main thread and
 * hands the list to the registered listener; if no listener is set, nothing is parsed.
 */
package feedbackrequest

import android.text.TextUtils
import app.thread.CoroutineUtils
import com.customer.feedback.sdk.FeedbackHelper
import com.customer.feedback.sdk.model.RequestData
import org.json.JSONObject

object RequestCallbackDispatcher {
    
    @JvmStatic
    fun dispatchRequests(jsonObject: JSONObject) {
        CoroutineUtils.runOnMain {
            FeedbackHelper.requestMadeListener?.let { callback ->
                val requests = mutableListOf<RequestData>()
                val keys = jsonObject.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    // optString returns "" for a missing key and the string form for non-string
                    // values.
                    val value = jsonObject.optString(key)
                    if (!TextUtils.isEmpty(value)) {
                        // Pairs for which fromString returns null are dropped.
                        RequestData.fromString(key, value)?.let {
                            requests.add(it)
                        }
                    }
                }
                // The listener is called even when the list is empty.
                callback.onRequestMade(requests)
            }
        }
    }
}
