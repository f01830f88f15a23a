/*
 * Stateless sizing and orientation helpers for list and grid screens. Most sizes come from
 * dimension resources read through the application context. getScreenSize measures the activity
 * window and then subtracts side navigation-bar insets through removeNavigationBarSize, and
 * getGridItemWidth divides that width into columns. updateUIOrientation and resetTabletOrientation
 * set the activity's requested orientation from the device type, fold state and window mode
 * reported by ModelUtils, WindowUtils and UIConfigMonitor.
 */
package com.velvatra.common.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Point
import android.graphics.Rect
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.RecyclerView
import com.velvatra.common.DimenResources
import com.velvatra.common.MyApplication
import com.velvatra.common.StyleResources
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.utils.FileLogger.debugWithTag
import com.google.android.material.appbar.AppBarLayout

object DisplayUtils {

    /**
     * 获取分割线的高度
     */
    @JvmStatic
    fun getDividerBackgroundHeight(): Float {
        return MyApplication.getAppContext()
            .resources.getDimension(DimenResources.divider_background_height)
    }

    /**
     * Always returns the same single-edit alert dialog style; nothing is chosen at runtime.
     */
    @JvmStatic
    fun getAlertDialogStyleRes(): Int {
        return StyleResources.fop_COUIAlertDialog_SingleEdit
    }

    /**
     * 获取网格列表视图分项格宽度
     */
    fun getGridItemWidth(activity: Activity, itemSpace: Int, column: Int, marginSum: Int, drawerNavWidth: Int = 0): Int {
        // A non-positive column count would divide by zero below, so it logs and returns 0
        // instead.
        if (column <= 0) {
            debugWithTag("KtViewUtils", "getGridItemWidth error: item count=$column")
            return 0
        }

        // A positive drawerNavWidth replaces the window width, so the grid is sized to that pane;
        // otherwise the window width minus side navigation bars is used.
        val width = if (drawerNavWidth <= 0)  getScreenSize(activity).x else drawerNavWidth
        debugWithTag("KtViewUtils", "getGridItemWidth width=$width, $column  " +
                "itemSpace=$itemSpace  margin=$marginSum")
        // Example: width 1080, marginSum 48, itemSpace 12 and column 4 give (1080 - 48 - 36) / 4 =
        // 249; integer division drops any remainder.
        return if (width <= 0) {
            0
        } else {
            (width - marginSum - (itemSpace * (column - 1))) / column
        }
    }

    /**
     * 获取列表占位高度 通过单项高度*数量
     */
    @JvmStatic
    fun getSortListPaddingTotal(count: Int = 1): Int {
        // Read in pixels on each call and scaled by count, so count 0 yields 0 and count 3 yields
        // three times the top padding.
        val sortListPaddingTop = MyApplication.getAppContext()
            .resources.getDimensionPixelSize(DimenResources.sort_list_padding_top)
        return count * sortListPaddingTop
    }

    fun getAppBarTotalHeight(appBarLayout: AppBarLayout?, count: Int = 1): Int {
        // A null or not-yet-measured app bar adds 0, so before layout the result is only the
        // sort-list padding.
        return (appBarLayout?.measuredHeight ?: 0) + getSortListPaddingTotal(count)
    }

    /** The list's top padding under the app bar: getAppBarTotalHeight under the name pages call. */
    fun getRecyclerViewTopPadding(appBarLayout: AppBarLayout?, count: Int = 1): Int =
        getAppBarTotalHeight(appBarLayout, count)

    @JvmStatic
    fun getListBottomPadding(recyclerView: RecyclerView, footerView: View?): Int {
        // With children present the padding is margin plus footer; an empty list gets a fixed
        // resource value instead.
        return if (recyclerView.childCount > 0) {
            val resources = MyApplication.getAppContext().resources
            val bottomMargin = resources.getDimensionPixelSize(DimenResources.ftp_text_margin_bottom)
            var footerHeight = footerView?.measuredHeight ?: 0
            // A missing or unmeasured footer counts as twice the margin; for example, a 16px
            // margin gives 16 + 32 = 48px in total.
            if (footerHeight <= 0) {
                footerHeight = 2 * bottomMargin
            }
            bottomMargin + footerHeight
        } else {
            MyApplication.getAppContext().resources.getDimensionPixelSize(DimenResources.file_list_bottom_padding)
        }
    }

