/*
 * Shows a list of storage paths, passed in through the fragment arguments, as a single-column list
 * and opens the chosen path. onAttach reads the arguments and builds the adapter. initView finds
 * the views and sets up the toolbar. initData creates MoreStorageViewModel, configures the
 * RecyclerView and, once the toolbar has been laid out, pads the list below the app bar and starts
 * loading. The storages LiveData feeds the adapter through an observer registered in startObserve.
 * Item clicks and the home button are routed one way for an OTG browser activity, another for a
 * single-picker activity, and a third for everything else.
 */
package com.oplus.filebrowser.morestorage

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import app.base.BaseVMFragment
import file.browser.FileBrowserLauncher
import app.activity.ActivityCallbacks
import com.garberex.appcompat.panel.m_2
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.DimenResources
import com.velvatra.common.IdResources
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.ViewUtils
import com.velvatra.common.utils.DisplayUtils
import com.velvatra.common.view.FileManagerRecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.oplus.filebrowser.FilebrowserLayoutIds
import com.oplus.filebrowser.FilebrowserMenuIds
import com.oplus.filebrowser.FilebrowserViewIds
import com.oplus.filebrowser.otg.OtgFileBrowserActivity
import com.oplus.selectdir.filebrowser.SelectFileBrowserViewModel
import dfm.SecondaryDfmApi
import app.loader.BackPressHandler2
import app.loader.OnRecyclerItemClickListener
import com.oplus.filemanager.R.drawable as DrawableResources

