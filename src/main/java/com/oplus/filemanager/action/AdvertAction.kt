/*
 * Reads and sets an ad switch, and asks whether its settings entry should be shown, by sending
 * action requests to the "Ad:Overseas" component. Each call first checks that the component
 * exists. When it is absent, both reads return false and the setter does nothing. The existence
 * check runs once, on first use, and is then reused.
 */
package com.oplus.filemanager.action

import android.content.Context
import com.inno.ostitch.OsStitchHelper
import stitch.ActionRequest.ActionRequestBuilder

object AdvertAction {
    /**
     * 读取广告开关状态
     */
    fun isAdSwitchOn(context: Context): Boolean {
        if (isComponentAvailable()) {
            val result =
                ActionRequestBuilder("Ad:Overseas", "getAdSwitchStatus").param(context)
                    .build()
                    .execute<Boolean>()
            // A null result from the component counts as switched off.
            return result.result ?: false
        }
        return false
    }

    /**
     * 设置广告开关状态
     */
    fun setAdSwitchOn(enabled: Boolean) {
        if (isComponentAvailable()) {
            // The returned result is dropped, so callers cannot tell whether the change took
            // effect.
            ActionRequestBuilder("Ad:Overseas", "setAdSwitchStatus").param(enabled)
                .build()
                .execute<Void>()
        }
    }

    /**
     * 是否要显示广告开关设置入口
     */
    fun isAdSwitchShown(context: Context): Boolean {
        if (isComponentAvailable()) {
            return ActionRequestBuilder("Ad:Overseas", "showAdSwitch").param(
                context
            )
                .build()
                .execute<Boolean>()
                .result ?: false
        }
        return false
    }

    /**
     * 组件是否存在
     */
    fun isComponentAvailable(): Boolean {
        return mHasComponent
    }

    /**
     * 判断组件是否存在
     */
    private val mHasComponent by lazy { OsStitchHelper.hasComponent("Ad:Overseas") }
}
