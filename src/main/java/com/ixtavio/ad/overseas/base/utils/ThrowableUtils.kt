package com.ixtavio.ad.overseas.base.utils

import android.util.Log

object ThrowableUtils {
    @JvmStatic
    fun getStackTraceString(t: Throwable?): String = Log.getStackTraceString(t)

    @JvmStatic
    fun stackTraceOf(t: Throwable?): String = getStackTraceString(t)
}
