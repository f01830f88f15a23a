/*
 * Provides screen and system-bar measurements for laying out views such as dialogs. Bar heights
 * come from window insets when the root view has them, and otherwise from the platform
 * navigation_bar_height and status_bar_height dimens. getAvailableHeight subtracts the bars and
 * the action bar from the content view height, and getDistanceToNavigationBar measures the gap
 * between a view's screen position and the navigation bar. Results need the view to be attached
 * and laid out, because root insets are null and heights are zero before that.
 */
package com.ixtavio.overseas.ad.api.utils

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

object ScreenUtils {
    /**
     * 使用 WindowInsetsCompat 获取导航栏高度
     */
    private fun getNavigationBarHeight(view: View): Int? {
        val rootWindowInsets = ViewCompat.getRootWindowInsets(view)
        return rootWindowInsets?.let {
            val insets = it.getInsets(WindowInsetsCompat.Type.navigationBars())
            insets?.bottom
        }
    }
    /**
     * Calls the Context overload of getNavigationBarHeight, not the View one, because an Activity
     * is passed. For example, content 2000, action bar 150 and nav bar 120 give 1730. If the
     * content is not taller than both bars together, its height is returned unchanged.
     */
    private fun getAvailableHeightLegacy(activity: Activity): Int {
        val availableHeight = activity.findViewById<View>(android.R.id.content).height // 获取可用内容高度
        val actionBarHeight = getActionBarHeight(activity) // 动作栏高度
        val navBarHeight = getNavigationBarHeight(activity) // 导航栏高度
        return if (availableHeight > navBarHeight + actionBarHeight) {
            availableHeight - navBarHeight - actionBarHeight
        } else {
            availableHeight - 0 // 不减去 navBarHeight，避免负数
        }
    }
    /**
     * Also subtracts the status bar top inset, so content 2000, status 80, nav 120 and action bar
     * 150 give 1650. Without root insets it falls back to the legacy calculation.
     */
    private fun getAvailableHeightWithInsets(activity: Activity): Int {
        var availableHeight: Int
        val decorView: View = activity.window.decorView
        val contentView = decorView.findViewById<View>(android.R.id.content)
        val rootWindowInsets = ViewCompat.getRootWindowInsets(decorView)
        if (rootWindowInsets != null) {
            // 状态栏顶部 + 导航栏底部 + 动作栏高度
            val insetsHeight = rootWindowInsets.getInsets(WindowInsetsCompat.Type.statusBars()).top +
                    rootWindowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom +
                    getActionBarHeight(activity)
            availableHeight = contentView.height
            // The subtraction is skipped unless the result stays positive, and the content height
            // is then returned as it is.
            if (availableHeight> insetsHeight){
                availableHeight = availableHeight- insetsHeight
            }
        } else {
            availableHeight = getAvailableHeightLegacy(activity)
        }
        return availableHeight
    }


    /**
     * 动作栏高度
     */
    fun getActionBarHeight(context: Context): Int {
        val tv = TypedValue()
        // Returns 0 when the theme does not define actionBarSize. Otherwise the attribute's
        // dimension is converted to pixels for this display.
        return if (context.theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            TypedValue.complexToDimensionPixelSize(tv.data, context.resources.displayMetrics)
        } else 0
    }

