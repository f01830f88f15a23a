/*
 * Sub page ad manager: it attaches to a lifecycle on construction, lazily builds a SubAdController
 * for the current adBrand, and forwards ad requests and refreshes to it. The phone storage, album
 * set, common and sub request methods pass two gates, CrashHandler.isAdSdkAvailable and
 * RusConfig.isAdAllowed(false). Scan mode and refresh calls pass only the first gate, while
 * createAdView and getAdLabel pass neither. The controller is destroyed on ON_DESTROY.
 */
package com.oplus.filemanager.ad

import android.app.Activity
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.base.BaseFileBean
import com.velvatra.common.crashhandler.CrashHandler
import com.velvatra.common.utils.FileLog
import mn.RusConfig
import ni.AdControllerFactory
import ni.SubAdConfigChecker
import com.velvatra.common.base.BaseFileListAdapter
import ri.SubAdController

class SubPageAdMgr(lifecycle: Lifecycle) : AdvertManager() {

    init {
        lifecycle.addObserver(this)
    }

    /**
     * Created on first access with the adBrand current at that time. Later brand changes do not
     * replace it.
     */
    private val lazyAdController by lazy(SubPageAdControllerFactory)

    val adController: SubAdController
        get() = lazyAdController

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Destroying creates the controller first if nothing used it earlier.
        if (event == Lifecycle.Event.ON_DESTROY) {
            destroy()
        }
    }

    private fun destroy() {
        adController.destroy()
    }

    /**
     * Unlike the request methods, no crash or config gate applies here.
     */
    override fun createAdView(name: String): RelativeLayout? {
        return adController.createAdView(name)
    }

    fun requestPhoneStorageAd(activity: FragmentActivity, adapter: BaseFileListAdapter, fileList: ArrayList<BaseFileBean>) {
        if (!CrashHandler.isAdSdkAvailable()) {
            FileLog.i("file_ad_Entry", "requestPhoneStorageAd, ad sdk crashed 3 times,disable request ad")
            return
        }
        // When RusConfig disallows ads, the call ends without writing any log, unlike the crash
        // gate above.
        if (!RusConfig.isAdAllowed(false)) {
            return
        }
        // Looks up the label for the fileBrowser key before the request, and the returned string
        // is not used here.
        adController.getAdLabel("fileBrowser")
        adController.requestPhoneStorageAd(activity, adapter, fileList)
    }

    fun scanModeChange(name: String, listScanByUser: Boolean) {
        if (!CrashHandler.isAdSdkAvailable()) {
            FileLog.i("file_ad_Entry", "scanModeChange, ad sdk crashed 3 times,disable request ad")
            return
        }
        // Only the crash gate applies, so RusConfig is not consulted for scan mode changes.
        adController.notifyScanModeChanged(name, listScanByUser)
    }

    fun getAdLabel(name: String): String {
        // Passes straight to the controller with no gate, creating it on first use.
        return adController.getAdLabel(name)
    }

    fun requestAlbumSetAd(activity: FragmentActivity, adapter: BaseFileListAdapter, fileList: ArrayList<BaseFileBean>) {
        if (!CrashHandler.isAdSdkAvailable()) {
            FileLog.i("file_ad_Entry", "requestSubAlbumSetAd, ad sdk crashed 3 times,disable request ad")
            return
        }
        if (!RusConfig.isAdAllowed(false)) {
            return
        }
        // Uses the same lookup-then-request order as requestPhoneStorageAd, with the
        // category_image_set key.
        adController.getAdLabel("category_image_set")
        adController.requestAlbumSetAd(activity, adapter, fileList)
    }

    fun requestCommonAd(activity: FragmentActivity, adapter: BaseFileListAdapter, fileList: ArrayList<BaseFileBean>) {
        if (!CrashHandler.isAdSdkAvailable()) {
            FileLog.i("file_ad_Entry", "requestCommonAd, ad sdk crashed 3 times,disable request ad")
            return
        }
        if (!RusConfig.isAdAllowed(false)) {
            return
        }
        // No label lookup comes before this request.
        adController.requestCommonAd(activity, adapter, fileList)
    }

    fun requestSubAd(activity: Activity, name: String, adapter: BaseFileListAdapter, fileList: ArrayList<BaseFileBean>, dataChange: Boolean) {
        if (!CrashHandler.isAdSdkAvailable()) {
            FileLog.w("file_ad_Entry", "requestSubAd, ad sdk crashed 3 times,disable request ad")
            return
        }
        // Unlike the other request methods, this one logs a warning when RusConfig disallows ads.
        if (!RusConfig.isAdAllowed(false)) {
            FileLog.w("file_ad_Entry", "requestSubAd, switch off or config unable")
            return
        }
        adController.requestSubAd(activity, name, adapter, fileList, dataChange)
    }

    fun refreshOnScanModeChanged() {
        if (!CrashHandler.isAdSdkAvailable()) {
            FileLog.i("file_ad_Entry", "refreshByScanModeChanged, ad sdk crashed 3 times,disable request ad")
            return
        }
        // Scan mode refreshes pass only the crash gate.
        adController.refreshOnScanModeChanged()
    }

    fun refreshOnListChanged() {
        if (!CrashHandler.isAdSdkAvailable()) {
            FileLog.i("file_ad_Entry", "refreshIfListChanged, ad sdk crashed 3 times,disable request ad")
            return
        }
        // List change refreshes also pass only the crash gate.
        adController.refreshOnListChanged()
    }

    internal object SubPageAdControllerFactory : Function0<SubAdController> {
        /**
         * Reads adBrand from the AdvertManager companion when the lazy property first resolves.
         */
        override operator fun invoke(): SubAdController = AdControllerFactory.createSubController(adBrand)
    }

    /**
     * 静态
     */
    companion object {
        @JvmStatic
        val isFileBrowserAdEnabled: Boolean
            get() = SubAdConfigChecker.isFileBrowserAdEnabled()

        @JvmStatic
        val isCategoryAdEnabled: Boolean
            get() = SubAdConfigChecker.isCategoryAdEnabled()

        @JvmStatic
        val isSubAdEnabled: Boolean
            get() = SubAdConfigChecker.isSubAdEnabled()

        @JvmStatic
        val isSubAlbumSetAdEnabled: Boolean
            get() = SubAdConfigChecker.isSubAlbumSetAdEnabled()

        @JvmStatic
        val isPhoneStorageAdEnabled: Boolean
            get() = SubAdConfigChecker.isPhoneStorageAdEnabled()

        @JvmStatic
        val isCommonAdEnabled: Boolean
            get() = SubAdConfigChecker.isCommonAdEnabled()
    }
}
