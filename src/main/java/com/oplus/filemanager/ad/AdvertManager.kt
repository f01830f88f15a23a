/*
 * Base for lifecycle-observing page ad managers. Its companion holds process-wide ad state:
 * initAds or initPhoneAds writes adBrand and enabledAd and, when ads are enabled, starts the
 * matching ad starter. Subclasses and countAdItems read that state later, so an init method should
 * run before them.
 */
package com.oplus.filemanager.ad

import android.content.Context
import android.widget.RelativeLayout
import androidx.lifecycle.LifecycleEventObserver
import app.base.BaseFileBean
import com.velvatra.common.utils.FileLog
import com.oplus.filemanager.compat.AdBrand
import ni.AdBrandProvider
import ni.AdSwitchChecker
import pi.PhoneAdManager

abstract class AdvertManager : LifecycleEventObserver {

    /**
     * A null or empty name returns null without reaching the subclass.
     */
    fun loadAd(adName: String?): RelativeLayout? {
        return if (adName.isNullOrEmpty()) {
            null
        } else {
            createAdView(adName)
        }
    }

    abstract fun createAdView(adName: String): RelativeLayout?

    companion object {
        // Stays false until an init method runs, and while false countAdItems returns 0.
        var enabledAd: Boolean = false
        var adBrand: AdBrand = AdBrand.NULL

        @JvmStatic
        fun initAds(context: Context) {
            adBrand = AdBrandProvider.getAdBrand()
            enabledAd = AdSwitchChecker.isEnabled(context)
            FileLog.d("file_ad", "adBrand = $adBrand ; isEnabledAd = $enabledAd")
            if (enabledAd) {
                AdSwitchChecker.startAds(context)
            }
        }

        @JvmStatic
        fun initPhoneAds(context: Context) {
            adBrand = AdBrandProvider.getAdBrand()
            enabledAd = AdSwitchChecker.isEnabled(context)
            FileLog.d("file_ad", "adBrand = $adBrand ; isEnabledAd = $enabledAd")
            if (enabledAd) {
                PhoneAdManager.startAds(context)
            }
        }

        @JvmStatic
        fun countAdItems(filelist: ArrayList<BaseFileBean>): Int {
            var count = 0
            // With ads off or an empty list the result is 0. For example, three type-105 items
            // with enabledAd false still give 0.
            if (enabledAd && filelist.isNotEmpty()) {
                for (item in filelist) {
                    // Only items with view type 105 are counted. The pre-increment and sign test
                    // throw if the Int count wraps negative.
                    if (item.fileWrapperViewType == 105 && ++count < 0) {
                        throw ArithmeticException("Count overflow has happened.")
                    }
                }
            }
            return count
        }
    }
}
