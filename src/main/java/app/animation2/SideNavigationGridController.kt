/*
 * Animates a file grid while a side navigation bar opens or closes, then hands control back to the
 * bar. doOpenOrCloseAnim sets isAnimating, computes a new column count from the target width, and
 * applies it to the GridLayoutManager and the first item decoration. It swaps in a
 * SideNavigationWithGridLayoutAnimator and, once the view is not mid-layout, saves the padding,
 * reloads the adapter, records the direction in isOpen or isClose, and sets the new width. When
 * that animator calls dispatch, postOpenOrClose calls the bar after the given delay. The bar's
 * opened and closed callbacks then run resetRecyclerView, which restores width, padding and the
 * saved animator and clears isAnimating.
 */
package app.animation2

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.animation.DisplayUtils
import app.base.BaseItemDecoration
import app.base.BaseItemDecoration2
import app.grid.GridConfig
import com.garberex.appcompat.sidenavigation.COUISideNavigationBar
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.view.FileManagerRecyclerView

/**
 * 侧边导航与网格布局动画控制器
 *
 * 负责处理侧边导航栏打开/关闭时的网格布局动画，包括：
 * - 动态调整网格列数（spanCount）
 * - 管理RecyclerView的宽度和padding
 * - 控制fc动画效果
 * - 处理侧边导航栏的开关状态监听
 */
