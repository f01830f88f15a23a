package com.ixtavio.ad.overseas.base.delegate

import android.content.Context

/**
 * Report events of the overseas SDK. Events are sent only once init has set a delegate.
 */
object OverseasEventDelegate {
    @Volatile
    @JvmStatic
    var delegate: EventReportDelegate? = null

    @JvmStatic
    fun isEnabled(): Boolean = delegate != null

    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun onEvent(context: Context?, map: Map<String, String?>?) {
        delegate?.onEvent(context, map as Map<String?, String?>?)
    }

    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun onEvent(context: Context?, map: Map<String, String?>?, eventType: String?, eventLabel: String?) {
        delegate?.onEvent(context, map as Map<String?, String?>?, eventType, eventLabel)
    }
}
