/*
 * Drives a bottom navigation bar found by view id in an Activity: it binds the view lazily, builds
 * its menu from the current NavigationType, and shows, hides, enables and resizes its items. The
 * view and the item map are filled in initNavigationView, and enable settings that arrive before
 * then are queued in pendingOps and replayed once the menu exists. The item tier (7, 6 or 5) comes
 * from the parent container's width and is stored in MoreItemController.menuLevel; refreshMenu
 * uses it to show or hide the copy and detail items and to pick the item layout type. Layout
 * changes of the bar re-run refreshMenu, and the lifecycle observer registered in the constructor
 * lets onDestroy drop the view reference.
 */
package com.velvatra.common.controller.navigation

import android.app.Activity
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Lifecycle
import app.animation.DisplayUtils
import app.navigation.NavigationActions
import navigation.NavigationEnableOp
import app.navigation.NavigationGate
import app.navigation.NavigationListener
import com.garberex.appcompat.grid.COUIResponsiveUtils
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.velvatra.common.IdResources
import com.velvatra.common.MyApplication
import com.velvatra.common.controller.BaseLifeController
import com.velvatra.common.controller.MoreItemController
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.StatusBarUtils
import com.velvatra.common.view.NavigationView
import com.garberex.appcompat.bottomnavigation.COUINavigationView as AnimatedNavigationView
import com.garberex.appcompat.contextutil.COUIContextUtil as ColorUtils
import com.oplus.filemanager.R.attr as ColorRes

class NavigationController : BaseLifeController, NavigationActions {

    private val lifecycle: Lifecycle
    private val containerId: Int
    private val initialType: NavigationType
    companion object {
        /**
         * Null-tolerant extension: a null item is ignored instead of throwing.
         */
        fun MenuItem?.setItemEnabled(enabled: Boolean) {
            if (this != null) {
                isEnabled = enabled
            }
        }
    }

    /**
     * Null until initNavigationView finds the view, and again after onDestroy, so every use goes
     * through a safe call.
     */
    private var navigationView: AnimatedNavigationView? = null
    /**
     * Changed by setNavigationType; initialType keeps the constructor value for getBaseType.
     */
    private var menuType: NavigationType
    private var decorator: BottomMarginDecorator? = null

    /**
     * Last visibility requested through postVisibility or hideNavigation; isNavigationShowing
     * returns it only while the view exists and is not GONE.
     */
    private var navigationVisible: Boolean = false

    /**
     * Item id to MenuItem from menuType.buildMenu. While it is null, setNavigateItemAble queues
     * its settings instead of applying them.
     */
    private var menuItems: HashMap<Int, MenuItem>? = null
    var listener: NavigationCallback? = null
    /**
     * 主线程 Handler
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * 控件尚未初始化前缓存的导航配置，绑定完成后统一应用。
     */
    private val pendingOps = mutableListOf<NavigationListener>()

    /**
     * 导航构造函数
     * @param lifecycle 生命周期
     * @param initialType 初始菜单类型
     * @param containerId 导航控件的视图 id
     */
    constructor(lifecycle: Lifecycle, initialType: NavigationType = NavigationType.DEFAULT, containerId: Int) {
        this.lifecycle = lifecycle
        this.menuType = initialType
        this.initialType = initialType
        this.containerId = containerId
        // This registration is what lets onDestroy run when the lifecycle ends.
        lifecycle.addObserver(this)
    }

    /**
     * 设置导航回调
     */
    fun setNavigationCallback(listener: NavigationCallback?) {
        this.listener = listener
    }

    /**
     * 导航动画控制
     */
    fun postVisibility(activity: Activity?, visible: Boolean) {
        activity ?: return
        // Runs at once when already on the UI thread, otherwise posts, so callers on any thread
        // can use it.
        activity.runOnUiThread {
            FileLogger.debugWithTag(
                "NavigationController",
                "setAnimationVisibility display:$visible $navigationView"
            )
            navigationVisible = visible
            // Set to VISIBLE in both directions so show() and hide() act on a drawn view; this
            // method never sets GONE, unlike hideNavigation.
            navigationView?.visibility = View.VISIBLE
            if (visible) {
                navigationView?.show()
            } else {
                navigationView?.hide()
            }
        }
    }