class SideNavigationGridController(
    recyclerView: FileManagerRecyclerView,
    sideNavigationContainer: COUISideNavigationBar
) {
    /**
     * Created once in setupListeners and reused for every run; its dispatch callback is what
     * triggers the delayed call on the bar.
     */
    private var itemAnimator: SideNavigationWithGridLayoutAnimator? = null

    // RecyclerView
    private var recyclerView: FileManagerRecyclerView? = recyclerView

    // 标记侧边栏打开和关闭
    private var isOpen = false
    /**
     * isOpen and isClose are set together with opposite values when a run starts, and the matching
     * one is cleared after the delayed bar call, so dispatch only acts while a run is pending.
     */
    private var isClose = false

    // 保存原始的 paddingLeft paddingRight
    private var paddingLeftSaved = 0
    /**
     * Padding is captured before the fc space is added, so resetRecyclerView can put it back after
     * an open.
     */
    private var paddingRightSaved = 0

    // 保存原始的ItemAnimator
    private var savedItemAnimator: RecyclerView.ItemAnimator? = null

    // 侧边导航相关
    private var drawerListener: COUISideNavigationBar.b_2? = null
    private var sideNavigationBar: COUISideNavigationBar? = sideNavigationContainer

    // 标记是否处于动画执行中
    private var isAnimating = false

    /** Whether the open or close animation is still running. */
    fun isRunning(): Boolean = isAnimating


    init {
        setupListeners()
    }

    /**
     * Runs method right away only on the main thread while the RecyclerView is not computing
     * layout; otherwise it is posted to the view's queue, and if the view is null in that case the
     * method never runs. An IllegalStateException on the direct path is logged, not rethrown.
     */
    fun checkComputingAndExecute(method: () -> Unit) {
        if (recyclerView?.isComputingLayout == true ||
            Looper.myLooper() != Looper.getMainLooper()
        ) {
            recyclerView?.let { view ->
                view.post {
                    executeOrRetry(method, view)
                }
            }
        } else {
            try {
                method()
            } catch (e: IllegalStateException) {
                FileLogger.errorWithTag(
                    TAG,
                    "checkComputingAndExecute UI-Thread exception: ${e.message}"
                )
            }
        }
    }

    private fun executeOrRetry(
        method: () -> Unit,
        recyclerView: FileManagerRecyclerView
    ) {
        try {
            method()
        } catch (_: IllegalStateException) {
            // A posted run that still throws IllegalStateException is tried once more 300 ms
            // later; a failure there is only logged.
            recyclerView.postDelayed({ executeSafely(method) }, 300L)
        }
    }

    private fun executeSafely(method: () -> Unit) {
        try {
            method()
        } catch (e: IllegalStateException) {
            FileLogger.errorWithTag(
                TAG,
                "checkComputingAndExecute exception: ${e.message}"
            )
        }
    }

    /**
     * Clears the animator's dispatch listener and passes drawerListener to l0 before dropping the
     * references; afterwards the null-safe calls in this class no longer reach the view or the
     * bar.
     */
    fun destroy() {
        FileLogger.debugWithTag(TAG, "destroy")
        itemAnimator?.setDispatchListener(null)
        recyclerView = null
        savedItemAnimator = null
        sideNavigationBar?.l0(drawerListener)
        sideNavigationBar = null
        drawerListener = null
    }

    private fun setupListeners() {
        drawerListener = object : COUISideNavigationBar.b_2 {
            // Only the opened and closed callbacks do anything; the other overrides are empty.
            override fun x(p0: View, p1: Float, p2: Int, p3: Int) {}

            override fun onDrawerOpened(p0: View) {
                // The opened callback restores the saved padding because the open path replaced
                // one side with the fc width; the closed callback leaves the padding as it is.
                resetRecyclerView(true)
            }

            override fun onDrawerClosed(p0: View) {
                resetRecyclerView(false)
            }

            override fun y(p0: Int) {}

            override fun v0(p0: Int, p1: Int, p2: Int) {}

            override fun onDrawerStateChanged(p0: Int) {}
        }

        sideNavigationBar?.b0(drawerListener)

        val dispatchListener = object : SideNavigationWithGridLayoutAnimator.DispatchListener {
            override fun dispatch(delayMillis: Long) {
                FileLogger.debugWithTag(
                    TAG,
                    "onStartMove " +
                        "isOpenStart $isOpen isCloseStart $isClose delayMillis $delayMillis"
                )
                // With isOpen set, the open branch is posted; with only isClose set, the close
                // branch; with neither set, nothing is posted.
                if (isOpen || isClose) {
                    postOpenOrClose(isOpen, delayMillis)
                }
            }
        }
        itemAnimator = SideNavigationWithGridLayoutAnimator()
        itemAnimator?.setDispatchListener(dispatchListener)
    }

    /**
     * 执行侧边导航的打开或关闭动画
     *
     * 方法会根据当前设备方向、设计类型以及侧边导航状态，
     * 动态计算合适的 spanCount，并应用到网格布局中,
     * 同时处理动画效果。
     *
     * @param isOpen 表示是否是打开侧边导航的动画（true=打开，false=关闭）
     * @param width 网格区域的宽度（px）
     * @param fcWidth fc区域的宽度（px）
     * @param orientation 当前设备方向类型
     * @param designType 当前设计类型
     */
    fun doOpenOrCloseAnim(
        isOpen: Boolean,
        width: Int,
        fcWidth: Int,
        orientation: Int,
        designType: Int = 0
    ) {
        // A RecyclerView that exists but is not visible skips the animation and calls J() or d()
        // on the bar at once, without touching isAnimating.
        if (recyclerView != null && recyclerView?.visibility != View.VISIBLE) {
            FileLogger.debugWithTag(
                TAG,
                "recyclerView visible is false, isOpen: $isOpen"
            )
            // RecyclerView 不可见时直接打开或关闭边栏，不执行动画
            if (isOpen) {
                sideNavigationBar?.J()
            } else {
                sideNavigationBar?.d()
            }
            return
        }
        // A second request while a run is active is dropped; isAnimating is cleared only by
        // resetRecyclerView or by the missing-adapter path below.
        if (isDoingAnimation()) {
            FileLogger.debugWithTag(
                TAG,
                "has was doing animation"
            )
            return
        }
        isAnimating = true

        // 获取当前的spanCount
        var spanCount = calculateSpanCount(isOpen, width, fcWidth, orientation, designType)

        // 更新网格列数
        val gridLayoutManager = recyclerView?.layoutManager as? GridLayoutManager
        // The layout manager and the decoration at index 0 get the same count, so spacing matches
        // the columns; a decoration of either base type is updated.
        gridLayoutManager?.setSpanCount(spanCount)

        // 获取 ItemDecoration，同步更新列数
        val decoration = recyclerView?.getItemDecorationAt(0) as? BaseItemDecoration
        decoration?.setSpanCount(spanCount)

        val decoration2 = recyclerView?.getItemDecorationAt(0) as? BaseItemDecoration2
        decoration2?.setSpanCount(spanCount)

        FileLogger.debugWithTag(
            TAG,
            "doOpenOrCloseAnim spanCount $spanCount"
        )

        // 保存当前的 ItemAnimator，并设置自定义的动画器
        savedItemAnimator = recyclerView?.itemAnimator
        recyclerView?.windowWidth = width
        // The previous animator is stored so that resetRecyclerView and the missing-adapter path
        // can put it back.
        recyclerView?.itemAnimator = itemAnimator

        // Without an adapter there is nothing to animate, so the saved animator is restored and
        // the run ends.
        val adapter = recyclerView?.adapter ?: run {
            recyclerView?.itemAnimator = savedItemAnimator
            isAnimating = false
            return
        }
        checkComputingAndExecute {
            // 禁止 check 动画播放
            recyclerView?.hasCheckAnim = false

            // 保存原始的 paddingLeft paddingRight
            paddingLeftSaved = recyclerView?.paddingLeft ?: 0
            paddingRightSaved = recyclerView?.paddingRight ?: 0

            // Rebinds every item under the new span count while the custom animator is installed.
            adapter.notifyDataSetChanged()
            if (isOpen) {
                this.isOpen = true
                this.isClose = false
                // 给 fc动画留出空间
                handleFcAnimationSpace(fcWidth)
            } else {
                this.isClose = true
                this.isOpen = false
            }

            //  通过修改 RecyclerView 宽度来应用动态宽度
            recyclerView?.layoutParams?.width = width
            recyclerView?.isOpenOrCloseSideNavigation = true
        }
    }

    /**
     * 计算适合当前布局状态的列数（spanCount）
     *
     * @param isOpen 是否打开侧边导航
     * @param width 当前可用宽度
     * @param fcWidth 边栏宽度
     * @param orientation 设备方向类型
     * @param designType 设计类型
     * @return 适合的列数
     */
    private fun calculateSpanCount(
        isOpen: Boolean,
        width: Int,
        fcWidth: Int,
        orientation: Int,
        designType: Int
    ): Int {
        // Opening subtracts the fc width first: for width 1200 px and fcWidth 400 px, 800 px is
        // converted to dp; closing converts the full width.
        val widthDp = if (isOpen) {
            DisplayUtils.pxToDp(MyApplication.getContext(), width - fcWidth)
        } else {
            DisplayUtils.pxToDp(MyApplication.getContext(), width)
        }

        // orientation picks the GridConfig rule: 1 uses spanForWidth and 2 uses spanCountForSide.
        // 4 uses spanCountForSide for designType 1 or 2, and 8 uses it for designType 4; otherwise
        // both use spanCountForMedium. 10 uses combinedSpanCount, and any other value falls back
        // to spanCountForMedium.
        return when (orientation) {
            1 -> {
                GridConfig.spanForWidth(widthDp)
            }
            2 -> {
                GridConfig.spanCountForSide(widthDp)
            }
            4 -> {
                if (designType == 1 ||
                    designType == 2
                ) {
                    GridConfig.spanCountForSide(widthDp)
                } else {
                    GridConfig.spanCountForMedium(widthDp)
                }
            }
            8 -> {
                if (designType == 4) {
                    GridConfig.spanCountForSide(widthDp)
                } else {
                    GridConfig.spanCountForMedium(widthDp)
                }
            }
            10 -> {
                GridConfig.combinedSpanCount(widthDp)
            }
            else -> {
                GridConfig.spanCountForMedium(widthDp)
            }
        }
    }

    fun isDoingAnimation(): Boolean {
        FileLogger.debugWithTag(
            TAG,
            "isDoingAnimation $isAnimating"
        )
        return isAnimating
    }

    /**
     * 延时打开或者关闭边栏
     *
     * @param isOpen 是否打开边栏
     * @param delayMillis 延时时长（毫秒）
     */
    private fun postOpenOrClose(
        isOpen: Boolean,
        delayMillis: Long
    ) {
        // The parameter isOpen picks the branch while the log shows the fields; each branch clears
        // its own flag after the bar call, so a later dispatch does not repeat it.
        recyclerView?.postDelayed(
            {
                FileLogger.debugWithTag(
                    TAG,
                    "openOrCloseSideNavigation isOpen=${this.isOpen}" +
                        " isClose=$isClose"
                )
                if (isOpen) {
                    sideNavigationBar?.J()
                    this.isOpen = false
                } else {
                    sideNavigationBar?.d()
                    isClose = false
                }
            },
            delayMillis
        )
    }

    /**
     * 重置RecyclerView的状态和动画器
     *
     * 恢复默认的宽度、padding和ItemAnimator，并清除动画执行中标记。
     *
     * @param shouldRestorePadding 是否需要恢复原始padding值
     */
    private fun resetRecyclerView(shouldRestorePadding: Boolean) {
        // Does nothing unless a run is active, so opened or closed callbacks outside a run leave
        // the view alone.
        if (!isAnimating) return
        recyclerView?.let {
            it.isOpenOrCloseSideNavigation = false
            // Width returns to MATCH_PARENT, and requestLayout applies the restored width and
            // padding.
            it.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
            if (shouldRestorePadding) {
                it.setPadding(
                    paddingLeftSaved,
                    it.paddingTop,
                    paddingRightSaved,
                    it.paddingBottom
                )
            }
            it.requestLayout()
            recyclerView?.itemAnimator = savedItemAnimator
            // 标记此次动画结束
            isAnimating = false

            FileLogger.debugWithTag(
                TAG,
                "reset recyclerView width and itemAnimator"
            )
        }
    }

    /**
     * 设置fc动画显示时对应的边界
     *
     * @param fcWidth fc默认显示宽度
     */
    private fun handleFcAnimationSpace(fcWidth: Int) {
        // On open this overwrites one side's padding with fcWidth; the value saved earlier is what
        // resetRecyclerView restores.
        val view = recyclerView ?: return
        // The fc space goes on the left padding when ViewCompat.getLayoutDirection returns 1, otherwise on the right. The
        // other side keeps its value.
        if (ViewCompat.getLayoutDirection(view) == 1) {
            view.setPadding(
                fcWidth,
                view.paddingTop,
                view.paddingRight,
                view.paddingBottom
            )
        } else {
            view.setPadding(
                view.paddingLeft,
                view.paddingTop,
                fcWidth,
                view.paddingBottom
            )
        }
    }

    companion object {
        private const val TAG = "SideNavigationWithGridLayoutAnimationController"
    }
}
