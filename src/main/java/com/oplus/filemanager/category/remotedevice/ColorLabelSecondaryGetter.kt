package com.oplus.filemanager.category.remotedevice

import com.velvatra.common.MyApplication
import theme.ColorRes
import com.velvatra.common.utils.ColorUtils

object ColorLabelSecondaryGetter : () -> Int {
    /**
     * Resolved from the application context on every call, never cached.
     */
    override fun invoke(): Int =
        ColorUtils.getColor(MyApplication.getContext(), ColorRes.couiColorLabelSecondary)
}
