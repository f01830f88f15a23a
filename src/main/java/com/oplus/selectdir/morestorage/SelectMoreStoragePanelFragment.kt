/*
 * Shows a panel that lists additional storage locations during directory selection. onAttach reads
 * the path list and the permission flag from the arguments and creates the adapter.
 * initContentView sets up the toolbar, the panel height and back-key handling. initData, run from
 * onShow, wires the recycler and then asks MoreStorageViewModel to load the storages, and
 * startObserve feeds each result to the adapter. A tapped row either opens a further fragment
 * through the SelectDirListener, or, with no listener, hands the path to the activity. The back
 * key and the close menu item both report MORE_DIALOG_FRAGMENT_TAG to the listener.
 */
package com.oplus.selectdir.morestorage

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import app.loader.BackPressHandler
import app.loader.BackPressHandler2
import app.loader.OnRecyclerItemClickListener
import app.loader.ActivityResultHandler
import com.garberex.appcompat.panel.e_2
import com.garberex.appcompat.panel.f_2
import com.garberex.appcompat.panel.m_2
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.DimenResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.base.BaseVMPanelFragment
import com.velvatra.common.back.PredictiveBackUtils
import com.velvatra.common.utils.DisplayUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.view.FileManagerRecyclerView
import com.google.android.material.appbar.COUIDividerAppBarLayout
import com.oplus.selectdir.LayoutIds
import com.oplus.selectdir.MenuIds
import com.oplus.selectdir.SelectDirListener
import com.oplus.selectdir.ViewIds
import com.oplus.selectdir.filebrowser.SelectFileBrowserViewModel
import theme.ColorRes
import com.velvatra.common.utils.ColorUtils
import storage.MoreStorageViewModel

