/*
 * Answers whether the device's settings app offers a privacy password and whether one is set, and
 * builds or starts intents that open that app's privacy password screens. Support and availability
 * are read once per process through lazy values. checkPrivacyPasswordSet requires availability,
 * then queries a newer content provider and falls back to an older one. The jump and intent
 * helpers all pin their intent to TARGET_PKG_NAME, while isRecentlyDeletedPrivacyVerified reads a
 * single secure setting on its own.
 */
package app.compat2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.UserManagerUtils

object PrivacyPasswordCompat {

    private const val TAG = "PrivacyPasswordSettingCompat"

    private const val SUPPORT_DEPRECATED_PRIVACY_PROVIDER = "content://com.oppo.settings.privacy.PrivacyStateProvider"
    private const val SUPPORT_BASE_PRIVACY_PROVIDER = "content://oplus.provider.settings.PrivacyStateProvider"
    private const val TARGET_PKG_NAME = "com.android.settings"
    /**
     * Sent under EVENT_CODE by jumpToPasswordChoose; jumpToPrivacySettings sends 30 under the same
     * key instead.
     */
    private const val REQUEST_CODE = 31

    private const val EVENT_CODE = "extra_event_code"
    private const val CONFIRM_PASSWORD_TYPE = "confirm_password_type"
    private const val CHOOSE_PASSWORD_TYPE = "password_type_selected"

    private const val RECENT_DELETE_PRIVACY_VERIFY_PRE_ACTION = "file_manager_recently_deleted_privacy_verify"

    /**
     * PrivacyPasswordSetting: 是否支持隐私密码
     *
     * 读取设置应用的元数据判断，只初始化一次
     */
    private val privacySupported by lazy {
        // Any failure lands in the catch and yields false, such as the settings package not being
        // installed or its metaData bundle being null; a missing key also reads as false through
        // getBoolean's default.
        val privacySupport = try {
            val mInfo = MyApplication.getContext().packageManager.getApplicationInfo(TARGET_PKG_NAME, PackageManager.GET_META_DATA)
            val privacyEnable = mInfo.metaData.getBoolean("privacy_password_protection_v2")
            FileLogger.debugWithTag(TAG, "privacy_password_protection_v2 = $privacyEnable")
            privacyEnable
        } catch (it: Throwable) {
            FileLogger.errorWithTag(TAG, "isSettingPrivacySupport it = ${it.message}")
            false
        }

        privacySupport
    }

    // 支持隐私密码且为系统用户
    private val privacyAvailable by lazy {
        // Both lazy values are computed on first access and cached for the process, so a later
        // change of user or settings package is not reflected.
        val isPal = isPrivacyPasswordSupported()
        isPal && UserManagerUtils.isSystemUser2(MyApplication.getContext())
    }

    /**
     * 是否支持隐私密码功能
     */
    fun isPrivacyPasswordSupported(): Boolean {
        return privacySupported
    }

    /**
     * 判断是否支持隐私功能
     */
    fun isPrivacyAvailable(): Boolean {
        return privacyAvailable
    }

