/*
 * Reads strings and string arrays through the application context's resources, so callers need no
 * Context of their own.
 */
package com.velvatra.common.utils

import android.content.res.Resources
import com.velvatra.common.MyApplication

/*
 * 资源访问工具类
 * 封装常用的Context获取操作
 */
object ResourceUtils2 {
    /**
     * 获取应用程序上下文资源
     */
    @JvmStatic
    fun getAppResources(): Resources {
        return MyApplication.appContext.resources
    }

    /**
     * 获取字符串数组资源
     */
    @JvmStatic
    fun getStringArrayRes(resId: Int): Array<String> {
        return getAppResources().getStringArray(resId)
    }

    /**
     * 获取字符串资源
     */
    @JvmStatic
    fun getStringRes(resId: Int): String {
        return getAppResources().getString(resId)
    }

    /**
     * Alias of getStringRes; an unknown ID throws Resources.NotFoundException.
     */
    @JvmStatic
    fun getString(resId: Int): String = getStringRes(resId)

    /**
     * 获取格式化字符串资源
     */
    @JvmStatic
    fun getFormattedStringRes(resId: Int, vararg formatArgs: Any): String {
        // formatArgs fill the resource's format placeholders via String.format rules.
        return getAppResources().getString(resId, *formatArgs)
    }

    /** getFormattedStringRes under the name the pages call. */
    @JvmStatic
    fun getFormatString(resId: Int, vararg formatArgs: Any): String = getFormattedStringRes(resId, *formatArgs)
}