class SelectMoreStoragePanelFragment() : BaseVMPanelFragment<SelectFileBrowserViewModel>(), BackPressHandler,
    OnRecyclerItemClickListener, BackPressHandler2, Toolbar.OnMenuItemClickListener {

    private var mAdapter: SelectMoreStorageAdapter? = null
    private var mLayoutManager: GridLayoutManager? = null
    private var mTitle: String = ""
    private var mMoreStorageViewModel: MoreStorageViewModel? = null
    private var mPaths: ArrayList<String>? = null
    private var mRecyclerView: FileManagerRecyclerView? = null
    private var mSelectPathDialogInterface: SelectDirListener? = null
    private var mToolbar: COUIToolbar? = null
    /**
     * Stays true unless the arguments say otherwise; when false, initData shows the permission
     * empty view.
     */
    private var hasStoragePermission: Boolean = true

    override fun getViewModel(): MoreStorageViewModel? {
        return mMoreStorageViewModel
    }

    override fun getRecyclerView(): FileManagerRecyclerView? {
        return mRecyclerView
    }

    /**
     * Returns early until rootView is assigned, so it must run after initContentView sets it. The
     * root's height becomes the value from m_2.g for the current configuration minus the value
     * from m_2.l.
     */
    private fun setPanelMaxHeight() {
        val activity = mActivity
        val rootView1 = rootView
        if (rootView1 == null) {
            return
        }
        if (activity is Context) {
            val layoutParams: ViewGroup.LayoutParams = rootView1.getLayoutParams()
            val currentScreenFlag = activity.resources.configuration
            val maxHeight = m_2.g(activity, currentScreenFlag)
            val statusBarHeight: Int = m_2.l(activity)
            layoutParams.height = maxHeight - statusBarHeight
            rootView1.setLayoutParams(layoutParams)
        }
    }

    override fun getLayoutResId(): Int {
        return LayoutIds.selectdir_more_storage_fragment
    }

    override fun initContentView(view: View) {
        hideDragView()
        // rootView and appBarLayout are base-class fields that setPanelMaxHeight and the padding
        // step in initData read later.
        rootView = view.findViewById(ViewIds.coordinator_layout)
        appBarLayout = view.findViewById<COUIDividerAppBarLayout>(ViewIds.appbar)
        mRecyclerView = view.findViewById(ViewIds.recycler_view)
        mToolbar = view.findViewById(ViewIds.toolbar)
        this.mToolbar?.apply {
            setTitle(mTitle)
            setIsTitleCenterStyle(true)
            // With no navigation icon, the panel closes only through the close menu item or the
            // back key.
            this.navigationIcon = null
            this.inflateMenu(MenuIds.selectdir_more_storage_menu)
            this.setOnMenuItemClickListener(this@SelectMoreStoragePanelFragment)
        }
        setPanelMaxHeight()
        // Releasing the back key reports MORE_DIALOG_FRAGMENT_TAG to the listener and consumes the
        // event. Other key events are passed on.
        setDialogOnKeyListener { _, keyCode: Int, event: KeyEvent? ->
            FileLogger.debugWithTag(TAG, "onKey keyCode:$keyCode event:$event")
            if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP) {
                mSelectPathDialogInterface?.onPathSelected(MORE_DIALOG_FRAGMENT_TAG)
                true
            } else {
                false
            }
        }

        // Registers this fragment for predictive-back callbacks once its views exist.
        PredictiveBackUtils.registerFragmentBackCallback(this)
    }

    override fun getEmptyMarginTop(): Int {
        return MyApplication.getAppContext().resources.getDimensionPixelOffset(DimenResources.dimen_50dp)
    }


    override fun getPermissionEmptyViewStubId(): Int {
        return ViewIds.common_permission_empty
    }

    /**
     * onShow calls this on every show. The ViewModel is fetched only the first time, but the
     * layout manager, adapter wiring and padding are set again on each call.
     */
    override fun initData() {
        if (mMoreStorageViewModel == null) {
            mMoreStorageViewModel = ViewModelProvider(this)
                .get(MoreStorageViewModel::class.java)
        }

        mRecyclerView?.let { recyclerView ->
            mLayoutManager = GridLayoutManager(context, 1)
            recyclerView.isNestedScrollingEnabled = true
            recyclerView.clipToPadding = false
            mLayoutManager?.let(recyclerView::setLayoutManager)

            // Zero durations make list changes appear at once, with no animation.
            recyclerView.itemAnimator?.run {
                setAddDuration(0)
                setMoveDuration(0)
                setRemoveDuration(0)
                setChangeDuration(0)
            }

            // mAdapter is null when onAttach found no activity or no arguments, and then the
            // recycler gets no adapter.
            mAdapter?.let { adapter ->
                recyclerView.adapter = adapter
                adapter.setOnRecyclerItemClickListener(this)
            }

            // Posted to the toolbar so that it runs after layout, when the app bar height used for
            // the top padding is known. A bottom padding of 0 is replaced by
            // ftp_text_margin_bottom, and any other value is kept.
            mToolbar?.post {
                val bottomPadding = if (recyclerView.paddingBottom == 0) {
                    MyApplication.getAppContext().resources.getDimensionPixelSize(DimenResources.ftp_text_margin_bottom)
                } else {
                    recyclerView.paddingBottom
                }
                recyclerView.setPadding(
                    recyclerView.paddingLeft,
                    DisplayUtils.getAppBarTotalHeight(appBarLayout),
                    recyclerView.paddingRight,
                    bottomPadding
                )
                // Passes a copy of the paths, or null when none were given.
                mMoreStorageViewModel?.loadStorages(mPaths?.let { ArrayList<String?>(it) })
            }
        }

        if (!hasStoragePermission) {
            setPermissionEmptyVisible(View.VISIBLE)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity?.also { fragmentActivity ->
            mActivity = fragmentActivity as BaseVMActivity
            // Reads "P_PATH_LIST" and "has_storage_permission", with permission defaulting to true
            // when the key is absent.
            arguments?.also { argument ->
                mPaths = argument.getStringArrayList("P_PATH_LIST")
                mTitle = MyApplication.getAppContext().getString(FileManagerStringIds.select_device)
                val adapter = SelectMoreStorageAdapter(fragmentActivity, lifecycle)
                adapter.setHasStableIds(true)
                mAdapter = adapter
                hasStoragePermission = argument.getBoolean("has_storage_permission", true)
            }
        }
    }

    override fun onItemClick(view: View, position: Int) {
        // The tapped position indexes mPaths directly, so row order is expected to follow the
        // order of the paths.
        mPaths?.get(position)?.let { path ->
            mSelectPathDialogInterface?.let {
                // When a listener is set, it shows the next fragment for the path. With no
                // listener, the path goes to the host activity if that activity is an
                // ActivityResultHandler, and otherwise nothing happens.
                mActivity?.supportFragmentManager?.also { fm ->
                    it.showFragment(fm, MORE_DIALOG_FRAGMENT_TAG, path, this.arguments, true)
                }
            } ?: run {
                (mActivity as? ActivityResultHandler)?.onResult(path)
            }
        }
    }

    override fun onItemLongClick(view: View, position: Int) {
        //do nothing
    }


    override fun onMenuItemClick(item: MenuItem?): Boolean {
        // A null item, or a tap that isClickTooFastAt rejects, returns false and is left
        // unhandled.
        if (item == null || FileManagerUtils.isClickTooFastAt(101)) {
            return false
        } else if (item.itemId == ViewIds.action_close) {
            mSelectPathDialogInterface?.onPathSelected(MORE_DIALOG_FRAGMENT_TAG)
        } else {
            FileLogger.warnWithTag(TAG, "call onMenuItemSelected with unknown item")
        }
        // Any other item counts as handled, including unknown ones that are only logged.
        return true
    }

    /**
     * This load runs from onViewCreated, and initData's posted step loads again, so loadStorages
     * can be called more than once per show.
     */
    override fun onResumeLoadData() {
        FileLogger.debugWithTag(TAG, "onResumeLoadData size ${mPaths?.size?.toString() ?: "null"}")
        mMoreStorageViewModel?.loadStorages(mPaths?.let { ArrayList<String?>(it) })
    }

    /**
     * initData runs before super.onShow, so the recycler is wired before the base class shows the
     * panel.
     */
    override fun onShow(inflate: Boolean?) {
        initData()
        super.onShow(inflate)
        // The background colour is passed on only when the parent is an f_2 whose dialog is an
        // e_2; otherwise this step does nothing.
        val fragment = parentFragment as? f_2
        val dialog = fragment?.dialog
        (dialog as? e_2)?.P2(ColorUtils.getColor(context, ColorRes.couiColorBackgroundElevatedWithCard))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A listener already given through setSelectPathDialogInterface takes precedence.
        // Otherwise the activity's fragment tagged "SELECT_DIALOG_FRAGMENT_TAG" is used if it
        // implements SelectDirListener.
        mSelectPathDialogInterface ?: run {
            activity?.supportFragmentManager?.apply {
                mSelectPathDialogInterface = this.findFragmentByTag("SELECT_DIALOG_FRAGMENT_TAG") as? SelectDirListener
            }
        }
        onResumeLoadData()
    }

    /**
     * Returns false, leaving back presses to the dialog key listener and the predictive-back
     * callback.
     */
    override fun pressBack(): Boolean {
        return false
    }

    override fun startObserve() {
        // Observing is deferred to the recycler's next post, and each emission replaces the
        // adapter's whole list.
        mRecyclerView?.post {
            mMoreStorageViewModel?.storages?.observe(this) { items ->
                mAdapter?.updateData(items)
            }
        }
    }

    fun setSelectPathDialogInterface(selectPathDialogInterface: SelectDirListener) {
        mSelectPathDialogInterface = selectPathDialogInterface
    }

    companion object {
        private const val TAG = "MoreStoragePanelFragment"
        /**
         * Reported to the listener when the panel closes and passed when opening the next fragment
         * from a row.
         */
        const val MORE_DIALOG_FRAGMENT_TAG = "MORE_DIALOG_FRAGMENT_TAG"
    }
}
