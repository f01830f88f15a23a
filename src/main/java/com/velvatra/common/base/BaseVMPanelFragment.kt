/*
 * Panel fragment base that inflates a subclass layout into the panel, runs the subclass setup
 * hooks and attaches a selection tracker to the fragment's recycler view. onAttach captures the
 * host activity, and initView does nothing without it; it then calls initContentView, initData,
 * startObserve and initSelectionTracker in that order, so subclasses must set fragmentRecyclerView
 * and fragmentViewModel before the tracker step. A permission empty view is inflated lazily from a
 * view stub the first time it is shown, gets its top margin aligned below the app bar after
 * layout, and every visibility change is passed to the toolbar hook.
 */
package com.velvatra.common.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.garberex.appcompat.contextutil.COUIContextUtil as ColorUtils
import com.garberex.appcompat.panel.COUIPanelContentLayout
import com.garberex.appcompat.panel.COUIPanelFragment
import com.velvatra.common.IdResources
import com.velvatra.common.dragselection.DragSelectionDelegate
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.PCConnectAction
import com.velvatra.common.utils.PermissionUtils
import com.velvatra.common.utils.StatusBarUtils
import com.velvatra.common.view.FileManagerRecyclerView
import com.google.android.material.appbar.COUIDividerAppBarLayout
import com.oplus.dropdrag.OnItemClickListener
import com.oplus.dropdrag.RecycleSelectionBuilder
import com.oplus.dropdrag.base.DefaultDetailsLookup
import com.oplus.dropdrag.base.DefaultKeyProvider
import com.oplus.dropdrag.recycleview.ItemDetailsLookup
import com.oplus.filemanager.R.attr as ColorRes
import app.base.BaseViewModel
import app.base.SelectionViewModel

abstract class BaseVMPanelFragment<VM : BaseViewModel> : COUIPanelFragment(), OnItemClickListener<Int> {

    var mActivity: BaseVMActivity? = null
    var panelView: COUIPanelContentLayout? = null

