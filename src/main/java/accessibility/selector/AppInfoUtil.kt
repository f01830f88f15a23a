/*
 * Looks up per-package facts: whether an app is hidden, and which dialog color, icon and display
 * name to show for a source package. Hide state comes from one of two access-control queries for
 * the current user, and ApiSelector picks which one. isAppInHideMode reads that map and treats any
 * error as not hidden. The color, icon and name lookups share one rule: five whitelisted package
 * names, compared ignoring case, get bundled resources, and any other package gets a default color
 * or what PackageManager reports. No state is kept between calls.
 */
package accessibility.selector

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.text.TextUtils
import app.compat2.ApiSelector
import com.oplus.app.OPlusAccessControlManager
import theme.ColorRes
import com.velvatra.common.utils.ColorUtils
import res.R
import com.heytap.addon.app.OPlusAccessControlManager as AddonAccessControlManager

object AppInfoUtil {

    /**
     * Maps a package name to its hide flag. ApiSelector.selectByLightOs chooses between the two
     * queries.
     */
    fun getHideModeApps(): Map<String, Int?>? {
        return ApiSelector.selectByLightOs(AppInfoUtil::queryHideAppsInfo,
            AppInfoUtil::queryHeytapHideApps)
    }

    /**
     * Queries the current user's apps of the "type_hide" access-control type; the map may be null.
     */
    private fun queryHideAppsInfo(): Map<String, Int>? {
        return OPlusAccessControlManager.getInstance().getAccessControlAppsInfo(
            "type_hide",
            OPlusAccessControlManager.USER_CURRENT
        )
    }

    private fun queryHeytapHideApps(): Map<String, Int?>? {
        // The cast does not check element types, so a wrongly typed value would only fail later,
        // where it is used.
        @Suppress("UNCHECKED_CAST")
        return AddonAccessControlManager.getInstance().getAccessControlAppsInfo(
            AddonAccessControlManager.hideType,
            AddonAccessControlManager.userCurrent
        ) as Map<String, Int?>?
    }

    /**
     * 判读应用是否处于隐私模式
     */
    fun isAppInHideMode(packageName: String): Boolean {
        // Stays false unless a non-null flag above zero is found, so a missing map, a missing
        // package or a thrown error all report not hidden.
        var isInHide = false
        runCatching {
            val hideModeApps = getHideModeApps()
            if (hideModeApps.isNullOrEmpty()) {
                // runCatching is inline, so this return leaves isAppInHideMode itself with false.
                return isInHide
            }
            val flag = hideModeApps[packageName]
            // Example: flag 1 gives true, while flag 0 or a package absent from the map gives
            // false.
            isInHide = flag?.let { it > 0 } ?: false
            SimulateClickLog.info(TAG, "checkAppInHideMode packageName $packageName, flag $flag, result $isInHide")
        }.onFailure {
            // The error is logged and swallowed, and the caller still gets the default false.
            SimulateClickLog.errorWithCause(TAG, "checkAppInHideMode error", it)
        }
        return isInHide
    }

    fun getDialogColorTheme(context: Context, sourcePackage: String): Int {
        SimulateClickLog.info(TAG, "getDialogColorTheme sourcePackage $sourcePackage")
        // A case-insensitive match on the whitelisted packages picks a theme color token; any
        // other package gets the blue token, the same one WEWORK gets.
        val token = when {
            sourcePackage.equals(
                WHITE_LIST_COLOR_PACKAGE_FEISHU,
                true
            ) -> ColorRes.couiColorMint
            sourcePackage.equals(
                WHITE_LIST_COLOR_PACKAGE_WECHAT,
                true
            ) -> ColorRes.couiColorGreen
            sourcePackage.equals(
                WHITE_LIST_COLOR_PACKAGE_QQ,
                true
            ) -> ColorRes.couiColorYellow
            sourcePackage.equals(
                WHITE_LIST_COLOR_PACKAGE_WEWORK,
                true
            ) -> ColorRes.couiColorBlue
            sourcePackage.equals(
                WHITE_LIST_COLOR_PACKAGE_DINGTALK,
                true
            ) -> ColorRes.couiColorAzure
            else -> ColorRes.couiColorBlue
        }
        // Returns what ColorUtils.getColor resolves for the token in this context, not the token
        // itself.
        val colorId = ColorUtils.getColor(context, token)
        SimulateClickLog.info(TAG, "getSourceIcon Drawable $token, colorId $colorId")
        return colorId
    }

