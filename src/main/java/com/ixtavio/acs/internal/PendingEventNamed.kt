/*
 * Holds an event with an id and map while init is pending and sends it to STManager on replay; any
 * throwable is logged, not rethrown.
 */
package com.ixtavio.acs.internal

import android.content.Context
import com.ixtavio.acs.st.STManager
import com.ixtavio.overseas.ad.api.utils.AdLogUtils

class PendingEventNamed(val context: Context?, val eventId: String?, val map: Map<String?, String?>?) : EventReportDelegateImpl.InitCompleteListener{
    override fun onInitComplete() {
        try {
            STManager.getInstance().onEvent(context, eventId, map)
        } catch (e: Throwable) {
            AdLogUtils.i(EventReportDelegateImpl.tag, "EventReportDelegateImpl  onEvent 3  error:", e)
        }
    }
}
