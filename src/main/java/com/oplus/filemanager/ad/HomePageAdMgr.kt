/*
 * Home page ad manager: it observes the given lifecycle from construction, lazily creates a
 * brand-specific HomeAdController, forwards view and request calls to it, and destroys it on
 * ON_DESTROY.
 */
package com.oplus.filemanager.ad

import android.app.Activity
import android.view.View
import android.widget.RelativeLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.velvatra.common.crashhandler.CrashHandler
import com.velvatra.common.utils.FileLog
import ni.AdConfigChecker
import ni.AdControllerFactory
import ri.HomeAdController

class HomePageAdMgr(lifecycle: Lifecycle) : AdvertManager() {
    init {
        lifecycle.addObserver(this)
    }

    /**
     * The brand comes from AdvertManager.adBrand at first access, so whatever value is set then
     * fixes the controller.
     */
    private val lazyAdController by lazy(HomePageAdControllerFactory)

    val adController: HomeAdController
        get() = lazyAdController

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            destroy()
        }
    }

    fun destroy() {
        // If nothing touched adController earlier, this creates the controller only to destroy it.
        adController.destroy()
    }

    override fun createAdView(name: String): RelativeLayout? {
        return adController.createAdView(name)
    }

    fun bindAdView(rootView: View, position: Int) {
        adController.bindAdView(rootView, position)
    }

    fun requestMainAd(activity: Activity) {
        // Main ad requests stop once CrashHandler reports the ad SDK unavailable, and the call
        // only logs.
        if (!CrashHandler.isAdSdkAvailable()) {
            FileLog.i("file_ad_Entry", "requestMainAd, ad sdk crashed 3 times,disable request ad")
            return
        }
        adController.requestMainAd(activity)
    }

    internal object HomePageAdControllerFactory : Function0<HomeAdController> {
        override operator fun invoke(): HomeAdController = AdControllerFactory.createHomeController(adBrand)
    }

    companion object {
        /**
         * Read from AdConfigChecker on every access, not cached.
         */
        val isMainAdEnabled: Boolean
            get() = AdConfigChecker.isEnabled()
    }
}
