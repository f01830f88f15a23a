package intent

import android.content.Intent

/**
 * Puts a file path into a result intent under the key the receiving app reads.
 */
object IntentUtils {
    @JvmStatic
    fun putExtra(intent: Intent, path: String, key: String) {
        intent.putExtra(key, path)
    }
}
