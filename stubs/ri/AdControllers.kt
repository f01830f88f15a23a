// Stand-ins for the home and sub page ad controllers (HomePageAdMgr, SubPageAdMgr). The ad service
// is not rebuilt: a request gets "no ad", so no ad view is made and the lists stay as they are
// (the page's list adapter and file list are taken as they come and left untouched).
package ri

import android.app.Activity
import android.view.View
import android.widget.RelativeLayout
import com.oplus.filemanager.compat.AdBrand

open class HomeAdController(val brand: AdBrand) {
    var destroyed = false
        private set

    fun destroy() {
        destroyed = true
    }

    fun createAdView(name: String): RelativeLayout? = null

    fun bindAdView(rootView: View, position: Int) {}

    fun requestMainAd(activity: Activity) {}
}

open class SubAdController(val brand: AdBrand) {
    var destroyed = false
        private set

    fun destroy() {
        destroyed = true
    }

    fun createAdView(name: String): RelativeLayout? = null

    /** No ad is placed, so no page has an ad label. */
    fun getAdLabel(name: String): String = ""

    fun requestPhoneStorageAd(activity: Activity, adapter: Any, fileList: ArrayList<*>) {}

    fun requestAlbumSetAd(activity: Activity, adapter: Any, fileList: ArrayList<*>) {}

    fun requestCommonAd(activity: Activity, adapter: Any, fileList: ArrayList<*>) {}

    fun requestSubAd(activity: Activity, name: String, adapter: Any, fileList: ArrayList<*>, dataChange: Boolean) {}

    fun notifyScanModeChanged(name: String, listScanByUser: Boolean) {}

    fun refreshOnScanModeChanged() {}

    fun refreshOnListChanged() {}
}
