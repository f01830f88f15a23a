/*
 * Base class for the main screen's fragments that sizes the permission empty view, picks slide
 * animations and keeps the Owork toolbar item in sync. When the fragment is shown, onFragmentShown
 * posts adjustPermissionEmptyViewHeight, which stretches permissionEmptyView to fill the gap
 * between the bottom of the title layout and the host's navigation tab view. On small-screen
 * phones hosted by MainActivity, onCreateAnimation goes through loadFragmentAnimation; in every
 * other case the framework default is used. The resumed, lastResumeTime and pendingUpdate flags
 * are plain state that the host and subclasses read and write through the accessors.
 */
package com.oplus.filemanager.main.ui

import android.content.Context
import android.view.MenuItem
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import app.base.BaseVMFragment
import app.base.BaseViewModel
import app.compat2.FeatureCompat
import app.loader.BackPressHandler
import app.loader.BackPressHandler2
import app.res.ViewIds
import com.velvatra.common.AnimResourceIds
import com.oplus.filemanager.main.ui.category.MainCategoryFragment
import com.oplus.filemanager.recent.ui.MainRecentFragment

abstract class BaseMainFragment : BaseVMFragment<BaseViewModel>(), BackPressHandler,
    BackPressHandler2 {

    private var pendingUpdate: Boolean = false
    /**
     * Starts true, and onPause sets it back to true after every pause.
     */
    private var resumed: Boolean = true
    private var lastResumeTime: Long = 0
    private var isFirstAnimation: Boolean = true


    companion object {

        fun adjustPermissionEmptyViewHeight(fragment: BaseMainFragment) {
            if (fragment.activity == null) {
                return
            }
            // The host is cast to MainActivity here; the check above only rules out a detached
            // fragment.
            val activity = fragment.activity as MainActivity
            val appBarLayout = activity.getNavigationTabView()
            val tabViewLocationTop = appBarLayout.y
            val categoryContentTitleLayout = fragment.appBarLayout
            categoryContentTitleLayout?.let {
                // This is the bottom edge of the title layout. Example: a title at y 200 with a
                // measured height of 150 gives 350, and with the tab view at y 1800 the empty view
                // becomes 1450 pixels tall. Nothing is resized when appBarLayout or
                // permissionEmptyView is null.
                val mLoadinglViewContentTop =
                    categoryContentTitleLayout.y + categoryContentTitleLayout.measuredHeight;

                // 修改mPermissionEmptyView
                val emptyView = fragment.permissionEmptyView

                emptyView?.let {
                    // A view without layout params throws here instead of being resized.
                    val params = it.layoutParams
                        ?: throw NullPointerException("null cannot be cast to non-null type android.view.ViewGroup.LayoutParams")
                    params.height = (tabViewLocationTop - mLoadinglViewContentTop).toInt()
                    it.layoutParams = params
                }
            }
        }
    }

    open fun checkParentPermission(showToast: Boolean = true): Boolean {
        // Delegates to the host's permission check; any other host, or no host, counts as not
        // granted.
        val grant =
            if (activity is MainActivity) (activity as MainActivity).actionCheckPermission(showToast) else false
        return grant
    }

    fun getResumed(): Boolean {
        return resumed
    }

    fun setResumed(resumed: Boolean) {
        this.resumed = resumed
    }

    fun getLastResumeTime(): Long {
        return lastResumeTime
    }

    fun setLastResumeTime(lastResumeTime: Long) {
        this.lastResumeTime = lastResumeTime
    }

    fun setPendingUpdate(pendingUpdate: Boolean) {
        this.pendingUpdate = pendingUpdate
    }

    override fun onFragmentShown() {
        // post queues the resize on the view's thread, so positions and measured heights are read
        // after this callback returns, not inside it. A null empty view skips the resize.
        this.permissionEmptyView?.post {
            // 调整 PermissionEmptyView
            adjustPermissionEmptyViewHeight(this@BaseMainFragment)
        }
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // With no attached activity, or when the device is not a small-screen phone, the animation
        // from super is returned.
        val activity = activity ?: return super.onCreateAnimation(transit, enter, nextAnim)
        return if (FeatureCompat.isSmallScreenPhone() && activity is MainActivity) {
            loadFragmentAnimation(activity, enter)
        } else {
            super.onCreateAnimation(transit, enter, nextAnim)
        }
    }

    abstract fun initializeView()

    abstract fun onMenuItemSelected(item: MenuItem): Boolean

    abstract fun onNavigationItemSelected(item: MenuItem): Boolean

    fun loadFragmentAnimation(context: Context, enter: Boolean): Animation? {

        var anim: Animation?
        // MainCategoryFragment 第一次显示不加动画
        if (isFirstAnimation && this is MainCategoryFragment) {
            isFirstAnimation = false
            anim = null
        } else {
            // On enter, the category page uses the left-enter resource and other pages use
            // right-enter. On exit, the recent page uses left-exit and other pages use right-exit.
            anim = AnimationUtils.loadAnimation(
                context,
                if (enter) {
                    if (this is MainCategoryFragment) {
                        AnimResourceIds.fragment_slide_left_enter
                    } else {
                        AnimResourceIds.fragment_slide_right_enter
                    }
                } else {
                    if (this is MainRecentFragment) {
                        AnimResourceIds.fragment_slide_left_exit
                    } else {
                        AnimResourceIds.fragment_slide_right_exit
                    }
                }
            )
        }
        return anim
    }

    override fun onPause() {
        super.onPause()
        // A pause that arrives while resumed is false marks an update as pending; in either case
        // the flag is then reset to true.
        if (!resumed) {
            pendingUpdate = true
        }
        resumed = true
    }

    /** Refreshes the normal menu's state-dependent items. */
    open fun refreshToolbarMenu() {
        updateOworkMenuItem()
    }

    /**
     * 验证跟新yun盘图标状态
     */
    open fun updateOworkMenuItem() {
        // The host, the page controller and the toolbar must all be present; if any is missing,
        // nothing is updated.
        val mainActivity = activity as? MainActivity
        mainActivity?.let {
            val controller = mainActivity.getPageController()
            controller?.let {
                val toolbar = this@BaseMainFragment.toolbar
                toolbar?.let {
                    val menuItem = toolbar.menu.findItem(ViewIds.actionbar_owork)
                    menuItem?.let {
                        menuItem.isVisible = controller.isOWorkVisible()
                    }
                    if (controller.isOWorkVisible() && !controller.isOWorkAlreadyShow()) {
                        // 网盘可见且尚未展示过时显示红点
                        toolbar.setRedDot(ViewIds.actionbar_owork, 0)
                    } else {
                        // Passing -1 covers both a hidden item and one the controller reports as
                        // already shown.
                        toolbar.setRedDot(ViewIds.actionbar_owork, -1)
                    }
                }
            }
        }
    }
}
