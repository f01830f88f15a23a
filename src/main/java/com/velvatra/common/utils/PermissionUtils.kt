/*
 * Checks and requests runtime and special permissions and opens the matching system settings
 * pages, branching on Android version and ROM type. Checks return a Boolean and log failures
 * instead of throwing. Requests start a settings activity or a runtime permission dialog, and the
 * grant arrives later through the activity. The notification flow is the exception: it re-checks
 * the permission when its settings page returns and passes the answer to a callback. Several
 * methods use MyApplication.context rather than a passed Context, so that context must be set
 * before they run.
 */
package com.velvatra.common.utils

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Process
import android.provider.Settings
import androidx.activity.result.ActivityResult
import androidx.core.app.NotificationManagerCompat
import app.compat2.FeatureCompat
import com.velvatra.common.MyApplication
import com.velvatra.common.R
import com.velvatra.common.base.BaseVMActivity
import com.oplus.filemanager.interfaze.privacy.CollectPrivacyUtils
import java.util.function.Consumer
import oneplus.policy.OnePlusPermissionUtils

/**
 * 权限相关工具类，提供检查和请求各类权限的方法
 * 包括通知权限、存储权限、已安装应用列表权限等
 */
object PermissionUtils {
    private const val PERMISSION_GET_INSTALLED_APPS = "com.android.permission.GET_INSTALLED_APPS"

