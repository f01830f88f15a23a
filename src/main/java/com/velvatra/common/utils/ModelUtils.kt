/*
 * Answers device-type questions from system feature flags, and any failure gives false.
 * isLightDevice picks its flag source by system type and logs errors, while isTablet and
 * hasSystemFeature2 share one guarded HapticCompat query.
 */
package com.velvatra.common.utils

import android.content.Context
import app.compat2.HapticCompat

object ModelUtils {
    @JvmStatic
    fun hasSystemFeature2(feature: String?): Boolean {
        // An exception thrown by the query gives false, the same as an unsupported feature.
        return kotlin.runCatching {
            HapticCompat.isFeatureSupported(feature)
        }.getOrDefault(false)
    }

    /**
     * 判断当前机型是否是极光机型。
     */
    @JvmStatic
    fun isLightDevice(context: Context): Boolean {
        return kotlin.runCatching {
            if (KtAppUtils.isOplusSystem()) {
                hasSystemFeature2("oplus.software.product.oh_light")
            } else {
                context.packageManager.hasSystemFeature("oppo.sys.light.func")
            }
        }.getOrElse {
            FileLogger.errorWithTagAndThrowable(
                "ModelUtils",
                "isLight error: ",
                it
            )
            false
        }
    }

    /**
     * 判断当前机型是否是平板
     */
    @JvmStatic
    fun isTablet(): Boolean {
        return hasSystemFeature2("oplus.hardware.type.tablet")
    }
}
