/*
 * Checks and dismisses the lock screen through KeyguardManager. The one-argument unlockScreen
 * supplies a callback that only logs each outcome, then delegates to the two-argument form. That
 * form needs an Activity: the passed context if it is one, else the top activity from
 * ActivityStackHelper. Failures are logged, never thrown.
 */
package com.ixtavio.overseas.ad.api.utils

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import com.ixtavio.ad.overseas.base.utils.AdLogger
import com.ixtavio.ad.overseas.base.utils.ThrowableUtils
import com.ixtavio.overseas.ad.api.helper.ActivityStackHelper

object ScreenLockUtil {

    private const val TAG = "ScreenLockUtil"

    @JvmStatic
    fun unlockScreen(context: Context?) {
        // All three outcomes, success included, are logged at error level.
        unlockScreen(context, object : KeyguardManager.KeyguardDismissCallback() {
            override fun onDismissError() {
                super.onDismissError()
                AdLogger.e(TAG, "unlockScreen ===>  onDismissError !!")
            }

            override fun onDismissSucceeded() {
                super.onDismissSucceeded()
                AdLogger.e(TAG, "unlockScreen ===>  onDismissSucceeded !!")
            }

            override fun onDismissCancelled() {
                super.onDismissCancelled()
                AdLogger.e(TAG, "unlockScreen ===>  onDismissCancelled !!")
            }
        })
    }

    /**
     * context must be activity
     */
    @JvmStatic
    fun unlockScreen(context: Context?, callback: KeyguardManager.KeyguardDismissCallback) {
        try {
            // With no Activity from either source, the call does nothing.
            var topActivity: Activity? = context as? Activity
            if (context !is Activity) {
                topActivity = ActivityStackHelper.getTopActivity()
            }
            topActivity?.let {
                (it.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager?)?.requestDismissKeyguard(it, callback)
            }
        } catch (e: Exception) {
            AdLogger.e(TAG, ThrowableUtils.stackTraceOf(e))
        }
    }

    @JvmStatic
    fun isScreenLock(context: Context?): Boolean {
        context ?: return false
        // A null context, a missing service or an exception all report false.
        return try {
            val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager?
            keyguardManager?.isKeyguardLocked ?: false

        } catch (e: Exception) {
            AdLogger.e(TAG, ThrowableUtils.stackTraceOf(e))
            false
        }
    }
}
