/*
 * Shows the photos of one AlbumItem in a grid and lets the user check or uncheck them, one at a
 * time or all at once. The album arrives through setListModel, and onActivityCreated,
 * onResumeLoadData and onHiddenChanged push its itemList into the GalleryAdapter. Each click flips
 * a checkState between 2 (checked) and 0 (unchecked), then resets the adapter data and calls
 * refreshToolbar. refreshToolbar counts checkedList on a background dispatcher and updates the
 * select-all item and the title on the main thread. Hiding the fragment drops listModel, so
 * setListModel must be called again before it is shown.
 */
package com.oplus.filemanager.keymove.ui.keymovegallery

import adapter.GalleryAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.GridLayoutManager
import bean.AlbumItem
import com.garberex.appcompat.panel.COUIPanelMultiWindowUtils
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.AppContext
import app.base.BaseVMFragment
import app.base.BaseViewModel
import com.velvatra.common.decoration.ItemDecorationFactory
import com.velvatra.common.decoration.SpacesItemDecoration
import com.velvatra.common.helper.ViewHelper
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.utils.FileSizeUtils
import com.velvatra.common.utils.LayoutUtils
import com.velvatra.common.utils.Logger
import com.velvatra.common.view.FileManagerRecyclerView
import com.google.android.material.appbar.COUIDividerAppBarLayout
import com.oplus.filemanager.keymove.ui.AKeyToMoveActivity
import config.UIConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listener.ItemClickListener
import listener.ItemLongClickListener
import listener.RecyclerViewHost
import res.R
import kotlin.coroutines.CoroutineContext