    fun applyMenuEnable(menuEnable: NavigationGate) {
        // The tier is recomputed first and the menu refreshed only when it changed. Unlike
        // setNavigateItemAble, nothing is queued while the map is null, so the gate is dropped
        // then.
        val menuSize = computeToolSize()
        if (menuSize != MoreItemController.menuLevel) {
            MoreItemController.menuLevel = menuSize
            refreshMenu()
        }
        menuItems?.let {
            menuType.setNavigateItemAble(it, menuEnable)
        }
    }

    /**
     * 重置导航布局的左右间距，确保元素撑满容器。
     */
    fun clearHorizontalMargins(view: AnimatedNavigationView) {
        (view.layoutParams as? CoordinatorLayout.LayoutParams)?.let { params ->
            params.leftMargin = 0
            // Only applied when the params are CoordinatorLayout.LayoutParams; they are edited in
            // place and not reassigned.
            params.rightMargin = 0
        }
    }

    /**
     * 设置导航控件的可见性
     */
    fun setNavigationVisibility(visibility: Int) {
        navigationView?.visibility = visibility
    }

    /**
     * 导航入口
     */
    override fun showNavigation(activity: Activity, width: Int) {
        showMenuPart(activity, width)
    }

    /**
     * 菜单部分显示
     */
    private fun showMenuPart(activity: Activity, width: Int) {
        // Binding comes first so the visibility check below sees the bar; a fresh binding with
        // cache=true leaves it INVISIBLE with a collapse queued.
        applyAnimationStart(activity)
        if (navigationView?.visibility == View.INVISIBLE) {
            // Posting behind the collapse queued during binding makes the bar show from its
            // collapsed state.
            navigationView?.post { postVisibility(activity, true) }
        } else {
            postVisibility(activity, true)
        }
        if (!StatusBarUtils.isMainActivity(activity)) {
            // Non-main activities get their system bar color here; detachNavigation and
            // hideNavigation put back the card background color.
            activity.window.navigationBarColor = StatusBarUtils.getBarColor(activity)
        }

        val screenWidth = getOrFetchScreenWidth(width, activity)
        StatusBarUtils.resetAdaptingNavigationBarForOS12(activity)

        // A width of 0 means both the argument and the window lookup failed, so the layout type is
        // left as it was.
        if (screenWidth > 0) {
            resetLayoutByType(DisplayUtils.pxToDp(activity, screenWidth))
        }
        FileLogger.debugWithTag("NavigationController", "showNavigation menuType:$menuType")
    }

    private fun applyAnimationStart(activity: Activity?) {
        activity ?: return
        initNavigationView(activity, true)
    }

    /**
     * 获取或获取屏幕宽度
     */
    private fun getOrFetchScreenWidth(width: Int, activity: Activity?): Int {
        // A nonzero caller width wins. Otherwise API 30+ reads the current window bounds and older
        // releases the display width; a null activity yields 0.
        return if (width != 0) {
            width
        } else {
            if (AndroidVersionChecks.isAtLeastApi30()) {
                activity?.windowManager?.currentWindowMetrics?.bounds?.width() ?: 0
            } else {
                @Suppress("DEPRECATION")
                activity?.windowManager?.defaultDisplay?.width ?: 0
            }
        }
    }

    /**
     * 根据类型重置布局
     */
    private fun resetLayoutByType(screenWidthDp: Int) {
        // Strict comparison: 700 dp gives type 0, while exactly 600 dp gives type 1.
        if (screenWidthDp > 600) {
            navigationView?.setItemLayoutType(0)
        } else {
            navigationView?.setItemLayoutType(1)
        }
    }

