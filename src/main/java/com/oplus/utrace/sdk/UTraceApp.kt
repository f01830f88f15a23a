package com.oplus.utrace.sdk

import android.content.Context
import com.velvatra.common.AppContext

/** The link-trace SDK's view of the host app: its context and package name. */
object UTraceApp {
    @JvmStatic
    fun getContext(): Context = AppContext.getContext()

    @JvmStatic
    fun getPkgName(): String = getContext().packageName
}