    override fun initView(panelView: View?) {
        this.panelView = panelView as? COUIPanelContentLayout
        // Returns before inflating anything when the host is not a BaseVMActivity, because
        // mActivity is then null.
        val context = mActivity ?: return

        // The layout is inflated without a parent and then added to the panel's content view, but
        // only when that view is a ViewGroup.
        val inflate = LayoutInflater.from(context).inflate(getLayoutResId(), null, false)
        inflate?.also {
            mBaseRootView = it
            contentView?.let { it2 -> (it2 as? ViewGroup)?.addView(it) }
            initContentView(it)
            initData()
            startObserve()
            // The tracker is built last because it reads fragmentRecyclerView and
            // fragmentViewModel, which the earlier hooks are expected to assign.
            initSelectionTracker()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = activity as? BaseVMActivity
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        PCConnectAction.onFragmentViewCreated(this)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        PCConnectAction.onFragmentHiddenChanged(this, hidden)
    }

    /**
     * The view createPermissionEmptyView searches for the permission stub; subclasses must set it
     * before the empty view is first shown.
     */
    var rootView: ViewGroup? = null
    var isShowPermissionEmptyView: Boolean = false
    var mBaseRootView: View? = null
    var permissionEmptyView: ConstraintLayout? = null
    var appBarLayout: COUIDividerAppBarLayout? = null
    var fragmentViewModel: SelectionViewModel? = null
    var fragmentRecyclerView: FileManagerRecyclerView? = null

    abstract fun initContentView(rootView: View)

    abstract fun initData()

    open fun handleToolbarEnable(visibility: Int) {
    }

    abstract fun getLayoutResId(): Int

    abstract fun onResumeLoadData()

    /**
     * Subclasses that show the permission empty view return the id of its ViewStub here.
     */
    open fun getPermissionEmptyViewStubId(): Int = 0

    open fun createPermissionEmptyView(rootView: ViewGroup?) {
        // The view is inflated at most once; after permissionEmptyView is set, later calls do
        // nothing.
        if (permissionEmptyView == null && rootView != null) {
            val viewStub = rootView.findViewById<ViewStub>(getPermissionEmptyViewStubId())
            val inflatedView = viewStub?.inflate()
            permissionEmptyView = inflatedView?.findViewById(IdResources.permission_root_layout)
            inflatedView?.findViewById<TextView>(IdResources.button)?.let {
                it.setOnClickListener {
                    mActivity?.run {
                        PermissionUtils.openPermissionSetting(this)
                    }
                }
            }
            permissionEmptyView?.setBackgroundColor(ColorUtils.getAttrColor(context, ColorRes.couiColorBackgroundElevatedWithCard))
            updatePermissionEmptyMarginTop()
        }
    }

    open fun getEmptyMarginTop(): Int {
        // The offset is the app bar's y plus its measured height, minus the status bar height; for
        // example y 0, height 300 and status bar 80 give 220. Without an app bar it is 0.
        val offset = appBarLayout?.run { y + measuredHeight }?.toInt() ?: return 0
        return offset - StatusBarUtils.getStatusBarHeight()
    }

    open fun updatePermissionEmptyMarginTop() {
        if (!isShowPermissionEmptyView) {
            return
        }
        // Posted to the app bar so the margin is computed after layout, when y and measuredHeight
        // hold real values; it only applies when the view sits in a CoordinatorLayout.
        appBarLayout?.post {
            val view = this.permissionEmptyView
            view?.run {
                val marginTop = getEmptyMarginTop()
                val layoutParams = view.layoutParams
                if (layoutParams is CoordinatorLayout.LayoutParams) {
                    layoutParams.topMargin = marginTop
                    view.layoutParams = layoutParams
                }
            }
        }
    }

    open fun setPermissionEmptyVisible(visibility: Int) {
        FileLogger.debugWithTag(TAG, "setPermissionEmptyVisible " + visibility)
        // The flag is set before createPermissionEmptyView because updatePermissionEmptyMarginTop
        // returns early while it is false.
        if (visibility == View.VISIBLE) {
            isShowPermissionEmptyView = true
            createPermissionEmptyView(rootView)
        } else {
            isShowPermissionEmptyView = false
        }
        handleToolbarEnable(visibility)
        // Hiding only changes visibility, so the inflated view stays in the hierarchy and is
        // reused the next time it is shown.
        bringToFront(visibility)
    }

    open fun bringToFront(visibility: Int) {
        permissionEmptyView?.also {
            it.visibility = visibility
            if (visibility == View.VISIBLE) {
                it.bringToFront()
            }
        }
    }

    /**
     * Subclasses override this; the base handles no clicks and returns false.
     */
    override fun onItemClick(item: ItemDetailsLookup.ItemDetails<Int>, e: MotionEvent): Boolean {
        return false
    }

    abstract fun startObserve()

    private fun initSelectionTracker() {
        val mRecyclerView = fragmentRecyclerView
        if (mRecyclerView == null) {
            FileLogger.warnWithTag(TAG, "initSelectionTracker error: mRecyclerView is null")
            return
        }
        // Drag sliding is switched off here, and slide selection is also disabled on the builder
        // below.
        mRecyclerView.mIsSupportDragSlide = false
        // Any failure while building the tracker is logged, not thrown, and the built tracker is
        // not stored in a field.
        runCatching {
            val itemKeyProvider = DefaultKeyProvider(mRecyclerView)
            val details = DefaultDetailsLookup(mRecyclerView)
            RecycleSelectionBuilder(
                javaClass.name, mRecyclerView,
                DragSelectionDelegate(fragmentViewModel), itemKeyProvider, details
            ).apply {
                withSlideSelection(false)
                withOnItemClickListener(this@BaseVMPanelFragment)
                // A touch listener is added only when PCConnectAction supplies one.
                PCConnectAction.getOnItemTouchListener()?.let { withOnItemTouchListener(it) }
            }.build()
        }.onFailure {
            FileLogger.warnWithTag(TAG, "initSelectionTracker error: $it")
        }
    }

    companion object {
        private const val TAG = "BaseVMFragment"
    }
}
