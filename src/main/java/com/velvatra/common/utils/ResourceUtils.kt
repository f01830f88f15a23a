/*
 * Gives access to application resources and looks up strings so that any failure, such as an
 * unknown id, is logged and yields an empty string.
 */
package com.velvatra.common.utils

import android.content.Context
import android.content.res.Resources
import com.velvatra.common.MyApplication

object ResourceUtils {
    val appResources: Resources
        get() = MyApplication.getAppContext().resources

    @JvmStatic
    fun getString(context: Context, resId: Int): String {
        return try {
            context.getString(resId)
        } catch (it: Throwable) {
            FileLogger.errorWithTag("ResourceUtils", "getResString : it = ${it.message}")
            ""
        }
    }
}
