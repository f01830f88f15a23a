package com.oplus.filemanager.category.remotedevice

import android.view.ContextThemeWrapper
import com.velvatra.common.MyApplication
import theme.ColorRes
import com.velvatra.common.utils.ColorUtils

object ColorLabelTertiaryGetter : () -> Int {
    /**
     * Resolved from the application context on every call, never cached, in the app's theme (the
     * application context itself carries the platform's, which has no label colours).
     */
    override fun invoke(): Int =
        ColorUtils.getColor(ContextThemeWrapper(MyApplication.getContext(), R.style.AppTheme), ColorRes.couiColorLabelTertiary)
}
