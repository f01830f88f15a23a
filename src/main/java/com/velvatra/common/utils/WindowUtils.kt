/*
 * Classifies the window as compact (1), medium (2) or large (3) from the configuration's dp sizes,
 * and answers related layout questions such as landscape, tablet layout and flexible-window state.
 * getWindowType first narrows the width by a side-navigation width supplied through an injected
 * ActivityCallbacks. getCurrentWindowType and getWindowTypeByDp judge the sizes as given.
 * isTabletLayout and isFlexibleWindowHidden both rely on getFlexibleWindowState2, whose -1 result
 * is treated as hidden.
 */
package com.velvatra.common.utils

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.util.Size
import android.view.WindowManager
import app.activity.ActivityCallbacks
import app.animation.DisplayUtils
import app.compat2.FeatureCompat
import com.garberex.appcompat.grid.COUIResponsiveUtils
import com.velvatra.common.MyApplication
import com.oplus.flexiblewindow.FlexibleWindowManager
import preview3.PreviewState

object WindowUtils {

    private const val TAG = "WindowUtils"
    private const val WINDOW_TYPE_COMPACT = 1
    private const val WINDOW_TYPE_MEDIUM = 2
    private const val WINDOW_TYPE_LARGE = 3
    private const val WIDTH_DP_MEDIUM = 600
    private const val WIDTH_DP_EXTEND = 840
    private const val HEIGHT_DP_MEDIUM = 900

    @JvmStatic
    fun getWindowType(context: Context?, ignoreNavi: Boolean = false): Int {
        // default is compact window type.
        var windowType = WINDOW_TYPE_COMPACT
        context ?: return windowType
        var sideNavigationContainerWidth = 0
        if (context is Activity) {
            val activityCallbacks: ActivityCallbacks? = Injector.injectFactory<ActivityCallbacks>()
            if (activityCallbacks != null) {
                sideNavigationContainerWidth = activityCallbacks.getResultCode(context, ignoreNavi)
            }
            // The getResultCode value is treated as pixels and converted to dp before it is
            // subtracted. For example, a 900dp screen width with a 300px side container at density
            // 3 gives 900 - 100 = 800dp.
            sideNavigationContainerWidth = DisplayUtils.pxToDp(context, sideNavigationContainerWidth)
        }
        FileLogger.debugWithTag(TAG, "getWindowType sideNavigationContainerWidth $sideNavigationContainerWidth")

        val windowWidthPx = context.resources.configuration.screenWidthDp - sideNavigationContainerWidth
        val windowHeightPx = context.resources.configuration.screenHeightDp
        FileLogger.debugWithTag(TAG, "screen width $windowWidthPx height $windowHeightPx")

        // Medium is checked before large, and a size that passes neither stays compact. A small
        // width skips both checks.
        if (!WindowSizeUtils.isSmallScreen(windowWidthPx)) {
            if (WindowSizeUtils.isMediumWindow(windowWidthPx, windowHeightPx)) {
                windowType = WINDOW_TYPE_MEDIUM
            } else if (WindowSizeUtils.isLargeWindow(windowWidthPx, windowHeightPx)) {
                windowType = WINDOW_TYPE_LARGE
            }
        }
        FileLogger.debugWithTag(
            TAG,
            "getWindowType ${Size(windowWidthPx, windowHeightPx)} -》 result:$windowType",
        )
        return windowType
    }

    @JvmStatic
    fun getFlexibleWindowState2(activity: Activity): Int {
        if (FeatureCompat.isAosp()) {
            return -1
        }
        if (!AndroidVersionChecks.isAtLeastOs15()) {
            return -1
        }
        val instance = FlexibleWindowManager.getInstance()
        val windowState = instance.getFlexibleWindowState(activity)
        FileLogger.warnWithTag(TAG, "getWindowState $windowState")
        return windowState
    }