class MoreStorageFragment : BaseVMFragment<SelectFileBrowserViewModel>(), OnRecyclerItemClickListener,
    BackPressHandler2 {

    private var recyclerView: FileManagerRecyclerView? = null
    private var coordinatorLayout: ViewGroup? = null
    private var mAdapter: MoreStorageAdapter? = null
    private var layoutManager: GridLayoutManager? = null
    /**
     * onItemClick indexes this list by adapter position, so its order must match the rows the
     * adapter shows; it stays null when the argument is missing.
     */
    private var pathList: ArrayList<String>? = null
    /**
     * When true, the home-as-up arrow is hidden; setChildDisplay also stores it in the arguments
     * under the same key read in onAttach.
     */
    private var childDisplay: Boolean = false
    private var title: String = ""
    private var viewModel: MoreStorageViewModel? = null
    /**
     * Resolved on first use and may be null, which is why each use is null-checked.
     */
    private val fileChooseAction by lazy { Injector.injectFactory<SecondaryDfmApi>() }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // With no activity it returns before the arguments are read, so the adapter stays null and
        // initData never binds one.
        activity?.let {
            baseActivity = it as BaseVMActivity
        } ?: return

        arguments?.run {
            pathList = getStringArrayList("P_PATH_LIST")
            title = getString("P_TITLE") ?: ""
            childDisplay = getBoolean("childdisplay", false)
            // Stable ids are set here, before the adapter is attached in initData, because
            // RecyclerView rejects changing this once observers are registered.
            mAdapter = MoreStorageAdapter(this@MoreStorageFragment.requireActivity(), lifecycle)
            mAdapter!!.setHasStableIds(true)
        } ?: return
    }

    private fun initToolbar() {
        coordinatorLayout?.run {
            setPadding(paddingLeft, m_2.l(baseActivity), paddingRight, paddingBottom)
        }
        toolbar?.run {
            this.title = this@MoreStorageFragment.title
            this.titleMarginStart = 0
            setIsTitleCenterStyle(false)
            setNavigationIcon(DrawableResources.coui_back_arrow)
            inflateMenu(FilebrowserMenuIds.more_storage_menu)
        }
        baseActivity?.apply {
            setSupportActionBar(toolbar)
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(!childDisplay)
                setHomeAsUpIndicator(DrawableResources.coui_back_arrow)
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Created only once and scoped to this fragment, so repeated initData calls reuse the same
        // model and its loaded data.
        if (null == viewModel) {
            viewModel = ViewModelProvider(this).get(MoreStorageViewModel::class.java)
        }
        recyclerView?.run {
            // A span count of 1 makes the grid behave as a plain vertical list.
            this@MoreStorageFragment.layoutManager = GridLayoutManager(this@MoreStorageFragment.context, 1)
            setNestedScrollingEnabled(true)
            setClipToPadding(false)
            setLayoutManager(this@MoreStorageFragment.layoutManager)
            // Zero durations make adapter updates show at once, without add, move, remove or
            // change animations.
            itemAnimator?.run {
                setAddDuration(0L)
                setMoveDuration(0L)
                setRemoveDuration(0L)
                setChangeDuration(0L)
            }
            // Only binds when onAttach built the adapter; this fragment also becomes the adapter's
            // click listener.
            mAdapter?.run {
                adapter = mAdapter
                setOnRecyclerItemClickListener(this@MoreStorageFragment)
            }
            // Posted so it runs after the toolbar's layout pass, when the app bar height can be
            // measured; the first load waits until this padding is in place.
            toolbar?.post {
                // A zero bottom padding is replaced by the ftp_text_margin_bottom dimension, while
                // a non-zero value such as 24 is kept as is.
                val bottom = paddingBottom.let {
                    if (it == 0) {
                        MyApplication.getContext().resources.getDimensionPixelSize(DimenResources.ftp_text_margin_bottom)
                    } else {
                        it
                    }
                }
                setPadding(
                    paddingLeft,
                    DisplayUtils.getAppBarTotalHeight(appBarLayout),
                    paddingRight,
                    bottom
                )
                viewModel?.loadStorages(pathList)
            }
        }
    }

    /**
     * Writing to the arguments lets onAttach restore the value later; if there are no arguments,
     * only the field and the action bar change.
     */
    fun setChildDisplay(childDisplay: Boolean) {
        this.childDisplay = childDisplay
        arguments?.putBoolean("childdisplay", this.childDisplay)
        baseActivity?.supportActionBar?.setDisplayHomeAsUpEnabled(!this.childDisplay)
    }

    override fun getLayoutResId(): Int {
        return FilebrowserLayoutIds.more_storage_fragment
    }

    override fun initView(v: View) {
        coordinatorLayout = v.findViewById(FilebrowserViewIds.coordinator_layout)
        appBarLayout = v.findViewById(IdResources.appbar_layout)
        recyclerView = v.findViewById(FilebrowserViewIds.recycler_view)
        toolbar = v.findViewById(IdResources.toolbar)
        initToolbar()
    }

    override fun getViewModel(): MoreStorageViewModel? {
        return viewModel
    }

    override fun getRecyclerView(): FileManagerRecyclerView? {
        return recyclerView
    }

    override fun onItemClick(view: View, position: Int) {
        // Routing order: an OTG browser activity shows the directory itself; otherwise a
        // single-picker activity opens the path through fileChooseAction; otherwise a new OTG
        // browser is launched with just this path.
        pathList?.get(position)?.let { path ->
            if (baseActivity is OtgFileBrowserActivity) {
                (baseActivity as OtgFileBrowserActivity).showOtgDirectory(path)
            } else if (fileChooseAction != null && fileChooseAction!!.isSinglePickerActivity(baseActivity)) {
                fileChooseAction?.openPath(baseActivity, path)
            } else {
                baseActivity?.let {
                    val activityCallbacks = Injector.injectFactory<ActivityCallbacks>()
                    // The launch happens only when ActivityCallbacks is available and reports the
                    // activity as active; the return skips the error log.
                    if (null != activityCallbacks && activityCallbacks.isActive(it)) {
                        val fileBrowserLauncher = Injector.injectFactory<FileBrowserLauncher>()
                        fileBrowserLauncher?.startOtgBrowserActivity(it, arrayListOf(path))
                        return
                    }
                }
                FileLogger.errorWithTag(TAG, "onItemClick do nothing")
            }
        }
    }

    override fun onItemLongClick(view: View, position: Int) {
    }

    fun onMenuItemSelected(item: MenuItem?): Boolean {
        // Only the home item is handled, and clicks that come too quickly are ignored; returning
        // false leaves the item to other handlers.
        if (item != null && !FileManagerUtils.isClickTooFastAt(101) && item.itemId == android.R.id.home) {
            if (baseActivity is OtgFileBrowserActivity) {
                (baseActivity as OtgFileBrowserActivity).onBackPressed()
            } else if (fileChooseAction != null && fileChooseAction!!.isSinglePickerActivity(baseActivity)) {
                fileChooseAction?.goBack(baseActivity)
            } else {
                baseActivity?.onBackPressed()
            }
            return true
        }
        return false
    }

    /**
     * Reloads the storages on every resume, so changes made while the fragment was paused are
     * picked up.
     */
    override fun onResumeLoadData() {
        FileLogger.debugWithTag(TAG, "onResumeLoadData size ${pathList?.size ?: "null"}")
        viewModel?.loadStorages(pathList)
        arguments?.run {
            // A one-shot flag in the arguments: the toolbar is installed again as the action bar,
            // and the flag is then cleared so this happens only once per request.
            if (getBoolean(KEY_RESET_TOOLBAR, false)) {
                baseActivity?.apply {
                    setSupportActionBar(toolbar)
                    supportActionBar?.apply {
                        setDisplayHomeAsUpEnabled(!childDisplay)
                        setHomeAsUpIndicator(DrawableResources.coui_back_arrow)
                    }
                }
                putBoolean(KEY_RESET_TOOLBAR, false)
            }
        }
    }

    companion object {
        private const val TAG = "MoreStorageFragment"
        private const val KEY_RESET_TOOLBAR = "reset_toolbar"
    }

    private fun observeData() {
        // Bound to this fragment's lifecycle, so updates reach the adapter only while the fragment
        // is active.
        viewModel?.storages?.observe(this) {
            mAdapter?.updateData(it)
        }
    }

    override fun startObserve() {
        // Posted to the RecyclerView's queue; if viewModel is still null when the post runs, no
        // observer is registered.
        recyclerView?.post {
            observeData()
        }
    }
}
