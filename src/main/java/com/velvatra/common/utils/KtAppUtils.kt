package com.velvatra.common.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import app.compat2.FeatureCompat
import app.compat2.PropertyCompat
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication

/** App and platform answers the common framework asks for: this app's id, the brand, disabled apps. */
object KtAppUtils {
    private const val TAG = "KtAppUtils"

    /** This build has one application id whatever its brand and region flavour. */
    @JvmStatic
    fun getPackageName(): String = MyApplication.getAppContext().packageName

    @JvmStatic
    fun getAppPackageName(): String = getPackageName()

    @JvmStatic
    fun getApplicationId(flavorBand: String, flavorRegion: String): String = getPackageName()

    fun buildPackageName(brand: String, sessionId: String): String = getPackageName()

    @JvmStatic
    /** Whether list rows hide the folder chevron; every build here shows it. */
    /** The screen is held in landscape, where a full-height guide picture has no room. */
    fun hasLandingScreen(): Boolean =
        MyApplication.getAppContext().resources.configuration.orientation ==
            android.content.res.Configuration.ORIENTATION_LANDSCAPE

    fun isJumpMarkHidden(): Boolean = false

    fun isOnePlus(): Boolean = FileManagerUtils.isOnePlusBrand()

    @JvmStatic
    fun isOplusSystem(): Boolean = PropertyCompat.isSystemBrandSupported

    @JvmStatic
    fun isBetaVersion(): Boolean = PropertyCompat.isBetaBuild

    /** A OnePlus phone that does not run this maker's system (its own older OS). */
    @JvmStatic
    fun isLegacyOnePlusOs(): Boolean = isOnePlus() && !isOplusSystem()

    /** The phone manager has a clean-up page to send the user to. */
    @JvmStatic
    fun isCleanupSupported(): Boolean = FeatureCompat.getPairFlags() != null

    /** Each installed package, mapped to whether it is enabled. */
    @JvmStatic
    fun getInstalledPackageMap(): HashMap<String, Boolean> = HashMap<String, Boolean>().apply {
        MyApplication.getAppContext().packageManager.getInstalledApplications(0).forEach { put(it.packageName, it.enabled) }
    }

    /** False when the package is installed but disabled. */
    @JvmStatic
    fun checkAppEnabled(packageName: String): Boolean = try {
        MyApplication.getAppContext().packageManager.getApplicationInfo(packageName, 0).enabled
    } catch (e: PackageManager.NameNotFoundException) {
        true
    }

    /** When the package is disabled, asks the user to enable it in its settings page and returns false. */
    @JvmStatic
    fun checkAppEnabledWithDialog(activity: Activity, packageName: String, messageId: Int): Boolean {
        if (checkAppEnabled(packageName)) return true
        showAppDisabledDialog(activity, packageName, messageId)
        return false
    }

    /** Asks the user to enable the package in its settings page; only when it is installed and disabled. */
    @JvmStatic
    fun showAppDisabledDialog(activity: Activity, packageName: String, messageId: Int): AlertDialog? {
        if (activity.isActivityDestroyed() || checkAppEnabled(packageName)) return null
        FileLogger.debugWithTag(TAG, "showAppDisabledDialog $packageName")
        return AlertDialog.Builder(activity)
            .setMessage(messageId)
            .setPositiveButton(FileManagerStringIds.set_button_text) { _, _ ->
                activity.startActivity(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
                )
            }
            .setNegativeButton(FileManagerStringIds.dialog_cancel, null)
            .show()
    }

    /** Opens the phone manager's clean-up page; where it is missing, only a log line is left. */
    @JvmStatic
    fun startGarbageCleanup(context: Context) {
        val intent = Intent("oplus.intent.action.CLEAR_MAIN_ACTIVITY")
            .putExtra("enter_from", context.packageName)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            FileLogger.warnWithTag(TAG, "startGarbageCleanup: ${e.message}")
        }
    }

    /** Opens the OWork app from the given entrance; where it is missing, only a log line is left. */
    @JvmStatic
    fun openWorkSpace(context: Context, entrance: String) {
        val intent = context.packageManager.getLaunchIntentForPackage("com.oplus.owork")
        if (intent == null) {
            FileLogger.warnWithTag(TAG, "openWorkSpace: no OWork app, entrance $entrance")
            return
        }
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