    @JvmStatic
    fun getCurrentWindowType(context: Context?): Int {
        var windowType = WINDOW_TYPE_COMPACT
        context ?: return windowType
        val widthDp = context.resources.configuration.screenWidthDp
        val heightDp = context.resources.configuration.screenHeightDp

        // Unlike getWindowType, no side-navigation width is subtracted here.
        if (!isSmallScreen(context)) {
            if (COUIResponsiveUtils.isMediumScreenDp(widthDp, heightDp)) {
                windowType = WINDOW_TYPE_MEDIUM
            } else if (COUIResponsiveUtils.isLargeScreenDp(widthDp, heightDp)) {
                windowType = WINDOW_TYPE_LARGE
            }
        }
        FileLogger.debugWithTag(
            TAG,
            "getCurrentWindowType ${Size(widthDp, heightDp)} -》 result:$windowType",
        )
        return windowType
    }

    @JvmStatic
    fun getWindowTypeByDp(widthDp: Int, heightDp: Int): Int {
        // Examples: 500x800 dp is compact, 700x800 is medium, and 700x1000 or 900x800 is large.
        // Compact-screen devices are always compact.
        if (FeatureCompat.isCompactScreenDevice()) {
            return WINDOW_TYPE_COMPACT
        }
        if (widthDp < WIDTH_DP_MEDIUM) {
            return WINDOW_TYPE_COMPACT
        }
        if (widthDp < WIDTH_DP_EXTEND && heightDp < HEIGHT_DP_MEDIUM) {
            return WINDOW_TYPE_MEDIUM
        }
        return WINDOW_TYPE_LARGE
    }

    @JvmStatic
    fun isLandscape(context: Context?): Boolean {
        context ?: return false
        return context.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    @JvmStatic
    fun isTabletLayout(context: Context?): Boolean {
        // Falls back to the first entry of MyApplication.extraList when the context is not an
        // Activity.
        val activity = if (context is Activity) context else MyApplication.extraList.firstOrNull() as Activity?
        activity?.let {
            // When the flexible-window state is not -1, the answer depends only on screen width.
            // Otherwise the configuration checks below decide.
            if (!isFlexibleWindowHidden(activity)) {
                return !isSmallScreen(activity)
            }
        }
        val screenWidthDP = context?.resources?.configuration?.screenWidthDp ?: 0
        val smallestScreenWidthDp = context?.resources?.configuration?.smallestScreenWidthDp ?: 0
        FileLogger.debugWithTag(
            TAG,
            "screenWidthDP $screenWidthDP smallestScreenWidthDp $smallestScreenWidthDp",
        )
        // && binds tighter than ||, so a smallest width of 600dp or more gives true even on a
        // compact-screen device.
        return !FeatureCompat.isCompactScreenDevice() && screenWidthDP >= WIDTH_DP_MEDIUM || smallestScreenWidthDp >= WIDTH_DP_MEDIUM
    }

    @JvmStatic
    fun isSmallScreen(context: Context): Boolean {
        return COUIResponsiveUtils.isSmallScreenDp(context.resources.configuration.screenWidthDp)
    }

    @JvmStatic
    fun isCompactWindow(context: Context): Boolean {
        val isPreviewEnabled = PreviewState.isPreviewEnabled()

        // true only for a non-compact window type outside the fullscreen preview mode,
        // which turns the flow into the single window flow.
        return WINDOW_TYPE_COMPACT != getWindowType(context) && !isPreviewEnabled
    }

    /**
     * True whenever getFlexibleWindowState2 returns -1, which includes AOSP builds and versions
     * that fail the OS 15 check.
     */
    @JvmStatic
    fun isFlexibleWindowHidden(activity: Activity): Boolean = -1 == getFlexibleWindowState2(activity)

    @JvmStatic
    fun getScreenHeightPx(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val size = Point()
        // getRealSize reports the full display size, including system bars. Without a display the
        // point stays at zero and 0 is returned.
        display?.getRealSize(size)
        return size.y
    }
}
