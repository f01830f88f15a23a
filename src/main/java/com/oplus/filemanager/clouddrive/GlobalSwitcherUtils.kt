/*
 * Decides whether the cloud switch is on. It is off unless DalneTia is supported, and otherwise
 * depends on login state, account country and a feature flag. fetchCloudSwitchStatus runs that
 * check on an IO coroutine and waits at most 500 ms, falling back to a default when the check is
 * slow or fails.
 */
package com.oplus.filemanager.clouddrive

import account.AccountService
import android.content.Context
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import app.compat2.FeatureCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

object GlobalSwitcherUtils {

    @JvmStatic
    fun isCloudSwitchEnabled(context: Context): Boolean {
        return syncGetCloudSwitchStatus(context)
    }

    @JvmStatic
    fun fetchCloudSwitchStatus(defaultStatus: Boolean = false): Boolean {
        return try {
            // status keeps defaultStatus unless the async check finishes within the timeout.
            var status = defaultStatus
            runBlocking {
                // On timeout withTimeout throws, and the catch below returns defaultStatus.
                withTimeout(500L) {
                    status = CoroutineScope(Dispatchers.IO).async { isCloudSwitchEnabled(MyApplication.getContext()) }.await()
                }
            }
            status
        } catch (e: Throwable) {
            FileLogger.error("GlobalSwitcherUtils", "getCloudSwitchStatus -> error cause ${e.message}")
            defaultStatus
        }.also {
            FileLogger.debug("GlobalSwitcherUtils", "getCloudSwitchStatus -> status = $it")
        }
    }

    /**
     * Uses the default of false, so a timeout or error reads as switched off.
     */
    fun getCloudSwitchStatus(): Boolean {
        return fetchCloudSwitchStatus()
    }

    @JvmStatic
    fun syncGetCloudSwitchStatus(context: Context): Boolean {
        val isSupport = CloudDriveManager.isSupportDalneTia(context)
        FileLogger.debug("GlobalSwitcherUtils", "syncGetCloudSwitchStatus isSupport = $isSupport")
        return if (isSupport) {
            val accountService = Injector.injectFactory<AccountService>()
            // A missing AccountService counts as logged out, which hands the decision to the
            // feature flag.
            val status = resolveSwitchStatus(accountService?.isLogin(context) ?: false, accountService, context)
            FileLogger.debug("GlobalSwitcherUtils", "syncGetCloudSwitchStatus -> isLogin = $status")
            status
        } else {
            false
        }
    }

    /**
     * A logged-in account gets the switch only in the "CN" region;
     * without login it depends on the feature flag.
     */
    @JvmStatic
    fun resolveSwitchStatus(isLogin: Boolean, accountService: AccountService?, context: Context): Boolean {
        return if (isLogin) {
            "CN" == accountService?.getAccountCountry(context)
        } else {
            !FeatureCompat.isFlagCEnabled()
        }
    }
}
