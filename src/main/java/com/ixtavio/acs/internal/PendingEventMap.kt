/*
 * Holds a map-only event while init is pending; on replay it passes context and map to STManager,
 * logging a failure instead of rethrowing it.
 */
package com.ixtavio.acs.internal

import android.content.Context
import com.ixtavio.acs.st.STManager
import com.ixtavio.overseas.ad.api.utils.AdLogUtils

class PendingEventMap(val context: Context?, val map: Map<String?, String?>?) : EventReportDelegateImpl.InitCompleteListener {
    override fun onInitComplete() {
        try {
            STManager.getInstance().onEvent(context, map)
        } catch (e: Throwable) {
            AdLogUtils.i(EventReportDelegateImpl.tag, "EventReportDelegateImpl  onEvent 1  error:", e)
        }
    }
}
