package com.oplus.filemanager.category.remotedevice

import com.velvatra.common.MyApplication
import iv.ColorRes
import com.garberex.appcompat.contextutil.COUIContextUtil as ColorUtils

object ColorLabelPrimaryGetter : () -> Int {
    /**
     * Resolved from the application context on every call, never cached.
     */
    override fun invoke(): Int =
        ColorUtils.getColor(MyApplication.getContext(), ColorRes.couiColorLabelPrimary)
}
