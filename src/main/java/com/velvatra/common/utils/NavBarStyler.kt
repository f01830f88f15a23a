/*
 * Makes the navigation bar opaque when the bottom navigation inset exceeds the taskbar-height
 * dimension, and transparent otherwise. The insets listener reapplies this on each changed inset
 * and tells the callback which case applied. Colour and height are looked up once per instance.
 */
package com.velvatra.common.utils

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.Window
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.velvatra.common.DimenResources

class NavBarStyler {

    /**
     * Never reset, so later theme or configuration changes are not picked up by this instance.
     */
    private var cachedNavBarColor: Int? = null
    private var cachedTaskbarHeight: Int? = null

    fun setupInsetsListener(
        view: View,
        window: Window,
        callback: ((View, WindowInsetsCompat, Boolean) -> Unit)?
    ) {
        ViewCompat.setOnApplyWindowInsetsListener(view, object : DedupInsetsListener() {
            override fun onInsetsChanged(v: View, insets: WindowInsetsCompat) {
                // Ignoring visibility keeps the bar's height even while it is hidden, so the
                // colour choice stays stable.
                val navInsets = insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.navigationBars())
                val context = v.context

                updateNavBarColor(context, window, navInsets.bottom)
                callback?.invoke(v, insets, navInsets.bottom > getTaskbarHeight(context))
            }
        })
    }

    fun getNavBarColor(context: Context): Int {
        return cachedNavBarColor ?: StatusBarUtils.getBarColor(context).also {
            cachedNavBarColor = it
        }
    }

    fun getTaskbarHeight(context: Context): Int {
        return cachedTaskbarHeight ?: context.resources.getDimensionPixelSize(
            DimenResources.navigation_gesture_taskbar_height,
        ).also {
            cachedTaskbarHeight = it
        }
    }

    fun updateNavBarColor(context: Context, window: Window, bottom: Int) {
        // Example: with a 40 px threshold, a 126 px button bar gets the opaque colour and a 30 px
        // gesture bar stays transparent.
        if (bottom > getTaskbarHeight(context)) {
            window.setNavigationBarContrastEnforced(true)
            window.navigationBarColor = getNavBarColor(context)
        } else {
            window.setNavigationBarContrastEnforced(false)
            window.navigationBarColor = Color.TRANSPARENT
        }
    }
}
