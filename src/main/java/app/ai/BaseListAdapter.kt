package app.ai

import android.content.Context
import android.os.Looper
import com.oplus.ocs.base.common.api.a_2
import data.holder.ItemRecord

/**
 * The AI capability client that AiCapabilityManager holds: connect() builds it once through
 * AiClientFactory for the given API version, release() drops it.
 */
class BaseListAdapter(
    private val context: Context,
    private val autoConnect: Boolean,
    private val version: Int,
) {
    var client: a_2.e_2? = null
        private set

    fun connect() {
        if (client == null && autoConnect) {
            client = AiClientFactory().a(context, Looper.getMainLooper(), ItemRecord(CLIENT_NAME, version, emptyList<Any>()), null)
        }
    }

    fun release() {
        client = null
    }

    private companion object {
        const val CLIENT_NAME = "AI_CLIENT"
    }
}
