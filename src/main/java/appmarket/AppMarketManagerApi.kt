/*
 * Connects to an app-market application in three ways: it asks the market's content provider how
 * many app updates are waiting, it decides whether the market entry may be offered, and it opens
 * the market's app-management page. isAppMarketManagerEnabled relies on PlatformManager to reject
 * high-end devices, then requires a minimum market version and an enabled market app.
 * getUpdateNumber and enterMarket each work on their own and keep no state between calls.
 */
package appmarket

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentProviderClient
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.DeadObjectException
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FeatureUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.PackageUtils
import com.oplus.filemanager.interfaze.privacy.CollectPrivacyUtils
import api.ExportedApi
import market.AppMarketApi

object AppMarketManagerApi : AppMarketApi {

    private const val TAG = "AppMarketManagerApi"

    /**
     * Returns the pending update count the market reports, or 0 when no provider is found, no
     * bundle comes back, or the call throws.
     */
    override fun getUpdateNumber(context: Context): Int {
        var updateNumber = 0
        var client: ContentProviderClient? = null
        try {
            // An unstable client is used so that a dying provider process surfaces as
            // DeadObjectException, which is caught below, instead of taking this process down; it
            // is null when nothing serves the authority.
            client = context.contentResolver.acquireUnstableContentProviderClient(
                Uri.parse(
                    "content://mk_ex"
                )
            )
            // The logged flag is true when no client was obtained.
            FileLogger.debugWithTag(TAG, "getUpdateNumber -> client = ${client == null}")
            // With a null client the call is skipped and bundle stays null.
            val bundle = client?.call(
                "queryUpdateApps",
                null,
                null
            )
            FileLogger.debugWithTag(
                TAG,
                "getUpdateNumber -> bundle = $bundle"
            )
            FileLogger.debugWithTag(
                TAG,
                "getUpdateNumber -> marketPkg = ${bundle?.getString("mk_pkg")}"
            )
            // Bundle.getInt already yields 0 for a missing key, so the elvis only covers a null
            // bundle.
            updateNumber =
                bundle?.getInt("update_num")
                    ?: 0
        } catch (e: DeadObjectException) {
            FileLogger.errorWithTag(TAG, "getUpdateNumber dead object error.")
        } catch (e: Exception) {
            FileLogger.errorWithTagAndThrowable(TAG, "get update number error, ", e)
        } finally {
            // Closing in finally releases the provider on every path, including the caught
            // failures.
            client?.close()
        }
        FileLogger.debugWithTag(TAG, "getUpdateNumber -> num = $updateNumber")
        return updateNumber
    }

    /**
     * The checks run in order: a high-end device fails first, then a market version below 100700,
     * then a disabled or absent market app; the result is true only when all pass.
     */
    override fun isAppMarketManagerEnabled(context: Context): Boolean {
        if (PlatformManager.isHighEndMachine(context)) {
            FileLogger.debugWithTag(TAG, "isAppMarketManagerEnabled -> is high-end machine, not support.")
            return false
        }

        val version = PackageUtils.getVersionCode("com.heytap.market")
        val support = isSupportedVersion(version)
        FileLogger.debugWithTag(
            TAG,
            "isAppMarketManagerEnabled -> version = $version; isSupport = $support"
        )
        return if (!support) {
            FileLogger.debugWithTag(
                TAG,
                "isAppMarketManagerEnabled -> app market version does not support."
            )
            false
        } else if (!FeatureUtils.isAppEnabled(
                MyApplication.getContext(),
                "com.heytap.market"
            )
        ) {
            FileLogger.warnWithTag(
                TAG,
                "isAppMarketManagerEnabled -> new market not exist !"
            )
            false
        } else {
            true
        }
    }

    /**
     * True for any version of 100700 or more, so 100699 gives false and 100700 gives true.
     */
    private fun isSupportedVersion(version: Int): Boolean {
        return if (version >= 100700L) {
            true
        } else {
            false
        }
    }

    /**
     * Builds a view intent for the market's app-manager page and pins it to the newer market
     * package when that package is installed and enabled, otherwise tries the older package; the
     * intent is started either way, left implicit if no package was pinned.
     */
    @SuppressLint("QueryPermissionsNeeded")
    @ExportedApi("entryAppMarketManager")
    override fun enterMarket(activity: Activity) {
        val uri = Uri.parse("oaps://mk/app/manager?rtp=filemanage&goback=1")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        val pm = activity.packageManager
        try {
            // getPackageInfo throws for a package that is not installed, which is what sends
            // control to the older package; an installed but disabled package leaves the intent
            // unpinned without trying the older one.
            val pi = pm.getPackageInfo("com.heytap.market", 0)
            if (pi?.applicationInfo != null && pi.applicationInfo?.enabled == true
            ) {
                intent.setPackage("com.heytap.market")
                // The installed-app query is recorded for privacy collection only for the package
                // actually chosen.
                CollectPrivacyUtils.collectInstalledAppList("com.heytap.market")
            }
        } catch (e: Throwable) {
            FileLogger.errorWithTagAndThrowable(TAG, "enter heytap market error", e)
            // Fall back to the old market package
            try {
                val pi = pm.getPackageInfo("com.oppo.market", 0)
                if (pi?.applicationInfo != null && pi.applicationInfo?.enabled == true
                ) {
                    intent.setPackage("com.oppo.market")
                    CollectPrivacyUtils.collectInstalledAppList("com.oppo.market")
                }
            } catch (ex: Throwable) {
                FileLogger.errorWithTagAndThrowable(TAG, "enterMarket error", ex)
            }
        }

        activity.startActivity(intent)
    }
}
