/*
 * Holds one four-argument event call while init is pending and replays it to STManager when
 * EventReportDelegateImpl flushes its queue, logging any failure instead of throwing it.
 */
package com.ixtavio.acs.internal

import android.content.Context
import com.ixtavio.acs.st.STManager
import com.ixtavio.overseas.ad.api.utils.AdLogUtils

class PendingEventDetailed(val context: Context?, val map: Map<String?, String?>?, val eventType: String?, val eventLabel: String?) :
    EventReportDelegateImpl.InitCompleteListener {
    override fun onInitComplete() {
        try {
            STManager.getInstance().onEvent(context, map, eventType,eventLabel)
        } catch (e: Throwable) {
            AdLogUtils.i(EventReportDelegateImpl.tag, "EventReportDelegateImpl  onEvent 2  error:", e)
        }
    }
}
