/*
 * Returns the device's scaled paging touch slop in pixels for the application Context, so
 * DragDropSdkManager.init must have run before the first call, or reading the context throws.
 */
package com.oplus.dropdrag

import android.view.ViewConfiguration
import androidx.core.view.ViewConfigurationCompat

/**
 * 基于当前设备 ViewConfiguration 取值的提供器
 * SDK内部使用，外部不可直接访问*/
internal object ViewConfigurationProvider : () -> Any? {
    override fun invoke(): Any? {
        val context = DragDropSdkManager.applicationContext
        return ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context))
    }
}
