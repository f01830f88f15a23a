package com.velvatra.common.utils

import android.content.ContentResolver
import android.content.Context
import android.provider.Settings
import android.view.View

/**
 * Gesture navigation detection utilities.
 */
object GestureNavUtil {
    /** Whether gesture navigation is active in the current context. */
    @JvmStatic
    fun isGestureNavActive(v: View?): Boolean {
        if (v == null) return false
        val context = v.context
        // Gesture navigation counts as active only when the setting is on and no taskbar is shown
        // for this view.
        return isGestureNavEnabled(context) && !StatusBarUtils.isTaskbarDisplayed(v)
    }

    /** Whether the navigation_mode setting selects gesture navigation. */
    @JvmStatic
    fun isNavigationModeGesture(cr: ContentResolver): Boolean {
        return Settings.Secure.getInt(cr, "navigation_mode", 0) == 2
    }

    /** Whether the navigation_gesture setting is on. */
    @JvmStatic
    fun isGestureNavigationOn(cr: ContentResolver): Boolean {
        return Settings.Secure.getInt(cr, "navigation_gesture", 0) == 1
    }

    @JvmStatic
    fun isGestureNavEnabled(context: Context): Boolean {
        // API 31 and up reads navigation_mode and needs 2. Earlier versions read
        // navigation_gesture and need 1. A missing setting defaults to 0, which reads as not
        // gesture.
        return if (AndroidVersionChecks.isAtLeastApi31()) {
            com.velvatra.common.utils.GestureNavUtil.isNavigationModeGesture(context.contentResolver)
        } else {
            com.velvatra.common.utils.GestureNavUtil.isGestureNavigationOn(context.contentResolver)
        }
    }

    /**
     * Checks [StatusBarUtils.isTaskbarDisplayed] on the root view of the view's ViewRootImpl.
     */
    @JvmStatic
    fun isRootViewFlagged(view: View): Boolean {
        // Any throwable from the wrapper call yields false, as does a missing view root or root
        // view.
        return try {
            val viewRootImpl = com.oplus.wrapper.view.View(view).getViewRootImpl() ?: return false
            val rootView = viewRootImpl.view ?: return false
            StatusBarUtils.isTaskbarDisplayed(rootView)
        } catch (e: Throwable) { false }
    }
}
