package com.velvatra.common.view

import android.content.Context
import com.garberex.appcompat.tooltips.COUIToolTips

/**
 * The app's tool tip: the widget tool tip, closed by a touch outside unless the caller says
 * otherwise.
 */
class CommonToolTips(context: Context) : COUIToolTips(context) {
    init {
        setDismissOnTouchOutside(true)
    }
}
