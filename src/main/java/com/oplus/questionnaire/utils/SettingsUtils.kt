/*
 * Answers two yes/no questions from system settings and package metadata. isOpenIdToggleOff reads
 * the secure setting openid_toggle and counts a missing value as 1 (on). isLimitNpsSwitchEnabled
 * first checks a package's metadata flag exist_limit_service_toggle, and only when it is true does
 * it read the system setting limit_service_toggle; otherwise it returns true.
 */
package com.oplus.questionnaire.utils

import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import com.velvatra.common.utils.Logger

/**
 * desc   : 系统设置工具类
 */

object SettingsUtils {
    /**
     * 是否关闭 openId
     */
    fun isOpenIdToggleOff(context: Context): Boolean {
        // With a null resolver the comparison is null == 0, so the method reports false (not off).
        val contentResolver: ContentResolver? = context.contentResolver
        // openid_toggle 为 1 时表示开启，为 0 时表示关闭
        return contentResolver?.getInt("openid_toggle", 1) == 0
    }

    /**
     * 限制 NPS 开关是否开启，不存在该开关时返回 true
     */
    fun isLimitNpsSwitchEnabled(context: Context): Boolean {
        // runCatching catches any Throwable, so a missing package or failed lookup ends in the
        // error branch and the method returns true.
        val result = runCatching {
            context.getLimitNPSSwitchExists()
        }
        if (result.isSuccess) {
            val iIfHasLimitNPSSwitch = result.getOrNull()
            Logger.d("SettingsUtils","queryIfLimitNPSSwitchExists success:$iIfHasLimitNPSSwitch")
            // Null when the package manager or metadata bundle is null; false when the metadata
            // key is absent, since getBoolean defaults to false.
            if (iIfHasLimitNPSSwitch == null || !iIfHasLimitNPSSwitch) {
                return true
            }
        } else {
            result.exceptionOrNull()?.let {
                Logger.w("SettingsUtils","queryIfLimitNPSSwitchExists error:${it.message}")
            }
            return true
        }
        return context.limitNPSAllAppSwitchOpen()
    }

    /**
     * 根据 key 获取值
     */
    private fun ContentResolver.getInt(key: String, defaultValue: Int = 0): Int {
        return Settings.Secure.getInt(this, key, defaultValue)
    }

    private fun ContentResolver.getSystemInt(key: String, defaultValue: Int = 0): Int {
        return Settings.System.getInt(this, key, defaultValue)
    }

    private fun Context.getLimitNPSSwitchExists(): Boolean? =
        packageManager?.getApplicationInfo(
            "com.coloros.operationManual",
            PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong())
        )?.metaData?.getBoolean("exist_limit_service_toggle")

    /**
     * The setting counts as open only when it equals 1; a missing value reads as 0 and gives
     * false.
     */
    private fun Context.limitNPSAllAppSwitchOpen(): Boolean =
        contentResolver?.getSystemInt("limit_service_toggle", 0) == 1
}
