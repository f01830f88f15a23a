/*
 * Forwards calls to an "AppMarketManager" component through StitchManager requests. Each method
 * runs only when the cached hasComponent() check passes, and otherwise returns 0, false or
 * nothing.
 */
package com.oplus.filemanager.action

import android.app.Activity
import android.content.Context
import com.inno.ostitch.OsStitchHelper
import com.inno.ostitch.StitchManager
import stitch.ActionRequest

object CategoryAppMarketManagerAction {
    private val hasComponentLazy =
        lazy {
            // Unlike the app manager check, no environment modes are consulted. The answer is
            // cached after the first call.
            val result = OsStitchHelper.hasComponent("AppMarketManager")
            result
        }

    fun hasComponent(): Boolean = hasComponentLazy.value

    fun getUpdateNumber(context: Context): Int {
        var result = 0
        if (hasComponent()) {
            val request =
                ActionRequest.Builder("AppMarketManager", "getUpdateNumber")
                    .param(context)
                    .build()
            // A null result from execute becomes 0. Callers then get the same value whether there
            // are no updates or no reply.
            result = StitchManager.execute<Int>(request) ?: 0
        }
        return result
    }

    fun isAppMarketManagerEnabled(context: Context): Boolean {
        var result = false
        if (hasComponent()) {
            val request =
                ActionRequest.Builder("AppMarketManager", "isAppMarketManagerEnabled")
                    .param(context)
                    .build()
            result = StitchManager.execute<Boolean>(request) ?: false
        }
        return result
    }

    fun openAppMarketManager(activity: Activity) {
        if (hasComponent()) {
            val request =
                ActionRequest.Builder("AppMarketManager", "entryAppMarketManager")
                    .param(activity)
                    .build()
            // The entry action's result is not used, so it is typed as Void.
            StitchManager.execute<Void>(request)
        }
    }
}
