/*
 * Answers the FeatureCompat.FeatureSet flags for this platform. Most flags call hasFeature, which
 * passes the key to a_2.d with the content resolver or to HapticCompat, logs the result, and turns
 * any Throwable into false. Some flags are fixed constants, and isHighLevelLightOS, isOtgSupported
 * and phoneManagerClearMainActivity run their own queries. Each property is a getter with no
 * cache, so each read queries again. phoneManagerClearMainActivity chains
 * queryPhoneManagerActivity over three package and action pairs and takes the first hit.
 */
package app.media

import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import app.compat2.FeatureCompat
import app.compat2.HapticCompat
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.ModelUtils
import com.oplus.coreapp.appfeature.a_2

/**
 * OPlus平台功能特性兼容实现
 */

object OPlusFeatureCompat : FeatureCompat.FeatureSet {

    /**
     * 检查指定包名下是否存在处理指定 action 的 Activity
     *
     * @return 存在时返回 (包名, action)，否则或查询失败时返回 null
     */
    @JvmStatic
    fun queryPhoneManagerActivity(packageName: String, action: String): Pair<String, String>? {
        // Any exception from the package manager query is logged and returns null, the same as
        // finding no activity, so a caller cannot tell the two apart.
        return try {
            val pm = MyApplication.appContext.packageManager
            val intent = Intent(action)
            intent.setPackage(packageName)
            // Flag 0 adds no extra match filters; the intent is limited to packageName, so an
            // activity with the same action in another package does not count.
            val activities: List<ResolveInfo> = pm.queryIntentActivities(intent, 0)
            if (activities.isNotEmpty()) Pair(packageName, action) else null
        } catch (e: Exception) {
            FileLogger.errorWithTag("OPlusFeatureCompatR", "checkPhoneManagerExist failed: $action, ${e.message}")
            null
        }
    }

    /**
     * 检查是否具有指定的功能
     *
     * @param key 功能键
     * @param appFeature true=通过 appfeature 的 ContentResolver 查询，false=通过 HapticCompat 查询
     * @return 如果设备具有该功能返回 true，否则（包括查询失败）返回 false
     */
    fun hasFeature(key: String, appFeature: Boolean = true): Boolean {
        // Catches Throwable rather than Exception, so errors as well as exceptions end as false.
        val result: Boolean = try {
            val context = MyApplication.context
            if (appFeature) {
                // appFeature defaults to true, so every flag that leaves out the argument takes
                // this branch.
                a_2.d(context.contentResolver, key)
            } else {
                HapticCompat.isFeatureSupported(key)
            }
        } catch (e: Throwable) {
            FileLogger.warnWithTag("OPlusFeatureCompatR", "hasFeature failed: $key, $appFeature, ${e.message}")
            false
        }
        FileLogger.debugWithTag("OPlusFeatureCompatR", "hasFeature: appFeature=$appFeature, key=$key, result=$result")
        return result
    }

    override val isTaskbarEnabled: Boolean
        get() = hasFeature("com.android.launcher.TASKBAR_ENABLE")

    override val isLightOS: Boolean
        get() = hasFeature("com.oplus.filemanager.light_os")

    /**
     * Computed again on each read; the comparison is exact and case-sensitive, so "Domestic" or a
     * null session ID both count as overseas.
     */
    override val isOverseas: Boolean
        // 非 "domestic" 即视为海外
        get() = MyApplication.getSessionId() != "domestic"

    override val isFlipDevice: Boolean
        get() = hasFeature("com.android.settings.flip_device")

    override val isLuxunVibratorSupported: Boolean
        get() = hasFeature("oplus.software.vibrator_luxunvibrator", appFeature = false)

    override val isUnknownFileNotSupported: Boolean
        get() = hasFeature("com.oplus.filemanager.unknownfile_not_support")

    override val isExtendedFeatureSupported: Boolean
        // 此平台上始终不支持
        get() = false

