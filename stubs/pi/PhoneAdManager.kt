// Stand-in for the phone ad starter AdvertManager.initPhoneAds calls when ads are on. The ad service
// is not rebuilt, and ads are off here, so there is nothing to start.
package pi

import android.content.Context

object PhoneAdManager {
    @JvmStatic
    fun startAds(context: Context) {}
}
