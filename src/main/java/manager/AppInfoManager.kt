package manager

import android.content.pm.PackageManager
import com.oplus.openanyfile.bean.AppInfo
import com.velvatra.common.MyApplication
import openmode.FileTypeApps
import res.R

/**
 * The apps the open-mode settings offer for each file type: the installed ones, the recommended
 * CAD app (with an install button while it is missing) and the "ask every time" entry, which ends
 * a list.
 */
class AppInfoManager {

    /**
     * The CAD apps that open drawings: the recommended one first, then every other installed viewer.
     */
    fun getAutocadApps(): List<AppInfo> {
        val recommended = appInfoOf(CAD_PACKAGE_NAME, CAD_APP_NAME).apply { isShowRecommend = true }
        return listOf(recommended) + FileTypeApps.getApps(CAD_EXTENSION).filter { it.pkgName != CAD_PACKAGE_NAME }
    }

    fun getXmindApps(): List<AppInfo> = FileTypeApps.getApps(XMIND_EXTENSION)

    fun getAutocadOpenList(): List<AppInfo> = getAutocadApps() + askAppInfo()

    fun getXmindOpenList(): List<AppInfo> = getXmindApps() + askAppInfo()

    /**
     * Types 1 and 2 open in this app's own viewer.
     */
    fun getOpenTypeOneApp(): AppInfo = ownAppInfo()

    fun getOpenTypeTwoApp(): AppInfo = ownAppInfo()

    /**
     * The recommended app of [items], else the first one; empty for an empty list.
     */
    fun getDefaultPackageName(items: List<AppInfo>): String {
        return (items.firstOrNull { it.isShowRecommend } ?: items.firstOrNull())?.pkgName ?: ""
    }

    private fun ownAppInfo(): AppInfo {
        val context = MyApplication.getAppContext()
        return appInfoOf(context.packageName, context.applicationInfo.loadLabel(context.packageManager).toString())
    }

    private fun askAppInfo(): AppInfo = AppInfo(
        appName = MyApplication.getAppContext().getString(R.string.open_mode_ask_every_time),
        pkgName = PACKAGE_NAME_ASK,
        showType = AppInfo.TYPE_INSTALLED
    )

    /**
     * The installed app's label and icon; [defaultName] and the uninstalled state when it is missing.
     */
    private fun appInfoOf(pkgName: String, defaultName: String): AppInfo {
        val packageManager = MyApplication.getAppContext().packageManager
        return try {
            val info = packageManager.getApplicationInfo(pkgName, 0)
            AppInfo(
                appName = packageManager.getApplicationLabel(info).toString(),
                appIcon = packageManager.getApplicationIcon(info),
                pkgName = pkgName,
                showType = AppInfo.TYPE_INSTALLED
            )
        } catch (e: PackageManager.NameNotFoundException) {
            AppInfo(appName = defaultName, pkgName = pkgName, showType = AppInfo.TYPE_UNINSTALL)
        }
    }

    private companion object {
        // The CAD app the open-any-file page downloads and opens drawings with.
        const val CAD_PACKAGE_NAME = "com.gstarmc.android"
        const val CAD_APP_NAME = "CAD看图王"
        const val CAD_EXTENSION = ".dwg"
        const val XMIND_EXTENSION = ".xmind"
        const val PACKAGE_NAME_ASK = "ask"
    }
}