    /**
     * 获取NavigationBar的高度
     *
     * @param context: 上下文
     * @return NavigationBar的高度
     */
    fun getNavigationBarHeight(context: Context): Int {
        var result = 0
        val resources = context.resources
        // getIdentifier returns 0 when the dimen does not exist, which leaves the result at 0.
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    fun getStatusBarHeight(context: Context): Int {
        var result = 0
        val resources = context.resources
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    /**
     * Reads the system resources rather than a context's, so no context is needed. It returns 0
     * when the dimen is absent.
     */
    fun getNavBarHeight():Int{
        var result = 0
        val resources = Resources.getSystem()
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        if (resourceId != 0) {
            result = resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    /**
     * 是否存在NavigationBar
     */
    fun isNavBarVisible(window: Window):Boolean{
        // Returns true only when the decor view has a visible child whose id entry name is
        // navigationBarBackground and the decor view does not have SYSTEM_UI_FLAG_HIDE_NAVIGATION
        // set.
        var isVisible = false
        val decorView = window.decorView as ViewGroup
        var hasNavigationBar = false
        for (i in 0 until decorView.childCount) {
            val child: View = decorView.getChildAt(i)
            /* childView  R.id.navigationBarBackground  该view表示导航栏背景，在有导航栏时可见，没有导航栏或者隐藏导航栏时不可见 */
            if (child.id != View.NO_ID && "navigationBarBackground" == getResNameById(child.id,window) && child.visibility == View.VISIBLE) {
                hasNavigationBar = true
                break
            }
        }
        if (hasNavigationBar) {
            /* 未设置 SYSTEM_UI_FLAG_HIDE_NAVIGATION 时导航栏为可见状态 */
            val uiOptions = decorView.systemUiVisibility
            isVisible = (uiOptions and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)==0
        }
        return isVisible
    }

    /**
     * 是否存在NavigationBar
     */
    fun isNavBarVisible(activity: Activity):Boolean{
        return isNavBarVisible(activity.window)
    }

    /**
     * 通过ID获取控件某个资源的真实名称（String资源忽略前缀）
     *
     * @param id 控件某个资源ID
     * @return 某个资源真实名称
     */
    private fun getResNameById(id: Int,window: Window) : String{
        var name = ""
        // An id that the resources cannot resolve gives an empty name, which never matches.
        name = try {
            window.context.resources.getResourceEntryName(id)
        } catch (e: Exception) {
            ""
        }
        return name
    }
    /**
     * 获取屏幕高度
     */
    fun getRealScreenHeight(context: Context): Int {
        val heightPixels: Int
        val dm: DisplayMetrics = context.resources.displayMetrics
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // On API 30 and later the current window's bounds are used, and on older versions the
        // display metrics height of the context's resources.
        heightPixels = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = windowManager.currentWindowMetrics
            windowMetrics.bounds.height()
        } else {
            dm.heightPixels
        }
        return heightPixels
    }

    /**
     * 是否带标题栏
     */
    fun hasSystemTitleBar(activity: Activity):Boolean{
        // Returns true unless FEATURE_NO_TITLE was requested for the window.
        return !activity.window.hasFeature(Window.FEATURE_NO_TITLE)
    }

    /**
     * 获取可用高度 为内容区高度 - 系统栏 - 动作栏
     */
    fun getAvailableHeight(activity: Activity, withInsets: Boolean = true):Int{
        return if (withInsets){
            getAvailableHeightWithInsets(activity)
        }else{
            getAvailableHeightLegacy(activity)
        }
    }

    /**
     *  计算组件在屏幕中的Y坐标与导航栏之间的距离
     */
    fun getDistanceToNavigationBar(view:View,context: Activity):Int{
        // location[1] is the view's top edge on screen, not its bottom. For example, screen height
        // 2400, top 1800 and nav bar 120 give 480, and a view that overlaps the bar gives a
        // negative value.
        val location = IntArray(2)
        /* 组件左上角在屏幕中的坐标 */
        view.getLocationOnScreen(location)
        val viewBottomY = location[1]//view 左上角在屏幕中的y坐标

        // The insets height is preferred, and the resource dimen is used only when the view has no
        // root insets.
        val navigationBarHeight = getNavigationBarHeight(view) ?: getNavigationBarHeightLegacy(context)

        val realHeightPixels = getRealScreenHeight(context)
        val heightPixels= realHeightPixels //屏幕高度
        Log.i("dialog","getDistanceToNavigationBar："+navigationBarHeight+"  viewBottomY  "+viewBottomY+"  heightPixels  "+heightPixels)

        return heightPixels -  viewBottomY  - navigationBarHeight
    }


    /**
     * 通过系统资源获取NavigationBar的高度
     */
    private fun getNavigationBarHeightLegacy(context: Context): Int {
        var result = 0
        val resources = context.resources
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        }
        return result
    }
}