    /**
     * The checks run left to right and stop at the first false; a failed feature query counts as
     * "not declared", which leaves the two user checks to decide.
     */
    override val isEncryptionSupported: Boolean
        // 需要未声明不支持加密、当前为用户0且不处于容器用户中
        get() = !hasFeature("com.oplus.filemanager.encryption_not_support")
                && FileManagerUtils.getUserId() == 0
                && !FileManagerUtils.isContainerUser(MyApplication.appContext)

    override val isDrmSupported: Boolean
        get() = hasFeature("com.oplus.filemanager.drm_support")

    override val isSdcardNotSupported: Boolean
        get() = hasFeature("com.oplus.filemanager.sdcard_not_support")

    override val isAuxiliaryFeatureSupported: Boolean
        // 此平台上始终不支持
        get() = false

    override val isLmVibratorSupported: Boolean
        get() = hasFeature("oplus.software.vibrator_lmvibrator", appFeature = false)

    override val isPcConnectSupported: Boolean
        /**
         * 平板查询 padconnect 特性，其他设备查询 pcconnect 特性
         */
        get() {
            // ModelUtils.isTablet() is called on each read, so the chosen key follows its current
            // answer.
            val key = if (ModelUtils.isTablet()) {
                "oplus.software.padconnect.support"
            } else {
                "oplus.software.pcconnect.support"
            }
            return hasFeature(key, appFeature = false)
        }

    override val isSecondaryFeatureSupported: Boolean
        // 此平台上始终不支持
        get() = false

    override val isHighLevelLightOS: Boolean
        /**
         * 查询 high_level_light_os 特性，查询失败时视为 false
         */
        get() {
            // runCatching also catches Throwable, so any failure here ends as false, as in
            // hasFeature.
            val result = runCatching {
                a_2.b(
                    MyApplication.appContext.contentResolver,
                    "andes.oplus.documentsreader.high_level_light_os",
                    false
                )
            }
            result.onFailure {
                FileLogger.warnWithTag("OPlusFeatureCompatR", "hasFeature failed: FEATURE_HIGH_LEVEL_LIGHT_OS, ${it.message}")
            }
            val highLevelLightOS: Boolean = result.getOrDefault(false)
            FileLogger.debugWithTag("OPlusFeatureCompatR", "isHighLevelLightOS: $highLevelLightOS")
            return highLevelLightOS
        }

    override val isOtgSupported: Boolean
        /**
         * 是否支持 USB Host，查询失败时视为支持
         */
        get() {
            val supportOTG = try {
                MyApplication.appContext.packageManager.hasSystemFeature(PackageManager.FEATURE_USB_HOST)
            } catch (e: Exception) {
                FileLogger.warnWithTag("OPlusFeatureCompatR", "isSupportOTG failed: ${e.message}")
                // This default is the opposite of hasFeature's, where a failed query gives false.
                true
            }
            FileLogger.debugWithTag("OPlusFeatureCompatR", "isSupportOTG: $supportOTG")
            return supportOTG
        }

    /**
     * 依次尝试手机管家的清理页面入口，返回第一个存在的 (包名, action)，都不存在时为 null
     */
    override val phoneManagerClearMainActivity: Pair<String, String>?
        get() = queryPhoneManagerActivity("com.coloros.phonemanager", "oplus.intent.action.CLEAR_MAIN_ACTIVITY")
            ?: queryPhoneManagerActivity("com.coloros.phonemanager", "com.oppo.cleandroid.ui.ClearMainActivity")
            ?: queryPhoneManagerActivity("com.oplus.phonemanager", "oplus.intent.action.CLEAR_MAIN_ACTIVITY")

    override val isClientHideStorage: Boolean
        get() = hasFeature("oplus.all.client_hide_storage", appFeature = false)

    /**
     * Inverted, so a failed query, which makes hasFeature return false, reports multi-app as
     * supported.
     */
    override val isMultiAppSupported: Boolean
        get() = !hasFeature("oplus.software.multi_app_disabled", appFeature = false)

    override val isBaseFeatureSupported: Boolean
        // 此平台上始终支持
        get() = true

}
