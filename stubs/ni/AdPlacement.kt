// Stand-ins for the ad placement controllers' config side (HomePageAdMgr, SubPageAdMgr, AdvertManager
// call them). The ad service is not rebuilt: ads are off here, so every switch answers "off", the
// brand is read from the device, and the factory hands out controllers that show no ad.
package ni

import android.content.Context
import android.os.Build
import com.oplus.filemanager.compat.AdBrand
import ri.HomeAdController
import ri.SubAdController

object AdBrandProvider {
    @JvmStatic
    fun getAdBrand(): AdBrand = when {
        "oppo".equals(Build.BRAND, ignoreCase = true) -> AdBrand.OPPO
        "realme".equals(Build.BRAND, ignoreCase = true) -> AdBrand.REALME
        else -> AdBrand.NULL
    }
}

/** The ad switch: ads are off by default and nothing here turns them on. */
object AdSwitchChecker {
    @JvmStatic
    fun isEnabled(context: Context): Boolean = false

    @JvmStatic
    fun startAds(context: Context) {}
}

object AdConfigChecker {
    @JvmStatic
    fun isEnabled(): Boolean = false
}

object SubAdConfigChecker {
    @JvmStatic
    fun isFileBrowserAdEnabled(): Boolean = false
    @JvmStatic
    fun isCategoryAdEnabled(): Boolean = false
    @JvmStatic
    fun isSubAdEnabled(): Boolean = false
    @JvmStatic
    fun isSubAlbumSetAdEnabled(): Boolean = false
    @JvmStatic
    fun isPhoneStorageAdEnabled(): Boolean = false
    @JvmStatic
    fun isCommonAdEnabled(): Boolean = false
}

object AdControllerFactory {
    @JvmStatic
    fun createHomeController(brand: AdBrand): HomeAdController = HomeAdController(brand)

    @JvmStatic
    fun createSubController(brand: AdBrand): SubAdController = SubAdController(brand)
}
