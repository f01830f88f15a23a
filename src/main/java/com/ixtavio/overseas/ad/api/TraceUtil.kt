/*
 * Forwards trace sections to android.os.Trace only while SdkConfig enables tracing, else returns
 * at once. Calls must pair: endSection closes the thread's latest beginSection, and async sections
 * end by matching name and cookie.
 */
package com.ixtavio.overseas.ad.api

import android.os.Trace
import com.ixtavio.overseas.ad.cmn.base.SdkConfig

object TraceUtil {

    //tracing only runs while the sdk config enables it
    @JvmStatic
    private fun enableTrace(): Boolean = SdkConfig.getInstance().isTraceEnabled()

    @JvmStatic
    fun beginAsyncSection(sectionName: String, cookie: Int) {
        if (!enableTrace()) {
            return
        }
        Trace.beginAsyncSection(sectionName, cookie)
    }

    @JvmStatic
    fun beginSection(sectionName: String) {
        if (!enableTrace()) {
            return
        }
        Trace.beginSection(sectionName)
    }

    @JvmStatic
    fun endAsyncSection(sectionName: String, cookie: Int) {
        if (!enableTrace()) {
            return
        }
        Trace.endAsyncSection(sectionName, cookie)
    }

    @JvmStatic
    fun endSection() {
        if (!enableTrace()) {
            return
        }
        Trace.endSection()
    }

}
