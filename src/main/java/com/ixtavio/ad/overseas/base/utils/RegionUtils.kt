package com.ixtavio.ad.overseas.base.utils

import android.content.Context
import region.RegionHelper

object RegionUtils {
    @JvmStatic
    fun getRegion(context: Context?): String = RegionHelper.getRegion(context)

    /** The overseas SDK serves no events for an empty region or the domestic one. */
    @JvmStatic
    fun isUnsupportedRegion(region: String?): Boolean = region.isNullOrEmpty() || region.equals("CN", ignoreCase = true)
}
