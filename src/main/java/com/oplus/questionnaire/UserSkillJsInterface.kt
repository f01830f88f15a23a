/*
 * Exposes to page JavaScript a back action, toasts, a night-mode query and status bar coloring,
 * each doing nothing, or returning false, once the activity is finishing or destroyed. Color
 * changes hop to the UI thread, since JavaScript interface calls arrive on a WebView background
 * thread, and then tint the status bar, navigation bar and content background alike.
 */
package com.oplus.questionnaire

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.widget.Toast
import logging.DarkModeUtils
import com.velvatra.common.utils.Logger2

internal class UserSkillJsInterface(private val activity: Activity) {
    @JavascriptInterface
    fun pressBackArrow() {
        if (activity.isDestroyed || activity.isFinishing) {
            return
        }
        Logger2.d("QuestionnaireActivity", "UserSkillJsInterface pressBackArrow")

        // Closes the whole activity rather than going back in the page's history.
        activity.finish()
    }

    @JavascriptInterface
    fun showToast(toastContent: String) {
        // An empty message shows no toast.
        if (toastContent.length <= 0 || activity.isDestroyed || activity.isFinishing) {
            return
        }
        Logger2.d("QuestionnaireActivity", "UserSkillJsInterface showToast toastContent = $toastContent")

        Toast.makeText(activity, toastContent, Toast.LENGTH_SHORT).show()
    }

    @JavascriptInterface
    fun isNightMode(): Boolean {
        if (activity.isDestroyed || activity.isFinishing) {
            // A gone activity reports day mode.
            return false
        }
        val isNightMode = DarkModeUtils.isNightMode()
        Logger2.d("QuestionnaireActivity", "UserSkillJsInterface isNightMode = $isNightMode")
        return isNightMode
    }

    @JavascriptInterface
    fun setStatusBarBackgroundColor(color: String) {
        if (activity.isDestroyed || activity.isFinishing) {
            return
        }

        Logger2.d("QuestionnaireActivity", "UserSkillJsInterface setStatusBarBackgroundColor color = $color")
        activity.runOnUiThread { applyStatusBarColor(color) }
    }

    private fun applyStatusBarColor(colorString: String) {
        val window = activity.window
        // Clearing translucency and enabling system bar background drawing lets statusBarColor
        // take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // parseColor accepts forms like #RRGGBB or #AARRGGBB. Other text throws
        // IllegalArgumentException, which is logged and the color change is skipped.
        val color = try {
            Color.parseColor(colorString)
        } catch (e: IllegalArgumentException) {
            Logger2.d("QuestionnaireActivity", "UserSkillJsInterface invalid color = $colorString")
            return
        }
        window.statusBarColor = color
        window.navigationBarColor = color
        // The content view gets the same color so the page matches the bars, e.g. #FFFFFF turns
        // all three white.
        val decorContent = window.decorView.findViewById<View>(android.R.id.content)
        decorContent.setBackgroundColor(color)
    }
}
