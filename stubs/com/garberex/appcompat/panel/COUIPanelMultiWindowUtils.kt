// Stand-in for the widget library's panel window helper under its plain name.
package com.garberex.appcompat.panel

import android.content.Context

object COUIPanelMultiWindowUtils {
    @JvmStatic
    fun getStatusBarHeight(context: Context?): Int = m_2.l(context)
}
