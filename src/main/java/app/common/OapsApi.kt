/*
 * Connects the file manager's app-store entry points to the FeatureGate interface by passing each
 * call to OapsUtils. Two of the methods only return flags from OapsUtils, and one returns the
 * result of showAppStoreDisabledTip. setEnabled and showDialog build an entry URL labelled with
 * the recommended-apps string and launch it. Each launch passes a private ResultCallback that logs
 * the response code and reports a success or failure statistic. On failure the callback also shows
 * a retry toast, unless the code is -99.
 */
package app.common

import android.app.Activity
import android.content.Context
import app.feature.gate.FeatureGate
import com.velvatra.common.MyApplication
import com.velvatra.common.R
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.StatisticsUtils
import com.velvatra.common.utils.ToastUtils
import com.oplus.filemanager.oaps.OapsUtils
import api.ExportedApi
import callback.ResultCallback

object OapsApi : FeatureGate {

    private const val TAG = "OapsApi"

    @ExportedApi("checkAppStoreEnabledWithDialog")
    override fun isSupported(context: Context): Boolean = OapsUtils.showAppStoreDisabledTip(context)

    @ExportedApi("isShowApkEntrance")
    override fun isEnabled(): Boolean = OapsUtils.isApkEntryEnabled()

    @ExportedApi("openAppStoreDetail")
    override fun setEnabled(context: Context, enabled: Boolean) {
        // The id string here differs from the one in showDialog, and that is the only difference
        // between the APK entry URL and the home entry URL.
        val url = OapsUtils.buildEntryUrl("59571", context.getString(R.string.recommended_apps))
        // The enabled flag becomes the callback's uninstall flag, and it only decides which
        // statistic keys are reported.
        OapsUtils.launchOapsEntry(context, url, ApkActionCallback(context, enabled))
    }

    /**
     * Kept per launch, so each response is reported with the flag and context that were given when
     * the launch started.
     */
    private class ApkActionCallback(val context: Context, val uninstall: Boolean):ResultCallback() {

        override fun onResponse(response: ResultCallback.Result) {
            val result = response.code
            FileLogger.infoWithTag(
                TAG, "Oaps Callback onResponse:$result"
            )
            // Only code 1 counts as success. Every other code, including -99, goes to the failure
            // branch and is counted as a failure.
            if (result == 1) {
                FileLogger.infoWithTag(
                    TAG, "Oaps Callback success"
                )
                if (uninstall) {
                    StatisticsUtils.reportSimpleEvent(
                        context, "move_to_appstore_from_apk_uninstall_success_count"
                    )
                } else {
                    StatisticsUtils.reportSimpleEvent(
                        context, "move_to_appstore_from_apk_install_success_count"
                    )
                }
            } else {
                FileLogger.warnWithTag(TAG, "Oaps Callback failed")
                // -99 only stops the toast. The failure is still logged and counted below.
                if (result != -99) {
                    ToastUtils.showShortToast(R.string.temporarily_unable_to_jump_please_try_again_later)
                }
                if (uninstall) {
                    StatisticsUtils.reportSimpleEvent(context, "move_to_appstore_from_apk_uninstall_fail_count")
                } else {
                    StatisticsUtils.reportSimpleEvent(context, "move_to_appstore_from_apk_install_fail_count")
                }
            }
        }
    }

    @ExportedApi("isShowHomeEntrance")
    override fun isConnected(): Boolean = OapsUtils.isHomeEntryEnabled()

    @ExportedApi("startOaps")
    override fun showDialog(activity: Activity) {
        // The label is read through the application context, while the launch and the callback use
        // the given activity.
        val context = MyApplication.context
        val url = OapsUtils.buildEntryUrl("59570", context.resources.getString(R.string.recommended_apps))
        OapsUtils.launchOapsEntry(activity, url, HomeStoreCallback(activity))
    }

    private class HomeStoreCallback(val activity: Activity): ResultCallback() {
        override fun onResponse(response: ResultCallback.Result) {
            val context = MyApplication.context
            val result = response.code
            FileLogger.infoWithTag(TAG, "Oaps Callback onResponse:$result")
            if (result == 1) {
                StatisticsUtils.reportSimpleEvent(context, "move_to_appstore_from_home_success_count")
                // Page exposure is reported only on success, and it needs the activity that the
                // callback kept.
                StatisticsUtils.reportPageExposure(
                activity, "", "app_store", "main")
            } else {
                if (result != -99) {
                    ToastUtils.showShortToast(R.string.temporarily_unable_to_jump_please_try_again_later)
                }
                StatisticsUtils.reportSimpleEvent(context, "move_to_appstore_from_home_fail_count")
            }
        }
    }
}
