/*
 * Backs the file manager's app-manager category entry, and every public entry first checks a
 * feature flag that is computed once, lazily, and then cached. Showing and opening the entry
 * require the market package to be installed, enabled and at or above a minimum version code;
 * opening sends it a VIEW intent. Counts come from the package manager for non-system apps and
 * from a content-provider call for pending updates, which is retried while it fails.
 */
package com.oplus.filemanager.appmanager

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import appmanager.ICategoryAppManagerApi
import api.ExportedApi
import app.compat2.FeatureCompat
import category.ICategoryDataApi
import com.velvatra.superappsource.helper.AppManagerItem as CategoryItem
import com.garberex.appcompat.reddot.COUIHintRedDot
import com.velvatra.common.MyApplication
import com.velvatra.common.R as CommonR
import com.velvatra.common.utils.PackageUtils
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.KtAppUtils
import com.velvatra.common.utils.Log
import com.velvatra.common.utils.StatisticsUtils
import org.koin.core.component.inject

object AppManagerApi : ICategoryAppManagerApi {
    /**
     * Computed by AvailabilityCheck on first use and never recomputed, so later changes to the
     * feature flags are not picked up.
     */
    private val enabledState: Lazy<Boolean> = lazy(AvailabilityCheck)

    @ExportedApi("getInstallAppNumber")
    override fun getUserAppCount(): Long {
        if (!isFeatureEnabled()) return 0L
        var count = 0L
        val packageInfos = MyApplication.getAppContext().packageManager.getInstalledPackages(0)
        if (packageInfos.size <= 0) return 0L
        for (info in packageInfos) {
            val appInfo = info.applicationInfo ?: continue
            // An app counts only if FLAG_SYSTEM is clear; packages whose applicationInfo is null
            // are skipped rather than counted.
            if ((appInfo.flags and ApplicationInfo.FLAG_SYSTEM) == 0) {
                count++
            }
        }
        return count
    }

    override fun getAppManagerItem(context: Context): CategoryItem? {
        if (!isFeatureEnabled()) return null
        // An injection failure is caught and logged here instead of propagating to the caller.
        val injector = runCatching { Injector.inject<ICategoryDataApi>().value }
        var info: CategoryItem? = null
        injector.exceptionOrNull()?.let { Log.e("Injector", "inject has error:${it.message}") }
        // The first two entries of the returned array go into the item. A null array or a failed
        // injection makes the method return null.
        val ret = injector.getOrNull()?.getCategoryCountAndSize(14, context)
        if (ret != null) {
            val name = context.resources.getString(CommonR.string.string_appmanager)
            info = CategoryItem(
                1008,
                name,
                R.drawable.main_category_appmanager,
                ret[0],
                ret[1],
                null,
                14,
                R.drawable.main_category_appmanager_bg,
            )
        }
        return info
    }

    @ExportedApi("entryAppManager")
    override fun openAppManager(activity: Activity) {
        if (!isFeatureEnabled()) return
        Log.i("AppManagerHelp", "entryAppmanager start")
        // Returns before any statistics are sent if the store is missing or disabled. With an
        // Activity, this check may first show the enable dialog.
        if (!isMarketEnabled(activity)) return

        StatisticsUtils.onEvent(MyApplication.getAppContext(), "appmanager_click_in_filemanager")
        StatisticsUtils.onEntryEvent(activity, "", "app_manager", "main")
        // Launch errors, such as no matching activity, are only logged at debug level, so the
        // caller gets no sign that the launch failed.
        runCatching {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.setPackage("com.heytap.market")
            intent.data = Uri.parse("oaps://mk/app/manager?goback=2")
            intent.putExtra("app_uninstall_visible", false)
            activity.startActivity(intent)
        }.exceptionOrNull()?.let { Log.d("AppManagerHelp", it.message) }
    }

    @ExportedApi("getAppUpdateTextView")
    override fun findUpdateRedDot(holdView: View): COUIHintRedDot? {
        if (!isFeatureEnabled()) return null
        // Returns null if the given view has no child with this id.
        return holdView.findViewById(R.id.list_item_appmanager_update)
    }

