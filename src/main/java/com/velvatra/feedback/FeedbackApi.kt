/*
 * Opens the feedback screen for an activity. It sets the shared FeedbackHelper flags
 * synchronously, then reads a device id on a background coroutine and switches to the main thread
 * to apply it and open feedback.
 */
package com.velvatra.feedback

import android.app.Activity
import android.content.pm.ActivityInfo
import api.ExportedApi
import com.customer.feedback.sdk.FeedbackHelper
import com.velvatra.common.AppContext
import app.compat2.FeatureCompat
import com.velvatra.common.utils.DeviceIdHelper
import com.velvatra.common.utils.Logger
import com.velvatra.common.utils.SettingsUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object FeedbackApi {

    @JvmStatic
    @ExportedApi("launchFeedBack")
    fun launchFeedBack(activity: Activity) {
        // This helper may be null; the coroutine captures it, and feedback then does not open.
        val feedbackHelper = FeedbackHelper.getInstance(activity)
        try {
            FeedbackHelper.setNetworkUserAgree(true)
            // Only overseas builds set the user-driven orientation, and they set it on the helper
            // for the application context.
            if (FeatureCompat.isOverseasVersion()) {
                FeedbackHelper.getInstance(activity.applicationContext)
                    ?.setCommonOrientationType(ActivityInfo.SCREEN_ORIENTATION_USER)
            }
            FeedbackHelper.setDataSavedCountry(0)
            // Read the device id in the background, then open feedback on the main thread
            GlobalScope.launch {
                val context = AppContext.get()
                DeviceIdHelper.initDeviceIdSdk(context)
                val duid = DeviceIdHelper.getDeviceId(AppContext.get())
                // The device id SDK is started, read and released within the coroutine.
                DeviceIdHelper.clearDeviceIdSdk(AppContext.get())
                withContext(Dispatchers.Main) {
                    // A null id leaves any earlier id in place, and feedback still opens.
                    if (null != duid) {
                        FeedbackHelper.setId(duid)
                    }
                    feedbackHelper?.openFeedback(activity)
                }
            }
        } catch (e: Exception) {
            // This catches only synchronous setup errors; anything thrown inside the launched
            // coroutine does not reach it.
            Logger.d("FeedBackApi", "launchFeedBack: ${e.message}")
        }
        // This runs without waiting for the coroutine, so it is recorded before the screen opens.
        SettingsUtils.recordEvent(activity, "in_help_and_feedback")
    }
}
