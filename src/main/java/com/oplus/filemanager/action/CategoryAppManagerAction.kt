/*
 * Forwards calls to an "appManager" component through StitchManager. Each method builds an
 * ActionRequest named after the operation, passes its one argument as the request param, and runs
 * it. Every method first checks hasComponent(), which is worked out once and then cached. When the
 * component is absent or turned off, the getters return null, 0 or false, and openAppManager does
 * nothing. A null answer from execute on the numeric and boolean calls also becomes one of those
 * defaults.
 */
package com.oplus.filemanager.action

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.garberex.appcompat.reddot.COUIHintRedDot
import app.compat2.FeatureCompat as EnvUtils
import com.velvatra.common.utils.FileSizeUtils
import com.velvatra.superappsource.helper.AppManagerItem
import com.inno.ostitch.OsStitchHelper
import com.inno.ostitch.StitchManager
import stitch.ActionRequest

object CategoryAppManagerAction {
    // The app manager component is only looked up when the environment allows it.
    private val hasComponentLazy =
        lazy {
            // Any one of the three environment flags gives false. Because the lazy keeps its first
            // value, a later switch into or out of these modes does not change what hasComponent()
            // reports.
            val result = if (EnvUtils.isRestrictedMode() || !EnvUtils.isFeatureSupported() || EnvUtils.isSimpleMode()) false else OsStitchHelper.hasComponent("appManager")
            result
        }

    fun hasComponent(): Boolean = hasComponentLazy.value

    fun openAppManager(activity: Activity) {
        if (hasComponent()) {
            val request =
                ActionRequest.Builder("appManager", "entryAppManager")
                    .param(activity)
                    .build()
            // The return value is ignored, so the type argument is Void.
            StitchManager.execute<Void>(request)
        }
    }

    fun getAppManagerItem(context: Context): AppManagerItem? {
        var result: AppManagerItem? = null
        if (hasComponent()) {
            val request =
                ActionRequest.Builder("appManager", "getAppManagerItem")
                    .param(context)
                    .build()
            result = StitchManager.execute<AppManagerItem>(request)
        }
        return result
    }

    fun getAppManagerView(parent: ViewGroup): View? {
        // The result is held as a ViewGroup but returned widened to View. It stays null when the
        // component is missing or execute returns nothing.
        var result: ViewGroup? = null
        if (hasComponent()) {
            val request =
                ActionRequest.Builder("appManager", "getAppManagerView")
                    .param(parent)
                    .build()
            result = StitchManager.execute<ViewGroup>(request)
        }
        return result
    }

    fun getAppUpdateTextView(holdView: View): COUIHintRedDot? {
        var result: COUIHintRedDot? = null
        if (hasComponent()) {
            val request =
                ActionRequest.Builder("appManager", "getAppUpdateTextView")
                    .param(holdView)
                    .build()
            result = StitchManager.execute<COUIHintRedDot>(request)
        }
        return result
    }

    fun getInstallAppNumber(): Long {
        var result = 0L
        if (hasComponent()) {
            val request =
                ActionRequest.Builder("appManager", "getInstallAppNumber")
                    .build()
            // A null answer falls back to 0L, so callers see the same value for "no apps" and "no
            // reply from the component".
            result = StitchManager.execute<Long>(request) ?: 0L
        }
        return result
    }

    fun getUpdateAppNumber(): Int {
        var result = 0
        if (hasComponent()) {
            val request =
                ActionRequest.Builder("appManager", "getUpdateAppNumber")
                    .build()
            // As with the install count, a missing answer is reported as 0 updates.
            result = StitchManager.execute<Int>(request) ?: 0
        }
        return result
    }

    fun isAppManagerEnable(): Boolean {
        var result = false
        if (hasComponent()) {
            val request =
                ActionRequest.Builder("appManager", "isAppManagerEnable")
                    .build()
            // A null answer counts as disabled.
            result = StitchManager.execute<Boolean>(request) ?: false
        }
        return result
    }
}
