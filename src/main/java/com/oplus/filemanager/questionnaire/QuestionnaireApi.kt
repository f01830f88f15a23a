/*
 * Wraps a questionnaire SDK view for callers reached through SdkAccess entry points: getCdpView
 * inflates the view, updateSpace asks a CdpView to refresh from cached data, releaseSpace frees
 * it, and initSDK starts the SDK. Both initSDK and updateSpace first check
 * shouldShowQuestionnaire, which reads stored preference flags. Calls to updateSpace share the
 * lastUpdateTime throttle kept in this singleton.
 */
package com.oplus.filemanager.questionnaire

import access.SdkAccess
import android.app.Application
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.velvatra.common.AppContext as AppContextHolder
import com.velvatra.common.utils.FeatureUtils
import com.velvatra.common.utils.Logger
import com.velvatra.common.utils.PreferencesUtils
import com.oplus.questionnaire.CdpSdk
import com.oplus.questionnaire.CdpView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object QuestionnaireApi {

    /**
     * Milliseconds of the last accepted update; starting at 0 lets the first call pass the
     * interval check.
     */
    private var lastUpdateTime: Long = 0

    /**
     * 用于根据外层传递过来的space，获取对应的cdpView
     * @return CdpView的实例对象
     */
    @JvmStatic
    @SdkAccess("getCdpView")
    fun getCdpView(context: Context?, parent: ViewGroup?): View {
        Logger.d("QuestionnaireApi", "getCdpView  :$parent  ")
        // With attachToRoot false, parent only supplies layout params and the view is returned
        // unattached.
        return LayoutInflater.from(context)
            .inflate(R.layout.view_cdp_view, parent, false)
    }

    @JvmStatic
    @SdkAccess("updateSpace")
    fun updateSpace(coroutineScope: CoroutineScope, cdpView: View?) {
        Logger.d("QuestionnaireApi", "updateSpace :$cdpView")
        if (cdpView is CdpView) {
            // 100ms内的重复调用被忽略
            if (System.currentTimeMillis() - lastUpdateTime > 100 && shouldShowQuestionnaire()) {
                // The stamp is set before the delayed work, so calls at t=1000 and t=1050 yield
                // one refresh, at about t=1500.
                lastUpdateTime = System.currentTimeMillis()
                Logger.d("QuestionnaireApi", "updateSpace $lastUpdateTime")
                coroutineScope.launch(Dispatchers.Default) {//Dispatchers处理线程回调
                    delay(500)//delay协程延迟
                    // The view is touched only on the main thread; cancelling coroutineScope
                    // during the delay skips the refresh.
                    withContext(Dispatchers.Main) {
                        cdpView.updateSpaceByCacheData()
                    }
                }
            }
        }
    }

    /**
     * 释放CdpView占用的空间
     */
    @JvmStatic
    @SdkAccess("releaseSpace")
    fun releaseSpace(space: View?) {
        Logger.d("QuestionnaireApi","releaseSpace  :$space  ")
        // Null or non-CdpView arguments are ignored.
        if (space is CdpView) {
            space.releaseSpace()
        }
    }

    /**
     *SDK初始化
     */
    @JvmStatic
    @SdkAccess("initSDK")
    fun initSDK(application: Application) {
        Logger.d("QuestionnaireApi","initSDK  :$application  ")
        if (shouldShowQuestionnaire()) {
            CdpSdk.init(application, "YOUR_APP_KEY", "YOUR_APP_SECRET", "YOUR_APP_ID")
        }
    }

    internal fun shouldShowQuestionnaire(): Boolean {
        // Without private safe support, either storage tip flag decides; otherwise only the
        // private safe flag does.
        if (!FeatureUtils.isPrivateSafeSupported(AppContextHolder.getAppContext())) {
            return hasStorageTips()
        }
        return hasPrivateSafeTips()
    }
    internal fun hasStorageTips(): Boolean {
        return PreferencesUtils.getBoolean(key = "phone_storage_tip") ||
                PreferencesUtils.getBoolean(key = "app_market_manager_tips")
    }

    internal fun hasPrivateSafeTips(): Boolean {
        return PreferencesUtils.getBoolean(key = "show_private_safe_tips")
    }

}
