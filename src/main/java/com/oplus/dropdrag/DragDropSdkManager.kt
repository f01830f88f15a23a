package com.oplus.dropdrag

import android.content.Context
import androidx.annotation.Keep
import kotlin.properties.Delegates

/**
 * SDK 全局管理类:
 * 1. 全局获取 Context（无需手动传)
 * 2. 用于集中管理 SDK 的全局配置（如日志开关等)
 */
@Keep
object DragDropSdkManager {

    /** 全局 Application Context（内部使用） */
    private var appContextInstance: Context by Delegates.notNull()

    /** 暴露给内部类使用的全局 Context */
    @JvmStatic
    internal val applicationContext: Context
        get() = appContextInstance

    /**
     * Must run before applicationContext is read. Until then, Delegates.notNull throws
     * IllegalStateException. Only the application context is kept, so a passed Activity is not
     * held.
     */
    @JvmStatic
    fun init(context: Context) {
        appContextInstance = context.applicationContext
    }

    /**
     * 判断是否开启日志
     *
     * 默认值：true
     */
    @JvmStatic
    var enableLog: Boolean by SdkLogger2::logEnabled

    /**
     * 用于区分宿主App的日志输出TAG标记
     *
     * 默认值："DragDropSelectionSdk"
     */
    @JvmStatic
    var baseLogTag: String by SdkLogger2::logTag
}
