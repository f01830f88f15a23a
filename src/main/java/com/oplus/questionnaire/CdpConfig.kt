/*
 * Holds process-wide settings for the questionnaire SDK: the host app's identifiers and
 * application context, optional card and banner theme and animator settings, and an initialized
 * flag. init copies the three identifiers, keeps the application context and sets initialized.
 * cdpApplicationContext is lateinit, so reading it before init throws. sdkVersion is read from
 * FeedbackSdkInfo again on each access.
 */
package com.oplus.questionnaire

import android.content.Context
import com.customer.feedback.sdk.FeedbackSdkInfo
import com.oplus.questionnaire.data.bean.BannerColorInfo
import com.oplus.questionnaire.data.bean.BannerStyleInfo
import com.oplus.questionnaire.data.bean.CardColorInfo
import com.oplus.questionnaire.data.bean.CardStyleInfo
import com.oplus.questionnaire.data.bean.CdpViewAnimatorInfo
import com.velvatra.common.utils.Logger2

object CdpConfig {
    //    宿主app的信息
    lateinit var cdpApplicationContext: Context
    var ready: Boolean = false
    var appId:String = ""
    var appSecret:String = ""
    var appCode:String = ""
    //    卡片主题配置项
    var cardColorInfo: CardColorInfo? = null
    var bannerColorInfo: BannerColorInfo? = null
    var cardStyleInfo: CardStyleInfo? = null
    var bannerStyleInfo: BannerStyleInfo? = null
    var animatorInfo: CdpViewAnimatorInfo? = null
    //    初始化相关信息
    var initialized = false
    var appContext: Context? = null
    val sdkVersion: Int
        get() = FeedbackSdkInfo.getSdkVersion()

    @JvmStatic
    fun init(context: Context,  appId:String,  appSecret:String,  appCode:String) {
        this.appId=appId
        this.appSecret=appSecret
        this.appCode=appCode
        // The application context is kept instead of the given context, so this long-lived
        // singleton does not hold an Activity.
        this.cdpApplicationContext = context.applicationContext
        initialized = true
        Logger2.d("CdpApi", "CdpApi init")
    }
}