    @JvmStatic
    @SuppressLint("InternalInsetResource", "DiscouragedApi")
    fun getNavigationBarHeight(context: Context): Int {
        val resources = context.resources
        // Looks the dimension up by name in the platform's resources; getIdentifier returns 0 when
        // it is not found, which leads to the final return 0.
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")

        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId)
        }
        return 0
    }

    @JvmStatic
    fun isViewVisible(view: View): Boolean {
        // Checks run in order: hidden state, then zero size, then position against the parent's
        // visible area; a view without a View parent counts as not visible.
        return when {
            view.visibility == View.GONE || view.visibility == View.INVISIBLE -> false
            view.width <= 0 || view.height <= 0 -> false
            else -> {
                val parentView = view.parent as? View ?: return false

                val rootRect = Rect()
                // getLocalVisibleRect fills rootRect in the parent's own coordinates, the same
                // frame as view.top and view.bottom.
                parentView.getLocalVisibleRect(rootRect) // 父容器可见区域

                // 考虑父容器的padding
                val verticalOffset = parentView.paddingTop

                // The child ends before the parent's top padding starts.
                if (view.bottom < verticalOffset) return false // 顶部被遮挡

                // Visible when the child's top is at or above the visible bottom less the bottom
                // padding; only vertical placement is checked.
                view.top <= rootRect.bottom - parentView.paddingBottom
            }
        }
    }

    @JvmStatic
    @Suppress("DEPRECATION")
    fun removeNavigationBarSize(activity: Activity, screenSize: Point) {
        // Insets are null when the decor view is not attached, and the size is then left
        // unchanged.
        val rootWindowInsets = ViewCompat.getRootWindowInsets(activity.window.decorView.rootView)
        val insets = rootWindowInsets?.getInsets(WindowInsetsCompat.Type.navigationBars())
        insets?.let {
            debugWithTag("KtViewUtils", "removeSoftNavigationBarSizeIfNeed  $it")
            // Only the width shrinks, by the left and right navigation insets; a bottom bar never
            // changes y.
            screenSize.x = screenSize.x - it.right - it.left
        }
    }

    @JvmStatic
    fun resetTabletOrientation(activity: Activity) {
        // Phones keep their current orientation; only tablets are set to follow the user.
        if (!ModelUtils.isTablet()) {
            return
        }
        debugWithTag("KtViewUtils", "resetTabletUIOrientation")
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
    }

    @JvmStatic
    fun updateUIOrientation(activity: Activity, orientation: Int?) {
        val isTablet = ModelUtils.isTablet()
        // An explicit orientation wins; otherwise a folded small-screen non-tablet is forced to
        // portrait and every other case follows the user.
        val requiredOrientation =
            orientation ?: if (UIConfigMonitor.instance.isFolded() && WindowUtils.isSmallScreen(activity) && !isTablet) {
                debugWithTag("KtViewUtils", "updateUIOrientation SCREEN_ORIENTATION_PORTRAIT")
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else {
                debugWithTag("KtViewUtils", "updateUIOrientation SCREEN_ORIENTATION_USER")
                ActivityInfo.SCREEN_ORIENTATION_USER
            }
        // This block and the next two write only when the value differs: normal full-screen
        // windows, flexible component activities in multi-window, and folded non-tablets in
        // multi-window.
        if (!UIConfigMonitor.isZoomWindowPortrait() && !activity.isInMultiWindowMode) {
            if (activity.requestedOrientation != requiredOrientation) {
                activity.requestedOrientation = requiredOrientation
            }
        }
        if ((activity is androidx.activity.ComponentActivity && UIConfigMonitor.instance.isFlexibleActivity(activity)) && activity.isInMultiWindowMode) {
            if (activity.requestedOrientation != requiredOrientation) {
                activity.requestedOrientation = requiredOrientation
            }
        }
        if (!isTablet && UIConfigMonitor.instance.isFolded() && activity.isInMultiWindowMode) {
            if (activity.requestedOrientation != requiredOrientation) {
                activity.requestedOrientation = requiredOrientation
            }
        }
        // In portrait zoom windows the orientation is written unconditionally, even when equal,
        // after the checks above.
        if (UIConfigMonitor.isZoomWindowPortrait()) {
            activity.requestedOrientation = requiredOrientation
        }
    }

    /**
     * Returns (0, 0) for a null activity.
     */
    fun getScreenSize(activity: Activity?): Point {
        val screenSize = Point()
        if (activity != null) {
            // API 30 and up read the current window bounds; older versions use the deprecated
            // default display size. In either case the width then loses the navigation-bar insets.
            if (AndroidVersion.isAtLeastApi30()) {
                screenSize.x = activity.windowManager.currentWindowMetrics.bounds.width()
                screenSize.y = activity.windowManager.currentWindowMetrics.bounds.height()
            } else {
                val windowManager = activity.windowManager
                val display = windowManager.defaultDisplay
                screenSize.x = display.width
                screenSize.y = display.height
            }
            removeNavigationBarSize(activity, screenSize)
        }
        return screenSize
    }
}

/** The callers' name for [DisplayUtils]. */
typealias ViewUtils2 = DisplayUtils

/** The pages' other name for the same helpers. */
typealias KtViewUtils = DisplayUtils