    /**
     * Always refreshes, unlike the enable paths that refresh only when the tier changed.
     */
    fun resetMenuSize() {
        MoreItemController.menuLevel = computeToolSize()
        refreshMenu()
    }

    /**
     * 刷新菜单项
     */
    fun refreshMenu() {
        // The tier is taken from the current parent width, but MoreItemController.menuLevel is not
        // updated here.
        updateCopyAndDetail(computeToolSize())
    }

    /** True when [item] is one of this bar's own items. */
    fun isOwnMenuItem(item: MenuItem): Boolean = menuItems?.containsKey(item.itemId) == true

    /** Told when one of the bar's items is tapped; null stops telling. */
    fun setMenuClickListener(listener: NavigationBarView.OnItemSelectedListener?) {
        navigationView?.setOnItemSelectedListener(listener)
    }

    /** The upload-to-cloud item shows only while [visible] and the cloud drive is supported. */
    fun updateCloudState(visible: Boolean, supported: Boolean) {
        // Does nothing before binding or when the map has no upload item.
        menuItems?.get(IdResources.navigation_upload_cloud)?.isVisible = visible && supported
    }

    /**
     * 控制导航
     */
    override fun setNavigateItemAble(copy: Boolean, createFolder: Boolean, rename: Boolean, delete: Boolean, secureSpace: Boolean, tagFile: Boolean) {
        val menuSize = computeToolSize()
        if (menuSize != MoreItemController.menuLevel) {
            MoreItemController.menuLevel = menuSize
            refreshMenu()
        }
        menuItems?.let {
            menuType.setNavigateItemAble(it, copy, createFolder, rename, delete, secureSpace, tagFile)
        } ?: run {
            // Only the latest settings are kept: an earlier queued NavigationEnableOp is removed
            // first, so binding replays a single set.
            pendingOps.removeIf { it is NavigationEnableOp }
            pendingOps.add(NavigationEnableOp(copy, createFolder, rename, delete, secureSpace, tagFile))
        }
    }

    /**
     * 构建导航菜单
     */
    private fun buildMenu(): HashMap<Int, MenuItem>? {
        // Returns null without touching menuItems when no view is bound.
        val list = menuType.buildMenu(navigationView ?: return null)

        menuItems = list

        return list
    }

    /**
     * 更新复制和查看详情
     */
    fun updateCopyAndDetail(itemSize: Int) {
        FileLogger.debugWithTag("NavigationController", "updateCopyAndDetail itemSize= $itemSize")
        // Before binding there is nothing to toggle, and the layout-type step below is skipped
        // too.
        menuItems ?: return

        // For example, tier 6 keeps copy but hides detail; any other value matches no branch and
        // leaves both as they are.
        when (itemSize) {
            7 -> { // 大屏幕工具栏
                menuItems?.run {
                    get(IdResources.navigation_copy)?.isVisible = true
                    get(IdResources.navigation_detail)?.isVisible = true
                }
            }
            6 -> { // 中屏幕工具栏
                menuItems?.run {
                    get(IdResources.navigation_copy)?.isVisible = true
                    get(IdResources.navigation_detail)?.isVisible = false
                }
            }
            5 -> { // 小屏幕工具栏
                menuItems?.run {
                    get(IdResources.navigation_copy)?.isVisible = false
                    get(IdResources.navigation_detail)?.isVisible = false
                }
            }
        }
        // Uses the parent container width rather than the screen width used in showMenuPart; an
        // unmeasured parent (0) skips this step.
        getNavigationWidth().takeIf { it > 0 }?.let { width ->
            val screenWidthDp = DisplayUtils.pxToDp(MyApplication.getContext(), width)
            FileLogger.debugWithTag("NavigationController", "screenWidthDp = $screenWidthDp")
            if (screenWidthDp > 600) {
                navigationView?.setItemLayoutType(0)
            } else {
                navigationView?.setItemLayoutType(1)
            }
        }
    }

