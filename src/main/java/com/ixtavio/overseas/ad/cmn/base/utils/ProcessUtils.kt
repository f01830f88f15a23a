package com.ixtavio.overseas.ad.cmn.base.utils

import android.app.Application
import android.content.Context

object ProcessUtils {
    @JvmStatic
    fun getProcessName(context: Context?): String = Application.getProcessName() ?: context?.packageName ?: ""

    @JvmStatic
    fun isMainProcess(context: Context?): Boolean = context != null && getProcessName(context) == context.packageName
}