    override fun getUpdateAppNumber(): Int {
        if (!isFeatureEnabled()) return 0
        var num = -1
        var retry = 0
        // Up to 8 queries, waiting one second after each one that returns -1
        while (retry < 8) {
            // Only an exception inside queryUpdateAppNumber yields -1. A missing provider client
            // gives 0, which ends the loop at once. Each miss sleeps the calling thread, so eight
            // misses block it for about eight seconds before -1 is returned.
            num = queryUpdateAppNumber()
            if (num != -1) return num
            retry++
            Thread.sleep(1000)
        }
        return num
    }

    @ExportedApi("isAppManagerEnable")
    override fun canShowAppManager(): Boolean {
        if (!isFeatureEnabled()) return false
        val ctx = MyApplication.getAppContext()
        val newMarketPackage = "com.heytap.market"
        if (!PackageUtils.isAppInstalled(ctx, newMarketPackage)) {
            Log.w("AppManagerHelp", "startUnknownFiles: new market not exist !")
            return false
        }
        // A failed lookup yields -1, which is below the minimum and so hides the entry.
        val version = getPackageVersionCode(ctx, newMarketPackage)
        return isVersionSupported(version)
    }

    @ExportedApi("getAppManagerView")
    override fun createItemView(parent: ViewGroup): View? {
        if (!isFeatureEnabled()) return null
        return LayoutInflater.from(parent.context).inflate(R.layout.main_category_appmanager_item, parent, false)
    }

    fun isMarketEnabled(context: Context?): Boolean {
        val localAppStoreApk = "com.heytap.market"
        // A null context counts as unavailable, with no package lookup.
        var isMarketAvailable = context != null && PackageUtils.isAppInstalled(context, localAppStoreApk)
        if (isMarketAvailable){
            // An activity asks the user to enable a disabled store; other contexts only check.
            isMarketAvailable = (context as? Activity)?.let {
                KtAppUtils.checkAppEnabledWithDialog(it, localAppStoreApk, CommonR.string.app_store_disable_message)
            } ?: KtAppUtils.checkAppEnabled(localAppStoreApk)
        }
        return isMarketAvailable

    }

    // Lowest market version code that supports the app manager page
    fun isVersionSupported(version: Long): Boolean {
        return version >= 91000L
    }

    fun isFeatureEnabled(): Boolean = enabledState.value

    fun queryUpdateAppNumber(): Int {
        val res = runCatching {
            val ctx = MyApplication.getAppContext()
            val resolver: ContentResolver = ctx.contentResolver
            val uri = Uri.parse("content://mk_ex")
            // use closes the client when the block ends, even if call throws.
            val num = resolver.acquireUnstableContentProviderClient(uri).use { client ->
                val bundle = client?.call("queryUpdateApps", null, null)
                bundle?.getInt("update_num") ?: 0
            }
            Log.i("AppManagerHelp", "getupdateAppNumber  num $num")
            num
        }
        // -1 marks a failure, so getUpdateAppNumber can tell it apart from a real count of zero.
        val getOrDefault = res.getOrDefault(-1)
        res.exceptionOrNull()?.let { Log.d("AppManagerHelp", it.message) }
        return getOrDefault
    }

    fun getPackageVersionCode(context: Context, packageName: String): Long {
        try {
            val packageInfo = context.packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA)
            if (null != packageInfo) {
                // longVersionCode combines the major and minor version codes into the Long that
                // isVersionSupported compares.
                return packageInfo.longVersionCode
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e("AppManagerHelp", e.message)
        }
        return -1
    }

    /**
     * True only when the build is neither a light nor an overseas version and the feature flag is
     * on. This object is the initializer passed to lazy.
     */
    private object AvailabilityCheck : () -> Boolean {
        override fun invoke(): Boolean =
            !FeatureCompat.isLightVersion() && FeatureCompat.isFeatureEnabled() && !FeatureCompat.isOverseasVersion()
    }
}
