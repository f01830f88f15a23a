package com.ixtavio.ad.overseas.base.delegate

import android.content.Context
import com.ixtavio.acs.internal.EventReportDelegateImpl

/** Brand ad events that need the trace id of the report back. */
class AdEventDelegate private constructor() {
    fun onEventWithReturn(context: Context?, eventId: String?, map: Map<String?, String?>?): String =
        EventReportDelegateImpl.onEventWithReturn(context, eventId, map)

    companion object {
        @JvmField
        val instance = AdEventDelegate()
    }
}
