package com.heytap.nearx.track.internal.utils

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import com.heytap.nearx.track.internal.common.content.AppContext
import com.velvatra.common.utils.KtAppUtils
import com.velvatra.common.utils.RomUtils

/** What the SDK tells of the phone: its brand, its carrier and the app's version. */
object PhoneMsgUtil {

    val appVersionCode: Long by lazy {
        val context = AppContext.instance.context()
        try {
            context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode
        } catch (e: Exception) {
            0L
        }
    }

    fun isBrandO(): Boolean = RomUtils.isOppoRom()

    fun isBrandOp(): Boolean = KtAppUtils.isOnePlus()

    fun isBrandRm(): Boolean = "realme".equals(Build.BRAND, ignoreCase = true)

    /** The SIM's carrier (MCC and MNC), which the cloud black lists name; empty when unknown. */
    fun getOperation(): String =
        (AppContext.instance.context().getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)
            ?.simOperator ?: ""
}
