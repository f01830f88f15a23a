/*
 * Sets status and navigation bar appearance for activities and builds placeholder views the height
 * of the status bar. Navigation-bar changes pass through one gate. On API 31 and above, an
 * activity gets a transparent edge-to-edge bar only if it is a BaseVMActivity with edge-to-edge
 * enabled, is in gesture navigation mode and is not one of the two main activity classes.
 * resetAdaptingNavigationBarForOS12 undoes this under the same gate. applyNavigationBarColor sets
 * a color first and then runs the gate, so on pages that pass the gate its color is replaced by
 * transparency.
 */
package com.velvatra.common.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import barstyle.BarStyle
import com.garberex.appcompat.contextutil.COUIContextUtil as ColorUtils
import com.garberex.appcompat.panel.m_2
import com.velvatra.common.BoolResourceIds
import com.velvatra.common.DimenResources
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseVMActivity
import darkmode.DarkModeChecker

object StatusBarUtils {
    @JvmStatic
    fun adaptNavigationBarForOS12(activity: Activity) {
        if (AndroidVersionChecks.isAtLeastApi31()) {
            activity.let { act ->
                val isAdaptNavigationBar = isAdaptNavigationBar(act)
                val isGestureNavMode = isGestureNavMode(act)
                FileLogger.debugWithTag(
                    "StatusBarUtil",
                    "adaptNavigationBarForOS12 isGestureNavMode :$isGestureNavMode  isAdaptNavigationBar:$isAdaptNavigationBar"
                )
                // All three conditions must hold, and the two main activity classes keep their
                // default bar handling.
                if (isAdaptNavigationBar && isGestureNavMode && !isMainActivity(act)) {
                    // Lets content draw behind the navigation bar, and the bar is made transparent
                    // with no enforced contrast scrim so that the content shows through.
                    act.window.setDecorFitsSystemWindows(false)
                    act.window.isNavigationBarContrastEnforced = false
                    act.window.navigationBarColor = Color.TRANSPARENT
                }
            }
        }
    }

    @JvmStatic
    fun clearWindowInsetsListener(view: View) {
        view.setOnApplyWindowInsetsListener(null)
    }

    @JvmStatic
    fun isAdaptNavigationBar(activity: Activity?): Boolean {
        (activity as? BaseVMActivity)?.let {
            // Only BaseVMActivity subclasses can opt in, and null or any other activity gives
            // false.
            return it.isEdgeToEdgeEnable()
        }
        return false
    }

    @JvmStatic
    fun isGestureNavMode(context: Activity? = null): Boolean {
        // Read through the application context. A missing setting defaults to 0, so only stored
        // values 2 or 3 count as gesture mode.
        val mode = Settings.Secure.getInt(
            MyApplication.getContext().contentResolver,
            "hide_navigationbar_enable", 0
        )
        return mode == 2 || mode == 3
    }

    /**
     * With gesture navigation the page draws to the screen's bottom edge and the system bar's inset
     * is handed to the page's own bottom bars instead of padding the whole view.
     */
    @JvmStatic
    fun shouldSeparateNavPadding(): Boolean = isGestureNavMode()

    @JvmStatic
    fun isMainActivity(activity: Activity): Boolean {
        // Class names must match exactly, so a subclass of either activity is not treated as a
        // main activity.
        return activity::class.java.name == "com.oplus.filemanager.main.ui.MainActivity" ||
            activity::class.java.name == "com.oplus.filemanager.main.ui.ExportMainActivity"
    }

    @JvmStatic
    fun shouldShowGestureNavBar(context: Context): Boolean {
        // Returns true when the setting is 0 or absent, and false for any other stored value. The
        // value is logged at error level whatever it is.
        val customValue = Settings.Secure.getInt(
            context.contentResolver,
            "gesture_side_hide_bar_prevention_enable", 0
        )
        FileLogger.errorWithTag("StatusBarUtil", "checkShowGestureNavBar value:$customValue")
        return customValue == 0
    }

    @JvmStatic
    fun getBarColor(context: Context): Int {
        // Resolved from the given context's theme, and resetAdaptingNavigationBarForOS12 uses it
        // to bring back an opaque bar.
        return ColorUtils.getAttrColor(context, com.oplus.filemanager.R.attr.couiColorBar)
    }

    @JvmStatic
    fun getStatusBarHeight(): Int {
        return m_2.l(MyApplication.getAppContext())
    }

