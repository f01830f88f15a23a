package com.ixtavio.acs.st.utils

import com.ixtavio.ad.overseas.base.utils.AdLogger

/** Log of the statistics part of the ad SDK. */
object LogUtil {
    @JvmStatic
    fun d(tag: String, msg: String) = AdLogger.d(tag, msg)
}
