/*
 * Base fragment that inflates its layout from getLayoutResId and then, in onViewCreated, runs
 * initView, initData and startObserve in that order before checking storage permission, attaching
 * the PC connect hook and tagging the view for drag and drop. The host activity is kept in
 * mActivity from onAttach, and the main-thread handler serves delay until onDestroy clears it. The
 * permission empty view is inflated lazily from a ViewStub that subclasses name through
 * getPermissionEmptyViewStubId. It is found under rootView, which this class reads but never
 * assigns, and is then shown, hidden and padded below the app bar.
 */
package app.base

import app.fold.FoldConfig
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.garberex.appcompat.grid.COUIResponsiveUtils
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.DimenResources
import com.velvatra.common.IdResources
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.dragselection.DropTag
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.PCConnectAction
import com.velvatra.common.utils.PermissionUtils
import com.velvatra.common.utils.StatusBarUtils
import com.velvatra.common.utils.ToolbarMenuUtils
import com.velvatra.common.utils.ViewUtils2
import com.google.android.material.appbar.AppBarLayout
import resources.ToolbarDimens

abstract class BaseVMFragment<VM : BaseViewModel?> : Fragment(), UIConfigMonitor.UIConfigListener {
    /**
     * Null until onAttach, and stays null when the host activity is not a BaseVMActivity.
     */
    var mActivity: BaseVMActivity? = null

    var baseActivity: BaseVMActivity?
        get() = mActivity
        set(value) {
            mActivity = value
        }

    /**
     * The JvmName keeps this function from clashing with the JVM getter that the baseActivity
     * property already generates under the same name.
     */
    @JvmName("baseActivityOf")
    fun getBaseActivity(): BaseVMActivity? = mActivity

    fun getBaseVMActivity(): BaseVMActivity? = mActivity

    var permissionEmptyView: ConstraintLayout? = null
    /**
     * Only setPermissionEmptyVisible changes this, and updatePermissionEmptyMarginTop returns
     * early while it is false.
     */
    var isShowPermissionEmptyView = false
        private set
    var rootView: ViewGroup? = null
    var appBarLayout: AppBarLayout? = null
    var toolbar: COUIToolbar? = null
    /**
     * Bound to the main looper, so actions posted through delay run on the UI thread.
     */
    val handler = Handler(Looper.getMainLooper())

    companion object {
        private const val TAG = "BaseVMFragment"
    }

    abstract fun getLayoutResId(): Int

    abstract fun initData(savedInstanceState: Bundle?)

    abstract fun initView(view: View)

    abstract fun onResumeLoadData()

    abstract fun startObserve()

    open fun onPostResume() {}

    /**
     * Returning false skips both the attach in onViewCreated and the hidden-state callback in
     * onHiddenChanged.
     */
    open fun shouldAttachPcConnect(): Boolean {
        return true
    }

    /**
     * The value -1 means no drop tag; applyDropTag checks for it.
     */
    open fun getTagId(): Int {
        return -1
    }

    open fun applyDropTag(view: View) {
        // Tag the fragment view so drag and drop can tell which page it belongs to
        val tag = getTagId()
        val activity = mActivity
        if (tag != -1 && activity != null) {

            // A tag id of 1020 gets the MAC_FRAGMENT_VIEW type, and any other id except -1 gets
            // FRAGMENT_VIEW.
            view.tag = if (tag == 1020) {
                DropTag(tag, DropTag.Type.MAC_FRAGMENT_VIEW)
            } else {
                DropTag(tag, DropTag.Type.FRAGMENT_VIEW)
            }

        }
    }