    /**
     * 创建状态栏高度的view
     * @param bgColor 设置view的bg颜色，传0默认为coui_statusbar_bg
     * @return View
     */
    @JvmStatic
    fun createStatusBarView(context: Context?, @ColorRes bgColor: Int = com.oplus.filemanager.R.color.coui_transparence): View? {
        // A null context gives null instead of a view.
        if (context == null) return null
        val statusBarHeight = m_2.l(context)
        return ImageView(context).apply {
            // A value of 0 selects the drawable background. The default argument is a color
            // resource, so a call without bgColor gets a transparent color, not the drawable.
            if (bgColor == 0) {
                setBackgroundResource(com.oplus.filemanager.R.drawable.coui_statusbar_bg)
            } else {
                setBackgroundColor(context.getColor(bgColor))
            }
            scaleType = ImageView.ScaleType.FIT_XY
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight)
        }
    }

    /**
     * Check if taskbar is displayed
     *
     * @param rootView View
     * @return Boolean
     */
    @JvmStatic
    fun isTaskbarDisplayed(rootView: View?): Boolean {
        // With no view, or with no root insets (for example when the view is not attached), the
        // taskbar counts as not displayed.
        if (rootView == null) return false
        val windowInsetsController = ViewCompat.getRootWindowInsets(rootView)
        val insets = if (windowInsetsController != null) {
            val windowInsets = WindowInsetsCompat.Type.navigationBars()
            windowInsetsController.getInsets(windowInsets)
        } else null
        val taskbarHeight =
            rootView.resources.getDimensionPixelSize(DimenResources.navigation_gesture_taskbar_height)
        FileLogger.debugWithTag(
            "StatusBarUtil",
            "isDisplayTaskbar navigationBarHeight ${insets?.bottom}  taskbarHeight:$taskbarHeight"
        )
        // True only when the bottom navigation-bar inset is larger than the taskbar dimension. For
        // example, a 120px inset against a 100px dimension gives true, while missing insets count
        // as 0 and give false.
        return (insets?.bottom ?: 0) > taskbarHeight
    }

    @JvmStatic
    fun resetAdaptingNavigationBarForOS12(activity: Activity) {
        if (AndroidVersionChecks.isAtLeastApi31()) {
            activity.let { act ->
                val isGestureNavMode = isGestureNavMode(act)
                val isAdaptNavigationBar = isAdaptNavigationBar(act)
                FileLogger.debugWithTag(
                    "StatusBarUtil",
                    "resetAdaptingNavigationBarForOS12 isGestureNavMode :$isGestureNavMode  isAdaptNavigationBar:$isAdaptNavigationBar"
                )
                // Mirrors adaptNavigationBarForOS12 under the same gate. It turns insets fitting
                // and the contrast scrim back on and gives the bar an opaque color from the theme.
                if (isAdaptNavigationBar && isGestureNavMode && !isMainActivity(act)) {
                    act.window.setDecorFitsSystemWindows(true)
                    act.window.isNavigationBarContrastEnforced = true
                    act.window.navigationBarColor = getBarColor(context = act)
                }
            }
        }
    }

    /**
     * 设置页面导航栏的颜色。
     * @param color 导航栏颜色,默认为背景色
     */
    @JvmStatic
    fun applyNavigationBarColor(activity: Activity, @ColorRes color: Int = -1) {
        // The two main activity classes are left untouched, and that includes the API 31
        // adaptation below.
        if (isMainActivity(activity)) return
        activity.let { aty ->
            if (AndroidVersionChecks.getSdkInt() >= Build.VERSION_CODES.LOLLIPOP) {
                if (!DarkModeChecker.isDarkMode(aty)) {
                    // A color of -1 selects the themed card-background attribute; any other value
                    // is treated as a color resource ID.
                    aty.window.navigationBarColor = if (color != -1) {
                        aty.resources.getColor(color, aty.theme)
                    } else {
                        ColorUtils.getAttrColor(aty, com.oplus.filemanager.R.attr.couiColorBackgroundWithCard)
                    }
                } else {
                    // In dark mode the requested color is ignored and the bar becomes transparent
                    // with no contrast scrim.
                    aty.window.isNavigationBarContrastEnforced = false // 设置导航栏无边框
                    aty.window.navigationBarColor = Color.TRANSPARENT // 设置透明
                }
            }
            // Runs after the color is set, so on qualifying API 31 gesture-mode pages its
            // transparent setting wins over the color chosen above.
            adaptNavigationBarForOS12(activity)
        }
    }

    /**
     * 批量修改 activity的颜色
     * @param activity Activity
     */
    @JvmStatic
    fun setStatusBarStyle(activity: Activity) {
        activity.let {
            val window = it.window
            val decorView = it.window.decorView
            if (AndroidVersionChecks.getSdkInt() >= Build.VERSION_CODES.LOLLIPOP) {
                // Replaces every earlier system UI flag with layout-fullscreen, so any light-bar
                // flags set before are cleared before the checks below run.
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                window.statusBarColor = Color.TRANSPARENT
            }
            // Read after that overwrite, so on API 21 and above uiOptions starts as just the
            // fullscreen layout flag.
            var uiOptions = decorView.systemUiVisibility
            val btMode = BarStyle.getMode()
            val isStatusWhite = activity.resources.getBoolean(BoolResourceIds.is_status_white)
            // Any other BarStyle mode keeps only the fullscreen flag and the transparent status
            // bar set above.
            if (btMode >= 6 || btMode == 0) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                decorView.systemUiVisibility = if (DarkModeChecker.isDarkMode(it)) {
                    // Dark mode clears both light-bar flags, so the system draws light bar icons.
                    uiOptions and (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR).inv()
                } else {
                    if (AndroidVersionChecks.getSdkInt() >= Build.VERSION_CODES.M) {
                        // When isStatusWhite is true, light status icons are skipped and only the
                        // stable-layout flag is added.
                        if (!isStatusWhite) {
                            uiOptions or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        } else {
                            uiOptions or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        }
                    } else {
                        uiOptions or 0x00000010
                    }
                }
            }
        }
    }

    /** applyNavigationBarColor under the name the pages call. */
    @JvmStatic
    fun setNavigationBarColor(activity: Activity, @ColorRes color: Int) = applyNavigationBarColor(activity, color)

    /** A status-bar-high placeholder view for the top of an app bar. */
    @JvmStatic
    fun createPlaceholderView(context: Context?): View? = createStatusBarView(context)
}