    /**
     * 检查是否拥有管理文档权限
     * @param context 上下文对象
     * @return 如果拥有管理文档权限返回true，否则返回false
     */
    @JvmStatic
    fun hasManageDocumentsPermission(context: Context): Boolean {
        // Below the version checked by isAtLeastOs16 this returns false without looking at the
        // grant.
        return AndroidVersion.isAtLeastOs16() && context.checkSelfPermission("android.permission.MANAGE_DOCUMENTS") == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 检查是否拥有通知权限
     * @param context 上下文对象
     * @return 如果拥有通知权限返回true，否则返回false
     */
    @JvmStatic
    fun hasNotificationPermission(context: Context): Boolean {
        // From API 33 the runtime POST_NOTIFICATIONS grant decides; earlier versions have no such
        // runtime permission, so the app-level notification switch is used.
        return if (AndroidVersion.isAtLeastApi33Sdk()) {
            context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        } else {
            NotificationManagerCompat.from(context).areNotificationsEnabled()
        }
    }

    /**
     * 检查是否拥有存储权限
     * @param context 上下文对象
     * @return 如果拥有存储权限返回true，否则返回false
     */
    @JvmStatic
    fun hasStoragePermission(context: Context): Boolean {
        return try {
            if (AndroidVersion.isAtLeastApi30()) {
                val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
                val result = appOps.noteOpNoThrow("android:manage_external_storage", Process.myUid(), context.packageName, null, null)
                var permitted = false
                // On API 30+ the all-files-access app op decides. MODE_ALLOWED means granted, and
                // MODE_DEFAULT defers to the MANAGE_EXTERNAL_STORAGE permission check. Any other
                // mode, such as MODE_IGNORED or MODE_ERRORED, counts as not granted.
                if (result == AppOpsManager.MODE_DEFAULT) {
                    permitted = context.checkPermission(Manifest.permission.MANAGE_EXTERNAL_STORAGE, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED
                } else if (result == AppOpsManager.MODE_ALLOWED) {
                    permitted = true
                }
                permitted
            } else {
                context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            }
        } catch (e: Exception) {
            Logger2.errorWithTag("PermissionUtils", "Failed to check storage permission: ${e.message}")
            false
        }
    }

    /**
     * 打开通知设置页面
     * @param activity Activity对象
     * @param callback 权限结果回调
     */
    @JvmStatic
    fun openNotifySettings(activity: Activity, callback: Consumer<Boolean>?) {
        // Launches only from a BaseVMActivity; for any other activity nothing opens and the
        // callback is never called.
        val intent = Intent()
        intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
        intent.putExtra("android.provider.extra.APP_PACKAGE", activity.packageName)
        (activity as? BaseVMActivity)?.launchActivityForResult(intent) { result: ActivityResult -> onNotifySettingsResult(activity, callback, result) }
    }

    /**
     * 处理通知设置页面的返回结果
     * @param activity Activity对象
     * @param callback 权限结果回调
     * @param result Activity返回结果
     */
    private fun onNotifySettingsResult(activity: Activity, callback: Consumer<Boolean>?, result: ActivityResult) {
        // The result code is ignored and the permission is read again, because the settings page
        // does not report what the user changed.
        val hasPermission = hasNotificationPermission(activity)
        Logger2.debugWithTag("PermissionUtils", "openNotifySettings onActivityResult:$result grant:$hasPermission")
        callback?.accept(hasPermission)
    }

    /**
     * 请求存储权限
     * @param activity Activity对象
     * @param startFlag Activity启动标志
     */
    @JvmStatic
    fun requestStoragePermission(activity: Activity, startFlag: Int? = null): Boolean {
        // Returns true once the settings page is launched or the runtime dialog is requested, not
        // when access is granted. On API 30+ it opens this package's all-files-access page in the
        // settings app, and a non-null startFlag replaces all intent flags. Below API 30 it asks
        // for WRITE_EXTERNAL_STORAGE with request code 9090. A failure, such as no matching
        // activity, is logged and returns false.
        var hasRequest = false
        try {
            if (AndroidVersion.isAtLeastApi30()) {
                val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                intent.data = Uri.parse("package:" + activity.packageName)
                intent.setPackage("com.android.settings")
                if (startFlag != null) {
                    intent.flags = startFlag
                }
                activity.startActivity(intent)
            } else {
                activity.requestPermissions(arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE), 9090)
            }
            hasRequest = true
        } catch (e: Exception) {
            Logger2.errorWithTag("PermissionUtils", "Failed to requestStoragePermission: ${e.message}")
        }
        return hasRequest
    }

    /**
     * 检查开机向导应用的状态
     * @param activity Activity对象
     * @return 返回true时可继续打开隐私声明
     */
    fun isBootRegDisabled(activity: Activity): Boolean {
        // Asks KtAppUtils.checkAppEnabledWithDialog about the boot wizard package, passing the
        // disabled-message resource; showPrivacyStatement opens the statement page only when this
        // returns true.
        return KtAppUtils.checkAppEnabledWithDialog(activity, "com.coloros.bootreg", R.string.boot_wizard_disable_message)
    }

    /**
     * 检查系统是否定义了获取已安装应用列表的权限
     * @return 如果系统定义了该权限返回true，否则返回false
     */
    fun hasInstalledAppsPermissionInfo(): Boolean {
        return try {
            // getPermissionInfo throws NameNotFoundException when the system does not define the
            // permission, and that case returns false.
            MyApplication.context.packageManager.getPermissionInfo(PERMISSION_GET_INSTALLED_APPS, 0) != null
        } catch (ignored: PackageManager.NameNotFoundException) {
            Logger2.debugWithTag("PermissionUtils", "permission GET_INSTALLED_APPS not find")
            false
        }
    }

    /**
     * 检查应用是否可以获取已安装应用列表
     * @return 如果可以获取已安装应用列表返回true，否则返回false
     */
    fun canGetInstalledApps(): Boolean = FeatureCompat.isGenericRom() || !hasInstalledAppsPermissionInfo() || MyApplication.context.checkSelfPermission(PERMISSION_GET_INSTALLED_APPS) == PackageManager.PERMISSION_GRANTED

    /**
     * Runs the same check as hasStoragePermission against the application context, so callers need
     * no Context.
     */
    fun hasStoragePermissionNow(): Boolean = hasStoragePermission(MyApplication.context)

    /**
     * 打开权限设置页面
     * @param activity Activity对象
     * @return 如果成功打开权限设置页面返回true，否则返回false
     */
    fun openPermissionSetting(activity: Activity): Boolean {
        // On API 30+ this returns the result of requestStoragePermission, and the intent built
        // here is never started. On older versions, generic ROMs open the app permission manager
        // and other ROMs open the app details page, both with request code 9090.
        return try {
            val intent = Intent()
            if (AndroidVersion.isAtLeastApi30()) {
                return requestStoragePermission(activity)
            } else if (FeatureCompat.isGenericRom()) {
                intent.action = "android.intent.action.MANAGE_APP_PERMISSIONS"
                intent.putExtra("android.intent.extra.PACKAGE_NAME", activity.packageName)
            } else {
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.data = Uri.fromParts("package", activity.packageName, null)
            }
            activity.startActivityForResult(intent, 9090)
            true
        } catch (e: Exception) {
            Logger2.errorWithTag("PermissionUtils", "Failed to openPermissionSetting: ${e.message}")
            false
        }
    }

    /**
     * 展示隐私声明
     * @param activity Activity对象
     */
    fun showPrivacyStatement(activity: Activity) {
        // Taps that come too quickly after the previous one are dropped.
        if (FileManagerUtils.isClickTooFast()) {
            return
        }
        // On OnePlus devices the OnePlus privacy page is used when it opens; if it does not open,
        // the code falls through to the boot wizard statement page.
        if (KtAppUtils.isOnePlus() && OnePlusPermissionUtils.openPrivacyPolicy(activity)) {
            return
        }
        if (!isBootRegDisabled(activity)) {
            return
        }
        try {
            val intent = Intent("com.coloros.bootreg.activity.statementpage")
            intent.putExtra("statement_intent_flag", 2)
            // On API 30+ the intent is pinned to the boot wizard package, and that package is
            // recorded through CollectPrivacyUtils before launch.
            if (AndroidVersion.isAtLeastApi30()) {
                intent.setPackage("com.coloros.bootreg")
                CollectPrivacyUtils.collectInstalledAppList("com.coloros.bootreg")
            }
            activity.startActivity(intent)
        } catch (e: Exception) {
            Logger2.errorWithTag("PermissionUtils", "Failed to open privacy page: ${e.message}")
        }
    }

    /**
     * 请求已安装应用列表权限
     * @param activity Activity对象
     * @return 如果已安装应用列表权限请求成功返回true，否则返回false
     */
    fun requestInstalledAppsPermission(activity: Activity): Boolean {
        // Requests the permission at runtime with code 9092, but only on API 30+. True means the
        // dialog was requested, not that access was granted; below API 30 nothing is requested.
        return if (AndroidVersion.isAtLeastApi30()) {
            activity.requestPermissions(arrayOf(PERMISSION_GET_INSTALLED_APPS), 9092)
            true
        } else {
            false
        }
    }
}