    fun getSourceIcon(context: Context, sourcePackage: String): Drawable? {

        SimulateClickLog.info(TAG, "getSourceIcon sourcePackage $sourcePackage")

        // Whitelisted packages get a bundled drawable; others get the installed app's icon, which
        // is null when the package is not found.
        val icon = when {
            sourcePackage.equals(
                WHITE_LIST_COLOR_PACKAGE_FEISHU,
                true
            ) -> context.resources.getDrawable(R.drawable.feishu_botton, null)
            sourcePackage.equals(
                WHITE_LIST_COLOR_PACKAGE_WECHAT,
                true
            ) -> context.resources.getDrawable(R.drawable.wechat_botton, null)
            sourcePackage.equals(
                WHITE_LIST_COLOR_PACKAGE_QQ,
                true
            ) -> context.resources.getDrawable(R.drawable.qq_botton, null)
            sourcePackage.equals(
                WHITE_LIST_COLOR_PACKAGE_WEWORK,
                true
            ) -> context.resources.getDrawable(R.drawable.wework_botton, null)
            sourcePackage.equals(
                WHITE_LIST_COLOR_PACKAGE_DINGTALK,
                true
            ) -> context.resources.getDrawable(R.drawable.dingtalk_botton, null)
            else -> getApplicationIconForPackage(context, sourcePackage)
        }
        SimulateClickLog.info(TAG, "getSourceIcon Drawable $icon")
        return icon
    }

    fun getApplicationIconForPackage(context: Context, sourcePackage: String?): Drawable? {
        var drawable: Drawable? = null
        // Only NameNotFoundException is caught, so an uninstalled package is logged and yields a
        // null icon.
        try {
            val pm = context.packageManager
            val packageInfo = pm.getPackageInfo(
                sourcePackage!!,
                PackageManager.GET_META_DATA
            )
            // The icon is loaded only when both the package info and its application info exist;
            // otherwise null is returned.
            if (packageInfo != null && packageInfo.applicationInfo != null) {
                drawable = packageInfo.applicationInfo!!.loadIcon(pm)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            SimulateClickLog.errorWithCause(TAG, "getApplicationIconForPackage error, ", e)
        }
        return drawable
    }

    fun getThirdAppName(context: Context, packageName: String): String? {
        // Empty input returns an empty string, while an unknown package returns null from the
        // fallback lookup.
        if (TextUtils.isEmpty(packageName)) {
            SimulateClickLog.error(TAG, "getThirdAppNameForPackage packageName empty")
            return ""
        }

        // Whitelisted packages map to bundled string resources; for any other package the else
        // branch returns the installed label directly and skips getString.
        val thridAppNmaeId =
            when {
                packageName.equals(
                    WHITE_LIST_COLOR_PACKAGE_FEISHU,
                    true
                )  -> R.string.feishu_app_name
                packageName.equals(
                    WHITE_LIST_COLOR_PACKAGE_WECHAT,
                    true
                ) -> R.string.wechat_app_name
                packageName.equals(
                    WHITE_LIST_COLOR_PACKAGE_DINGTALK,
                    true
                ) -> R.string.dingtalk_app_name
                packageName.equals(
                    WHITE_LIST_COLOR_PACKAGE_WEWORK,
                    true
                ) -> R.string.wework_app_name
                packageName.equals(
                    WHITE_LIST_COLOR_PACKAGE_QQ,
                    true
                ) -> R.string.qq_app_name
                else -> return getApplicationTitleForPackage(context, packageName)
        }
        return context.getString(thridAppNmaeId)
    }

    fun getApplicationTitleForPackage(context: Context, sourcePackage: String?): String? {
        var title: String? = null
        try {
            val pm = context.packageManager
            val packageInfo = pm.getPackageInfo(
                sourcePackage!!, 0
            )
            if (packageInfo != null && packageInfo.applicationInfo != null) {
                title = pm.getApplicationLabel(packageInfo.applicationInfo!!).toString()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            SimulateClickLog.errorWithCause(TAG, "getApplicationIconForPackage error, ", e)
        }
        return title
    }

    fun isPkgInstalled(context: Context, pkgName: String): Boolean {
        try {
            // A missing package makes getPackageInfo throw NameNotFoundException, so the catch is
            // what leads to false.
            return context.packageManager.getPackageInfo(pkgName, 0) != null
        } catch (e: PackageManager.NameNotFoundException) {
            SimulateClickLog.error(TAG, "isPkgInstalled $pkgName" + "Not Found")
        }
        return false
    }

    private const val TAG = "CommonUtil"
    /**
     * The color, icon and name lookups all compare against these names ignoring case, so adding a
     * package means updating all three.
     */
    private const val WHITE_LIST_COLOR_PACKAGE_FEISHU = "com.ss.android.lark"
    private const val WHITE_LIST_COLOR_PACKAGE_WECHAT = "com.tencent.mm"
    private const val WHITE_LIST_COLOR_PACKAGE_QQ = "com.tencent.mobileqq"
    private const val WHITE_LIST_COLOR_PACKAGE_WEWORK = "com.tencent.wework"
    private const val WHITE_LIST_COLOR_PACKAGE_DINGTALK = "com.alibaba.android.rimet"
}
