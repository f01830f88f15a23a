package com.velvatra.common.utils

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.provider.Settings
import androidx.core.graphics.drawable.toBitmap
import com.velvatra.common.MyApplication

/** Answers about installed packages and this device, read from the package manager and settings. */
object PackageUtils {
    private const val TAG = "PackageUtils"

    @JvmStatic
    fun getPackageName(): String = MyApplication.getAppContext().packageName

    @JvmStatic
    fun getCurrentPackageName(): String = getPackageName()

    /** The version code of the package, or -1 when it is not installed. */
    @JvmStatic
    fun getVersionCode(packageName: String = getPackageName()): Int = try {
        MyApplication.getAppContext().packageManager.getPackageInfo(packageName, 0).longVersionCode.toInt()
    } catch (e: PackageManager.NameNotFoundException) {
        FileLogger.debugWithTag(TAG, "getVersionCode: $packageName not installed")
        -1
    }

    @JvmStatic
    fun isPackageInstalled(context: Context, packageName: String): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    @JvmStatic
    fun isAppInstalled(context: Context, packageName: String): Boolean = isPackageInstalled(context, packageName)

    @JvmStatic
    fun isInstalled(context: Context, packageName: String): Boolean = isPackageInstalled(context, packageName)

    /** Installed and enabled. */
    @JvmStatic
    fun isAvailable(context: Context, packageName: String): Boolean = try {
        context.packageManager.getApplicationInfo(packageName, 0).enabled
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    @JvmStatic
    fun getModel(): String = Build.MODEL

    /** The name the user gave the device, else its model. */
    @JvmStatic
    fun getDeviceName(): String =
        Settings.Global.getString(MyApplication.getAppContext().contentResolver, Settings.Global.DEVICE_NAME) ?: Build.MODEL

    /** A field of the app's generated BuildConfig (such as "FLAVOR_region") read by name, or null when it has none. */
    @JvmStatic
    fun getBuildConfigValue(name: String): String? = try {
        Class.forName("${getPackageName()}.BuildConfig").getField(name).get(null)?.toString()
    } catch (e: ReflectiveOperationException) {
        null
    }

    @JvmStatic
    fun getConfigValue(name: String): String? = getBuildConfigValue(name)

    /** The package name of the archive at [path]; null when it is no package archive. */
    @JvmStatic
    fun getPackageName(context: Context, path: String): String? =
        context.packageManager.getPackageArchiveInfo(path, 0)?.packageName

    /** The icon, label and version name of an archive's package. */
    class ApkIcon(val icon: Bitmap?, val label: CharSequence? = null, val version: String? = null)

    /** Reads the icon from the archive at [path]; null when it is no package archive. */
    @JvmStatic
    fun loadApkIcon(context: Context, path: String): ApkIcon? {
        val pm = context.packageManager
        val archive = pm.getPackageArchiveInfo(path, 0) ?: return null
        val info = archive.applicationInfo ?: return null
        info.sourceDir = path
        info.publicSourceDir = path
        return ApkIcon(info.loadIcon(pm).toBitmap(), info.loadLabel(pm), archive.versionName)
    }
}
