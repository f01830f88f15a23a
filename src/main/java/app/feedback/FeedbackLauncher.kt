/*
 * Opens a feedback screen through the feedback SDK helper after configuring it, and records each
 * kind of data the SDK reports sending through the privacy collection utilities. openFeedback sets
 * the SDK flags and a request listener on the calling thread. A coroutine on the default
 * dispatcher then reads a device ID, switches to the main thread, passes on the ID when one is
 * present and opens the page. The tracking event is reported right after setup, so it can run
 * before the page has opened.
 */
package app.feedback

import android.app.Activity
import com.customer.feedback.sdk.FeedbackHelper
import com.customer.feedback.sdk.model.RequestData
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.DeviceIdHelper
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.ModelUtils
import com.velvatra.common.utils.TrackingUtils
import com.oplus.filemanager.interfaze.privacy.CollectPrivacyUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import feedback.FeedbackEntryPoint

object FeedbackLauncher : FeedbackEntryPoint {
    override fun openFeedback(activity: Activity) {
        // The helper may be null; the only use of it below goes through a safe call, so a null
        // helper opens nothing and throws nothing.
        val feedbackHelper = FeedbackHelper.getInstance(activity)
        try {
            // 同意网络传输协议
            FeedbackHelper.setNetworkUserAgree(true)
            // 设置请求回调
            FeedbackHelper.setRequestMadeListener(RequestMadeHandler())
            // 设置屏幕方向类型
            if (ModelUtils.isTablet()) {
                // Applied only on tablets, and through the application context's instance rather
                // than the activity's.
                FeedbackHelper.getInstance(activity.applicationContext)
                    ?.setCommonOrientationType(2)
            }
            // 设置该区域信息是否已保存。
            FeedbackHelper.setDataSavedCountry(0)
            // 在后台读取设备标识，然后在主线程打开反馈页面
            MainScope().launch(Dispatchers.Default) {
                DeviceIdHelper.initDeviceIdSdk(MyApplication.context)
                val id = DeviceIdHelper.getDeviceId(MyApplication.context)
                DeviceIdHelper.clearDeviceIdSdk(MyApplication.context)
                withContext(Dispatchers.Main) {
                    // When no ID comes back, the page still opens, just without a set ID.
                    if (id != null) {
                        // 设置用户的账户 ID
                        FeedbackHelper.setId(id)
                    }
                    feedbackHelper?.openFeedback(activity)
                }
            }
        } catch (e: Throwable) {
            Logger2.errorWithTag("FeedBackApi", "launchFeedBack: ${e.message}")
        }
        // Runs whether setup succeeded or threw.
        TrackingUtils.reportSimpleEvent(
            activity,
            "in_help_and_feedback"
        )
    }


    /**
     * Receives the list of data the SDK sent and routes each entry by its subtype to the matching
     * privacy record.
     */
    private class RequestMadeHandler() : FeedbackHelper.RequestMadeCallback {
        override fun onRequestMade(list: List<RequestData?>) {
            for (data in list) {
                // A null entry matches no subtype and falls to the else branch, where it is only
                // logged, as is any subtype not listed. Contact content counts as an email when
                // its string form contains "@", and as a phone number otherwise.
                when (data) {
                    is RequestData.Brand -> {
                        // 品牌
                        CollectPrivacyUtils.collectDeviceBrand(data.content)
                    }

                    is RequestData.Model -> {
                        // 型号
                        CollectPrivacyUtils.collectDeviceModel(data.content)
                    }

                    is RequestData.Os -> {
                        // 系统版本
                        CollectPrivacyUtils.collectOsVersion(data.content)
                    }

                    is RequestData.Contact -> {
                        // 联系方式
                        if (data.content.toString().contains("@")) {
                            // 电子邮件
                            CollectPrivacyUtils.collectEmailAddress(data.content)
                        } else {
                            // 电话
                            CollectPrivacyUtils.collectPhoneNumber(data.content)
                        }
                    }

                    is RequestData.Log -> {
                        // 日志
                        CollectPrivacyUtils.collectErrorLogReport(data.content)
                    }

                    is RequestData.Statistics -> {
                        // 反馈数据统计
                        CollectPrivacyUtils.collectBuriedPointInfo(data.content)
                    }

                    is RequestData.Feedback -> {
                        // 反馈内容
                        CollectPrivacyUtils.collectFeedbackAttachment(data.content)
                    }

                    is RequestData.OpenId -> {
                        // 账号ID
                        CollectPrivacyUtils.collectOpenId(data.content)
                        CollectPrivacyUtils.collectImei(data.content)
                    }

                    else -> {
                        // 其他数据
                        Logger2.errorWithTag("FeedBackApi", "onRequestMade: $data")
                    }
                }
            }

        }
    }
}