class KeyMoveGalleryFragment : BaseVMFragment<BaseViewModel>(), RecyclerViewHost,
    ItemClickListener, ItemLongClickListener, CoroutineScope {

    companion object {
        private const val TAG = "KeyMoveGalleryFragment"
    }

    private var coordinatorLayout: ViewGroup? = null
    private var adapter: GalleryAdapter? = null
    private var appBarLayout: COUIDividerAppBarLayout? = null
    private var recyclerView: FileManagerRecyclerView? = null
    private var spacesDecoration: SpacesItemDecoration? = null
    private var gridLayoutManager: GridLayoutManager? = null
    private var toolbar: COUIToolbar? = null
    private var listModel: AlbumItem? = null

    /**
     * Coroutines started with launch run on this MainScope, so their code runs on the main thread
     * unless it switches with withContext.
     */
    private val coroutineScope = MainScope()
    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext

    /**
     * The top padding is set to the app bar height so the first row starts below the bar. The step
     * is skipped when the fragment is not attached.
     */
    private fun adjustRecyclerPadding(recyclerView: FileManagerRecyclerView) {
        refreshGridSpacing()
        if (isAdded) {
            recyclerView.setPadding(
                recyclerView.paddingLeft,
                LayoutUtils.getAppBarHeight(appBarLayout), recyclerView.paddingRight,
                AppContext.getContext().resources
                    .getDimensionPixelSize(R.dimen.ftp_text_margin_bottom)
            )
        }
    }

    override fun setupRecyclerView(bundle: Bundle?) {
        val recyclerView = recyclerView ?: return
        // 4 is only the starting column count for both the decoration and the layout manager.
        // refreshGridSpacing later replaces it with a count worked out from the window.
        val itemDecoration = 4

        val spaces = AppContext.getContext().resources
            .getDimensionPixelSize(R.dimen.weixin_grid_vertical_spacing)
        spacesDecoration = SpacesItemDecoration(itemDecoration, spaces, false)
        recyclerView.addItemDecoration(spacesDecoration!!)
        gridLayoutManager = GridLayoutManager(recyclerView.context, itemDecoration)
        recyclerView.isNestedScrollingEnabled = true
        // Turning off clipToPadding lets rows scroll through the top padding area under the app
        // bar.
        recyclerView.clipToPadding = false
        recyclerView.layoutManager = gridLayoutManager
        // Zero durations make each setData redraw at once, without animating the items.
        recyclerView.itemAnimator?.run {
            addDuration = 0
            changeDuration = 0
            moveDuration = 0
            removeDuration = 0
        }
        recyclerView.adapter = adapter

        // Posting waits until the toolbar has been laid out, so the app bar height read in
        // adjustRecyclerPadding is a measured value.
        toolbar?.post {
            adjustRecyclerPadding(recyclerView)
        }
    }

    /**
     * Only layout changes need the column count and item width worked out again.
     */
    override fun onConfigChanged(configList: MutableCollection<UIConfig>) {
        if (UIConfigMonitor.isLayoutChanged(configList)) {
            refreshGridSpacing()
        }
    }

    override fun getRecyclerView() = recyclerView

    override fun getLayoutResId(): Int {
        return R.layout.key_move_gallery
    }

    /**
     * Returns no view model, because all state is read from listModel.
     */
    override fun getViewModel(): ViewModel? {
        return null
    }

    /**
     * Any checkState other than 2 becomes 2, and 2 becomes 0. position must be an index within
     * itemList. The whole list is then handed to the adapter again. The toolbar is refreshed even
     * when listModel is null.
     */
    override fun onItemClick(view: View, position: Int) {
        listModel?.itemList?.get(position)?.apply {
            // Toggle between checked (2) and unchecked (0)
            checkState = if (checkState == 2) {
                0
            } else {
                2
            }
            adapter?.setData(listModel!!.itemList)
        }
        refreshToolbar()
    }

    /**
     * A long press does the same thing as a click.
     */
    override fun onItemLongClick(view: View, position: Int) {
        onItemClick(view, position)
    }

    /**
     * The select-all item shows as checked when checkedList and itemList have the same size. For
     * example, 5 of 5 gives "deselect all" and a ticked box, while 3 of 5 gives "select all". An
     * empty or null album also counts 0 == 0 and shows as fully selected.
     */
    private fun refreshToolbar() {
        toolbar?.let {
            launch(Dispatchers.Main) {
                val result = it.menu?.findItem(R.id.action_select_all)
                val checkState = withContext(Dispatchers.Default) {
                    val checkedN = listModel?.checkedList?.size ?: 0
                    val dataN = listModel?.itemList?.size ?: 0
                    checkedN == dataN
                }

                result?.setTitle(
                    if (checkState) {
                        R.string.file_list_editor_deselect_all
                    } else {
                        R.string.file_list_editor_select_all
                    }
                )
                (result?.actionView as? CheckBox)?.isChecked = checkState

                val checkedCount = withContext(Dispatchers.Default) {
                    listModel?.checkedList?.size ?: 0
                }

                // With 3 items checked, the title is the plural string for 3. With 0 checked, it
                // is the prompt to select photos.
                it.title = if (checkedCount > 0) {
                    AppContext.getContext().getResources().getQuantityString(
                        R.plurals.mark_selected_items_new,
                        checkedCount,
                        checkedCount
                    )
                } else {
                    AppContext.getContext().getResources()
                        .getString(R.string.akey_to_move_preview_select_photo)
                }
            }
        }
    }

    private fun refreshGridSpacing() {
        // The same column count goes to the decoration and to the layout manager, so the spacing
        // always matches the number of columns.
        val itemCount =
            ItemDecorationFactory.getGridItemCount(activity, 2, 2)
        spacesDecoration?.setSpanCount(itemCount)
        gridLayoutManager?.spanCount = itemCount
        recyclerView?.let {
            val spaces = AppContext.getContext().resources
                .getDimensionPixelSize(R.dimen.weixin_grid_vertical_spacing)
            // The item width is worked out from the spacing and the column count.
            // notifyDataSetChanged then rebinds every cell at the new width. mActivity must be set
            // for this to run.
            adapter?.apply {
                setItemWidth(
                    LayoutUtils.getGridItemWidth(
                        mActivity!!, spaces,
                        itemCount, spaces * 2
                    )
                )

                notifyDataSetChanged()
            }
        }
    }

    /**
     * Pads the coordinator down by the status bar height and installs the toolbar as the support
     * action bar, with a back arrow as the home button.
     */
    @SuppressLint("RestrictedApi")
    fun initToolbar() {
        coordinatorLayout?.apply {
            setPadding(
                paddingLeft,
                COUIPanelMultiWindowUtils.getStatusBarHeight(mActivity),
                paddingRight, paddingBottom
            )
        }

        mActivity?.run {
            this.setSupportActionBar(toolbar)

            this.supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                setHomeAsUpIndicator(R.drawable.coui_back_arrow)
            }
        }
    }

    /**
     * Flips the album-level checkState between 2 and 0 on the Default dispatcher. Then, on the
     * main thread, it gives the adapter the itemList and refreshes the toolbar.
     */
    fun clickToolbarSelectAll() {
        launch(Dispatchers.Main) {
            val data = withContext(Dispatchers.Default) {
                listModel?.run {
                    this.checkState = if (checkState == 2) {
                        0
                    } else {
                        2
                    }
                }
                listModel?.itemList
            }
            // When there is no listModel, nothing is updated.
            data ?: return@launch
            adapter?.setData(data)
            refreshToolbar()
        }
    }

    override fun initView(view: View) {
        coordinatorLayout = view.findViewById(R.id.coordinator_layout)
        appBarLayout = view.findViewById(R.id.appbar_layout)
        toolbar = view.findViewById(R.id.toolbar)
        recyclerView = view.findViewById(R.id.recycler_view)
        initToolbar()
    }

    override fun startObserve() {
    }

    /**
     * The adapter is created here, at attach time, so setupRecyclerView can find it later. Clicks
     * on the adapter come back to onItemClick.
     */
    @Suppress("DEPRECATION")
    override fun onAttach(context: Context) {
        super.onAttach(context)

        activity?.apply {
            mActivity = getActivity() as AKeyToMoveActivity
            adapter = GalleryAdapter(this).apply {
                setHasStableIds(true)
                setOnItemClickListener(this@KeyMoveGalleryFragment)
            }
        }
    }

    /**
     * Pushes the current album data to the adapter again when the fragment resumes.
     */
    override fun onResumeLoadData() {
        listModel?.run {
            adapter?.setData(itemList)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        listModel?.run {
            adapter?.setData(itemList)
        }
    }

    /**
     * The menu is inflated into the toolbar. The select-all CheckBox gets 9dp of left padding and
     * sends its clicks to clickToolbarSelectAll. It starts checked only when the album checkState
     * is 2.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (toolbar == null) {
            return
        }

        toolbar?.apply {
            setTitleMarginStart(0)
            setIsTitleCenterStyle(false)
            inflateMenu(R.menu.file_list_selected_mode_menu)

            val selectAll = menu.findItem(R.id.action_select_all)
            val checkBox = selectAll?.actionView as? CheckBox

            checkBox?.let {
                checkBox.setPadding(
                    ViewHelper.dip2px(AppContext.getContext(), 9), checkBox.paddingTop,
                    checkBox.paddingRight, checkBox.paddingBottom
                )
                checkBox.setOnClickListener {
                    clickToolbarSelectAll()
                }
                checkBox.isChecked = listModel?.checkState == 2
            }
        }
    }

    /**
     * While hidden, listModel is cleared, so a refresh shows zero counts and the prompt title.
     * When shown again, the adapter only gets data if setListModel was called in the meantime.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            listModel = null
        } else {
            listModel?.run {
                adapter?.setData(itemList)
            }
        }
        refreshToolbar()
        super.onHiddenChanged(hidden)
    }

    fun setListModel(listSecond: AlbumItem) {
        listModel = listSecond
    }

    /**
     * Returns false and does nothing when there is no activity, no item, or the click counts as
     * too quick. Every other item returns true, but only home does anything.
     */
    fun onMenuItemSelected(item: MenuItem?): Boolean {
        if (mActivity == null || item == null || FileSizeUtils.isQuickClick(
                101
            )
        ) {
            Logger.log(TAG, "onMenuItemSelected : false")
            return false
        }

        if (item.itemId == android.R.id.home) {
            launch {

                // Home builds a new AlbumItem from the current name and item list and hands it to
                // the activity's previous-page navigation.
                listModel?.apply {
                    val album = AlbumItem(albumName, itemList)
                    (mActivity as? AKeyToMoveActivity)?.
                    showPreviousPage(album = album)
                }
            }
        }

        return true
    }

    /**
     * When the activity was recreated and more than one recreated fragment is still counted, the
     * count drops by one and this view is not set up. For example, a count of 3 becomes 2 and the
     * flag stays on, while a count of 2 becomes 1 and clears the recreated flag.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (mActivity is AKeyToMoveActivity
            && (mActivity as AKeyToMoveActivity).isRecreated()
            && (mActivity as AKeyToMoveActivity).getRecreatedFragmentCount() > 1
        ){
            (mActivity as AKeyToMoveActivity).setRecreatedFragmentCount((mActivity as AKeyToMoveActivity).getRecreatedFragmentCount()-1)
            if ((mActivity as AKeyToMoveActivity).getRecreatedFragmentCount()==1) {
                (mActivity as AKeyToMoveActivity).setRecreated(false)
            }
            onDestroy()

            return
        }
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Back is consumed, and the activity goes to its previous page, only when the host is an
     * AKeyToMoveActivity.
     */
    override fun pressBack(): Boolean {
        return if (mActivity is AKeyToMoveActivity) {
            val activity = mActivity as AKeyToMoveActivity
            activity.showPreviousPage()
            true
        } else {
            false
        }
    }
}