    /**
     * 调整导航控件的底部内边距，仅在 SDK 34 以上生效
     */
    fun adjustBottomPadding(bottomPadding: Int) {
        // The check is inclusive, so API 34 itself returns here and only later releases reach the
        // padding.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return
        }
        // Bars that are not a NavigationView are ignored, and an unchanged padding is not applied
        // again.
        val view = navigationView as? NavigationView
        if (view != null && view.bottomPadding != bottomPadding) {
            view.applyBottomPadding(bottomPadding)
        }
    }

    /**
     * 计算工具栏尺寸
     */
    internal fun computeToolSize(): Int {
        // Large is checked before medium, and each check reads the parent width again; a 0 width
        // is passed to the checks as it is.
        return when {
            COUIResponsiveUtils.isLargeScreen(MyApplication.getContext(), getNavigationWidth()) -> 7
            COUIResponsiveUtils.isMediumScreen(MyApplication.getContext(), getNavigationWidth()) -> 6
            else -> 5
        }
    }

    internal fun getNavigationWidth(): Int {
        // 0 when no view is bound, its parent is not a ViewGroup, or the parent has not been
        // measured yet.
        val parentWidth = (navigationView?.parent as? ViewGroup)?.width ?: 0
        FileLogger.debugWithTag("NavigationController", "getContainerWidth parentWidth:$parentWidth")
        return parentWidth
    }

    fun getNavigationType(): NavigationType {
        return menuType
    }

    override fun onDestroy() {
        // Only the view is dropped; a later initNavigationView finds the view again, rebuilds
        // menuItems and replays whatever pendingOps still holds.
        navigationView = null
    }

    fun getBaseType(): NavigationType {
        return initialType
    }

    fun detachNavigation(activity: Activity) {
        // Dropping queued settings keeps a later binding from replaying state meant for the
        // previous screen.
        pendingOps.clear()
        val component = navigationView
        if (component != null) {
            // Item taps stop reaching the activity; the bar is then hidden by animation and is not
            // set to GONE.
            component.setOnItemSelectedListener(null as NavigationBarView.OnItemSelectedListener?)
            postVisibility(activity, false)

            if (!StatusBarUtils.isMainActivity(activity)) {
                activity.window.navigationBarColor =
                    ColorUtils.getAttrColor(
                        activity,
                        ColorRes.couiColorBackgroundWithCard
                    )
            }
        }

        // Runs even when no view was ever bound.
        StatusBarUtils.adaptNavigationBarForOS12(activity)
    }

    /**
     * 隐藏导航菜单
     * @param activity 当前Activity
     */
    fun hideNavigation(activity: Activity) {
        navigationVisible = false
        pendingOps.clear()
        val component = navigationView
        if (component != null) {
            component.setOnItemSelectedListener(null as NavigationBarView.OnItemSelectedListener?)
            // Hidden at once without animation, which also makes isNavigationShowing return false.
            component.visibility = View.GONE
            if (!StatusBarUtils.isMainActivity(activity)) {
                activity.window.navigationBarColor =
                    ColorUtils.getAttrColor(
                        activity,
                        ColorRes.couiColorBackgroundWithCard
                    )
            }
        }

        StatusBarUtils.adaptNavigationBarForOS12(activity)
    }

    fun initNavigationView(activity: Activity, cache: Boolean) {
        // The first successful call binds and wires the view; later calls only reattach the
        // activity as the item listener.
        if (navigationView == null) {
            // When findViewById gives null nothing is bound, navigationView stays null and the
            // next call tries again.
            navigationView = activity.findViewById<AnimatedNavigationView>(containerId)?.also { view: AnimatedNavigationView ->
                FileLogger.errorWithTag("NavigationController", "initNavigationView buildMenu start...")
                val ops = menuType.buildMenu(view)
                menuItems = ops
                if (ops != null) {
                    FileLogger.errorWithTag("NavigationController", "initNavigationView opList:${pendingOps.size} ${Thread.currentThread()}")
                    // Queued settings are replayed against the new map but not removed, so they
                    // are replayed again after a rebinding.
                    pendingOps.forEach { it.onNavigationEvent(menuType, ops) }
                }

                // 设置导航项选择事件
                view.setOnItemSelectedListener(activity as? NavigationBarView.OnItemSelectedListener)
                // Wraps the bar so its bottom margin can be read and set as a single property.
                decorator = BottomMarginDecorator().addView(view)
                clearHorizontalMargins(view)

                view.setOnAnimatorShowHideListener(object : AnimatedNavigationView.OnNavigationShowHideListener {
                    override fun onAnimationShowStart() {
                        FileLogger.debugWithTag("NavigationController", "onAnimationShowStart")
                    }
                    override fun onAnimationHideEnd() {
                        // Hide and show animation ends are forwarded to the callback set through
                        // setNavigationCallback.
                        listener
                        ?.onHideAnimationEnd()
                    }
                    override fun onAnimationShowUpdate(vi: Int) {}
                    override fun onAnimationHideUpdate(i: Int) {}
                    override fun onAnimationShowEnd() {
                        FileLogger.debugWithTag("NavigationController", "onAnimationShowEnd")
                        listener
                        ?.onShowAnimationEnd()
                    }
                    override fun onAnimationHideStart() {
                    }
                })
                // With cache the bar is bound INVISIBLE and collapsed on a later message, so a
                // following show starts from the collapsed state.
                if (cache) {
                    view.setVisibility(View.INVISIBLE)
                    view.post { view.collapse(false) }
                }
            }.also { nv ->
                nv?.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                            // Any change of the bar's bounds re-runs refreshMenu so item
                            // visibility and layout type follow the new parent width; the listener
                            // is added only on first binding.
                            refreshMenu()
                        }
                }
            }
        }else{
            // An activity that does not implement the listener passes null, which clears the
            // previous one.
            navigationView?.setOnItemSelectedListener(activity as? NavigationBarView.OnItemSelectedListener)
        }
        // The stored tier is refreshed on every call, bound or not, before the menu is updated.
        MoreItemController.menuLevel = computeToolSize()
        FileLogger.debugWithTag(
            "NavigationController",
            "initNavigationView currentNavToolSize = ${MoreItemController.menuLevel}"
        )
        refreshMenu()
    }

    fun isPreviewOrRecycle(): Boolean {
        if (menuType == NavigationType.DECOMPRESS_PREVIEW || menuType == NavigationType.RECYCLE_NORMAL) {
            return true
        }
        return false
    }

    fun isNavigationShowing(): Boolean {
        // A missing or GONE view counts as hidden whatever navigationVisible says.
        if (navigationView == null || navigationView?.visibility == View.GONE) {
            return false
        }
        return navigationVisible
    }

    /**
     * 修改菜单类型
     */
    fun setNavigationType(targetModel: NavigationType, activity: Activity) {
        FileLogger.debugWithTag("NavigationController", "setNavigationType type = $targetModel, mMenuType = $menuType")
        // Compared before assignment so an unchanged type does not rebuild the menu.
        val needRefresh = menuType != targetModel
        menuType = targetModel

        if (navigationView == null) {
            // An unbound controller builds the menu with the new type while binding, without the
            // cache hide.
            initNavigationView(activity, false)
        } else if (needRefresh) {
            // Rebuilding does not replay pendingOps, so enable states must be set again by
            // callers.
            menuItems = navigationView?.let { buildMenu() }
        }
    }

    fun prepareNavigation(activity: Activity, onReady: (() -> Unit)? = null) {
        FileLogger.debugWithTag("NavigationController", "prepare")
        initNavigationView(activity, false)
        navigationView?.setVisibility(View.INVISIBLE)
        // Unlike the cache path, the collapse happens at once, and onReady runs later on the
        // view's message queue; with no view found, onReady is never called.
        navigationView?.collapse(false)
        navigationView?.post {
            if (onReady != null) {
                onReady()
            }
        }
    }
}
