/*
 * Decides whether the user still has to be asked to agree to a personalised ad service.
 * needAgreePersonalService returns false once the stored flag is set; otherwise it defers to
 * isAdAllowed, which needs both carrier support and a region not marked as ad-free.
 * carriersSupported returns false in every case, so isAdAllowed and needAgreePersonalService both
 * return false.
 */
package com.velvatra.common.controller

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver as o_2
import ads.AdService
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.PreferencesUtils

class PersonalizedServiceController : o_2 {
    init {
        LazyResolver.injectFactory<AdService>()
    }

    private val originRegion: String? = null

    fun isPersonalServiceAgreed(): Boolean {
        // Reads the boolean stored under these two keys, defaulting to false when nothing has been
        // saved.
        return PreferencesUtils.getBoolean("personal_service", "should show personal service", false)
    }

    fun isAdAllowed(context: Context): Boolean {
        if (!carriersSupported(context)) {
            return false
        }
        return if (isRegionNoAd()) {
            FileLogger.debugWithTag(TAG, "The cloud-controlled area is not an advertising area")
            false
        } else {
            true
        }
    }

    /**
     * Returns false for any context after logging, so isAdAllowed never reaches the region check.
     */
    fun carriersSupported(context: Context): Boolean {
        LazyResolver.injectFactory<AdService>()
        FileLogger.debugWithTag(TAG, "The carrier does not support ads")
        return false
    }

    /**
     * Only logs the two region values, which are both null here, and returns false.
     */
    fun isRegionNoAd(): Boolean {
        val regionNoAdCloud: String? = null
        FileLogger.debugWithTag(TAG, "regionNoAdCloud : $regionNoAdCloud")
        FileLogger.debugWithTag(TAG, "originRegion : $originRegion")
        return false
    }

    fun needAgreePersonalService(context: Context): Boolean {
        if (isPersonalServiceAgreed()) {
            FileLogger.debugWithTag(TAG, "isNeedAgreeAdPersonalService, it has already been agreed")
            return false
        }

        if (!isAdAllowed(context)) {
            FileLogger.debugWithTag(TAG, "isNeedAgreeAdPersonalService, it is not support Ad")
            return false
        }
        return true
    }

    companion object {
        private const val TAG = "PersonalizedServiceController"
    }
}