    /**
     * PrivacyPasswordSetting: 检查是否设置了隐私密码
     *
     * return true设置了，false 没设置
     */
    @JvmStatic
    fun checkPrivacyPasswordSet(context: Context?): Boolean {
        // An unavailable device returns false before any provider query, and a null context also
        // returns false.
        if (!isPrivacyAvailable()) {
            FileLogger.warnWithTag(TAG, "checkPrivacySettingPassword os not support!!!")
            return false
        }

        if (context == null) {
            return false
        }

        // 先查询新的URI，未开启时再查询旧的URI
        var isPrivacyEnable = false
        val cr = context.contentResolver
        // 新URI
        var uri = Uri.withAppendedPath(Uri.parse(SUPPORT_BASE_PRIVACY_PROVIDER), "state_result")
        // Stays false when the query throws, returns no cursor or returns no rows, so each of
        // these cases falls through to the legacy provider. Only the first column of the first row
        // is read, and a value above zero means a password is set.
        var isEnable = false

        var result = kotlin.runCatching {
            cr.query(uri , null, null, null, null).use { cursor ->
                if (cursor != null && cursor.moveToNext()) {
                    isEnable = cursor.getInt(0) > 0
                    cursor.close()
                } else {
                    isEnable = false
                }
            }
        }

        var error = result.exceptionOrNull()
        if (error != null) {
            FileLogger.errorWithTag(TAG, "Error when check pp.${error.message}")
        }

        FileLogger.debugWithTag(TAG, "Is the pric enable: $isEnable")

        // Example: the new provider reports 0 and the old one reports 1, which gives true. If the
        // new provider reports 1, the method returns here without querying the old one.
        if (isEnable) {
            return true
        }

        // 旧URI
        uri = Uri.withAppendedPath(Uri.parse(SUPPORT_DEPRECATED_PRIVACY_PROVIDER), "state_result")
        result = kotlin.runCatching {
            cr.query(uri , null, null, null, null).use { cursor ->
                if (cursor != null && cursor.moveToNext()) {
                    isPrivacyEnable = cursor.getInt(0) > 0
                    cursor.close()
                }
            }
        }

        // Errors from either query are only logged; the method then returns whatever the legacy
        // flag holds, which is false by default.
        error = result.exceptionOrNull()
        if (error != null) {
            FileLogger.errorWithTag(TAG, "Error when check pp.${error.message}")
        }
        FileLogger.debugWithTag(TAG, "Is the legacy pric enable: $isPrivacyEnable")

        return isPrivacyEnable
    }

    /**
     * PrivacyPasswordSetting: 跳转隐私密码设置页面
     *
     * @param type 密码类型
     */
    @JvmStatic
    fun jumpToPasswordChoose(activity: Activity, type: Int) {
        FileLogger.debugWithTag(TAG, "jumpPrivacySettingPasswordChoose type $type")
        val intent = Intent("oplus.intent.action.settings.PRIVACY_PWD_CHOOSE").apply {
            putExtra(CHOOSE_PASSWORD_TYPE, type)
            putExtra("calling_app_pkg", activity.packageName)
            putExtra(EVENT_CODE, REQUEST_CODE)
            // Setting the package makes the intent explicit, so only the settings app can resolve
            // this action.
            `package` = TARGET_PKG_NAME
        }

        // Start failures, such as no matching activity, are logged and swallowed, so callers get
        // no signal that the screen did not open.
        runCatching {
            activity.startActivity(intent)
        }.onFailure {
            FileLogger.errorWithTag(TAG, "jumpPrivacySettingPasswordChoose -> error cause ${it.message}")
        }
    }

    @JvmStatic
    fun jumpToPrivacySettings(activity: Activity) {
        FileLogger.debugWithTag(TAG, "jumpPrivacySettingPrivacy")
        val intent = Intent("oplus.intent.action.settings.PRIVACY_PWD_SETTINGS")
        intent.`package` = TARGET_PKG_NAME
        intent.putExtra(EVENT_CODE, 30)

        runCatching {
            activity.startActivity(intent)
        }.onFailure {
            FileLogger.errorWithTag(TAG, "jumpPrivacySettingPrivacy -> error cause ${it.message}")
        }
    }


    @JvmStatic
    fun buildPrivacyPasswordConfirmIntent(activity: Activity): Intent {
        FileLogger.debugWithTag(TAG, "privacySettingPasswordIntent")

        // Only builds the intent; the caller must launch it and handle any result.
        return Intent("oplus.intent.action.settings.PRIVACY_PWD_CONFIRM").apply {
            putExtra(CONFIRM_PASSWORD_TYPE, 3)
            putExtra("calling_app_pkg",activity.packageName )
            `package` = TARGET_PKG_NAME
        }
    }

    fun isRecentlyDeletedPrivacyVerified(context: Context): Boolean {
        // The default of 0 covers an absent setting; only a stored value of exactly 1 counts as
        // verified.
        return Settings.Secure.getInt(context.contentResolver, RECENT_DELETE_PRIVACY_VERIFY_PRE_ACTION, 0) == 1
    }

}
