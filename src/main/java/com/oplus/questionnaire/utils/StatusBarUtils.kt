/*
 * Makes an activity's status bar transparent and lays content out behind it. In dark mode it
 * clears the light status bar and light navigation bar flags. Otherwise the is_status_white
 * resource chooses between adding the light status bar flag and adding LAYOUT_STABLE.
 */
package com.oplus.questionnaire.utils

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.customer.feedback.sdk.R
import logging.DarkModeUtils

object StatusBarUtils {
    fun applyStatusBarStyle(activity: Activity) {
        val window: Window = activity.window
        val decorView: View = window.decorView
        // This assignment replaces every existing visibility flag with LAYOUT_FULLSCREEN alone, so
        // originVis below starts from that value.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        //设置状态栏颜色为透明
        window.statusBarColor = Color.TRANSPARENT
        var originVis = decorView.systemUiVisibility
        val isStatusWhiteColorRes: Boolean =
            activity.getResources().getBoolean(R.bool.is_status_white)
        // The window must draw system bar backgrounds for the transparent statusBarColor to take
        // effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        if (DarkModeUtils.isDarkMode()) {
            //暗色模式下去掉浅色状态栏和浅色导航栏
            originVis = originVis and
                (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR).inv()
        } else {
            originVis = if (!isStatusWhiteColorRes) {
                originVis or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                originVis or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
        }
        decorView.setSystemUiVisibility(originVis)
    }
}