    open fun onFragmentShown() {

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The safe cast gives null instead of throwing for hosts of another class.
        mActivity = activity as? BaseVMActivity
        FileLogger.d(TAG, "onAttach baseVMActivity $mActivity")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A failed inflation is logged and yields a null view, and the framework then does not
        // call onViewCreated for this fragment.
        return try {
            inflater.inflate(getLayoutResId(), container, false)
        } catch (e: Throwable) {
            FileLogger.e(TAG, "onCreateView ${e.message}", e)
            null
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (shouldAttachPcConnect()) {
            PCConnectAction.onFragmentHiddenChanged(this, hidden)
        }
    }

    /*
     * Runs the action on the main thread after a delay
     * @param delayTime Time to delay in milliseconds, optional, default 200ms
     * @param action Function to execute
     */
    fun delay(delayTime: Long = 200, action: () -> Unit) {
        handler.postDelayed({
            action()
        }, delayTime)
    }

    override fun onDestroy() {
        // Drops every pending runnable, including those posted by delay, so none runs after the
        // fragment is destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Views are set up before data loads and before observers start, so data and observer
        // callbacks find their views ready.
        initView(view)
        initData(savedInstanceState)
        startObserve()
        FileLogger.d(TAG, "onViewCreated ${this.javaClass}")
        // The default isRetry of true also calls onRetryPermission here.
        checkShowPermissionEmpty()
        super.onViewCreated(view, savedInstanceState)
        if (shouldAttachPcConnect()) {
            PCConnectAction.attachToFragment(this)
        } else {
            FileLogger.e(TAG, "onViewCreated ${this.javaClass} don't attach PC connect")
        }

        applyDropTag(view)
        // Runs only when the host is a BaseVMActivity, with that activity passed as the receiver.
        mActivity?.run {
            ToolbarMenuUtils.tagToolbarDropButtons(toolbar, this)
        }

    }

    private fun getEmptyMarginTop(): Int {
        val appBarLayout = appBarLayout
        return if (appBarLayout != null) {
            // Bottom edge of the app bar less the status bar, e.g. y 0 and height 300 with an 80
            // px status bar gives a top margin of 220.
            val bottomY = appBarLayout.y + appBarLayout.measuredHeight
            bottomY.toInt() - StatusBarUtils.getStatusBarHeight()
        } else {
            0
        }
    }

    open fun onRetryPermission() {
    }

    open fun postAppBarPadding() {
        // Takes the app bar as the toolbar's parent, not from the appBarLayout field.
        val appBarLayout = toolbar?.parent as? AppBarLayout
        appBarLayout?.apply {
            // Posting waits for layout so the app bar height is known; isAdded guards against the
            // fragment being detached before the post runs.
            post {
                if (isAdded) {
                    permissionEmptyView?.run {
                        setPadding(
                            paddingLeft,
                            ViewUtils2.getAppBarTotalHeight(appBarLayout, 0),
                            paddingRight,
                            paddingBottom
                        )
                        visibility = View.VISIBLE
                        bringToFront()
                    }
                }
            }
        }
    }

    // Resets the toolbar height to the minimum toolbar height
    fun setToolbarMinHeight(toolbar: COUIToolbar?) {
        toolbar?.let {
            val params = it.layoutParams as ViewGroup.LayoutParams
            params.height = MyApplication.getContext().resources
                .getDimensionPixelOffset(ToolbarDimens.toolbar_min_height)
            it.layoutParams = params
        }
    }

    open fun bringToFront(visibility: Int) {
        // Inside run, the call without arguments resolves to the View's own bringToFront, not to
        // this overload.
        permissionEmptyView?.run {
            this.visibility = visibility
            if (visibility == View.VISIBLE) {
                bringToFront()
            }
        }
    }

    open fun createPermissionEmptyView(rootView: ViewGroup?) {
        // Creates the view at most once, and only when a root exists.
        if (permissionEmptyView == null && rootView != null) {
            //rootview maybe null because onCreateView can return null
            val stubId = getPermissionEmptyViewStubId()
            // A stub id of 0 is the default and means the subclass has no permission stub.
            if (stubId == 0) {
                return
            }
            val emptyView = rootView.findViewById<ViewStub>(stubId)?.inflate()
            permissionEmptyView =
                emptyView?.findViewById(IdResources.permission_root_layout)
            emptyView?.findViewById<TextView>(IdResources.button)?.setOnClickListener {
                mActivity?.let { PermissionUtils.openPermissionSetting(it) }
            }
        }
    }

    /** The page now shows another category in the same views: the permission state is checked anew and the root laid out again. */
    open fun refreshRootView(rootView: ViewGroup) {
        // Passing false checks permission without calling onRetryPermission.
        checkShowPermissionEmpty(false)
        rootView.requestLayout()
    }

    open fun getPermissionEmptyViewStubId(): Int {
        return 0
    }

    open fun updateToolbarMargin(verticalOffset: Int, scrollRange: Int) {
        val activity = requireActivity()
        val screenWidth = activity.resources.configuration.screenWidthDp
        // The collapsed start margin is chosen by screen size class; a width that fits none of the
        // three classes gets 0.
        val marginStart: Int = when {
            COUIResponsiveUtils.isSmallScreen(activity, screenWidth) -> {
                activity.resources.getDimensionPixelOffset(
                    DimenResources.sidebar_toolbar_collapsed_margin_start_compat
                )
            }

            COUIResponsiveUtils.isMediumScreen(requireActivity(), screenWidth) -> {
                activity.resources.getDimensionPixelOffset(
                    DimenResources.sidebar_toolbar_collapsed_margin_start_medium
                )
            }

            COUIResponsiveUtils.isLargeScreen(requireActivity(), screenWidth) -> {
                activity.resources.getDimensionPixelOffset(
                    DimenResources.sidebar_toolbar_collapsed_margin_start_expanded
                )
            }

            else -> {
                0
            }
        }
        toolbar?.run {
            val params = layoutParams as ViewGroup.MarginLayoutParams
            // The margin shrinks linearly with the scroll fraction, e.g. margin 40 with offset 0
            // of range 100 gives 40, offset 50 gives 20 and offset 100 gives 0.
            params.marginStart =
                ((1 - verticalOffset.toFloat() / scrollRange) * marginStart).toInt()
            layoutParams = params
        }
    }

    fun hasStoragePermission(): Boolean {
        return PermissionUtils.hasStoragePermissionNow()
    }

    /**
     * Returns true when the empty view is being shown because storage permission is missing.
     */
    open fun checkShowPermissionEmpty(isRetry: Boolean = true): Boolean {
        if (isRetry) {
            onRetryPermission()
        }
        return if (!PermissionUtils.hasStoragePermissionNow()) {
            setPermissionEmptyVisible(View.VISIBLE)
            true
        } else {
            setPermissionEmptyVisible(View.GONE)
            false
        }
    }

    open fun setPermissionEmptyVisible(visibility: Int) {
        FileLogger.d(TAG, "setPermissionEmptyVisible " + visibility)
        // Only the visible path creates the view; hiding never inflates it, and bringToFront does
        // nothing while the view is still null.
        if (visibility == View.VISIBLE) {
            isShowPermissionEmptyView = true
            createPermissionEmptyView(rootView)
        } else {
            isShowPermissionEmptyView = false
        }
        bringToFront(visibility)
    }

    open fun updatePermissionEmptyMarginTop() {
        if (!isShowPermissionEmptyView) {
            return
        }
        // Deferred until the app bar is laid out, so its position and height are measured; nothing
        // happens when appBarLayout is null.
        appBarLayout?.post {
            permissionEmptyView?.run {
                val topMargin = getEmptyMarginTop()
                val params = layoutParams
                if (params is ViewGroup.MarginLayoutParams) {
                    params.topMargin = topMargin
                    layoutParams = params
                }
            }
        }
    }
}
