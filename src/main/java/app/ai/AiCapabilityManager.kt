/*
 * Caches one BaseListAdapter, created on the first getClient call and dropped by release. It also
 * reports AI support as the conjunction of two installed-version checks against fixed minimum
 * version codes.
 */
package app.ai

import android.content.Context
import app.metadata.AppMetaData

class AiCapabilityManager(
    private val context: Context,
) {

    private var client: BaseListAdapter? = null

    fun getClient(): BaseListAdapter? {
        if (this.client == null) {
            this.client = BaseListAdapter(
                context,
                true,
                110
            )
        }
        // connect() runs on every call, whether the client is new or cached.
        return this.client?.apply { connect() }
    }

    fun isRensaLiaSupported(): Boolean {
        return AppMetaData.getVersionCode(context, "com.oplus.rensalia") >= 1300006
    }

    fun isOcsSupported(): Boolean {
        // Either of the two packages meeting the minimum is enough.
        return AppMetaData.getVersionCode(context, "com.oplus.ocs") >= 2001004 || AppMetaData.getVersionCode(context,"com.coloros.ocs.opencapabilityservice") >= 2001004
    }

    fun isAiSupported(): Boolean {
        return isOcsSupported() && isRensaLiaSupported()
    }

    fun release() {
        this.client?.release()
        this.client = null
    }

    companion object {
    }
}
