/*
 * Shows the children of a ListSecond in a grid where each tap toggles one child's state between 2
 * and 0, a select-all checkbox toggles the whole list, and the toolbar title shows how many are
 * selected. The host passes the list in through setSelectedList, and it is pushed into the adapter
 * when the activity is created, when the fragment is shown again and when data is reloaded on
 * resume. The fragment is its own CoroutineScope, backed by a MainScope, so each launch starts on
 * the main thread and hops to Dispatchers.Default only to read or flip states. Back and the
 * toolbar home item both return to the choice fragment of AKeyToMoveActivity.
 */
package keymove.gallery

import app.fold.FoldConfig
import keymove.GalleryKeyMoveAdapter
import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.GridLayoutManager
import app.base.BaseVMFragment
import app.base.BaseViewModel
import app.itemlist.ListSecond
import com.garberex.appcompat.panel.m_2
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.DimenResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.IdResources
import com.velvatra.common.MenuResources
import com.velvatra.common.MyApplication
import com.velvatra.common.StringResources
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.ViewUtils2
import com.velvatra.common.view.FileManagerRecyclerView
import com.google.android.material.appbar.COUIDividerAppBarLayout
import com.oplus.filemanager.keymove.ui.AKeyToMoveActivity
import com.oplus.filemanager.R.drawable as DrawableResources
import app.grid.GridConfig
import app.grid.GridSpacingDecoration
import app.move.ids.MoveLayoutIds
import app.move.ids.MoveViewIds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.loader.BackPressHandler
import app.loader.BackPressHandler2
import app.loader.OnRecyclerItemClickListener
import app.animation.DisplayUtils
import kotlin.coroutines.CoroutineContext

class KeyMoveGalleryFragment :
    BaseVMFragment<BaseViewModel>(),
    BackPressHandler,
    BackPressHandler2,
    OnRecyclerItemClickListener,
    CoroutineScope {
    companion object {
        private const val TAG = "KeyMoveGalleryFragment"
    }

    /**
     * Backs coroutineContext, so every launch in this class runs in this MainScope rather than in
     * a lifecycle-bound scope.
     */
    private val selectListScope = MainScope()
    /**
     * Stays null until setSelectedList is called and is reset to null when the fragment is hidden,
     * so every read goes through a null check.
     */
    private var selectedList: ListSecond? = null

    private var coordinatorLayout: ViewGroup? = null

    private var recyclerView: FileManagerRecyclerView? = null
    private var gridLayoutManager: GridLayoutManager? = null

    private var adapter: GalleryKeyMoveAdapter? = null
    private var itemDecoration: GridSpacingDecoration? = null

    override fun getLayoutResId() = MoveLayoutIds.key_move_gallery

    override fun getViewModel(): BaseViewModel? = null

    override fun initView(view: View) {
        coordinatorLayout = view.findViewById(MoveViewIds.coordinator_layout)

        appBarLayout = view.findViewById(MoveViewIds.appbar_layout)

        toolbar = view.findViewById(IdResources.toolbar)
        recyclerView = view.findViewById(MoveViewIds.recycler_view)

        initToolbar()
    }

    /**
     * The adapter exists only if an activity is attached at this point; otherwise adapter stays
     * null and every adapter?. call later does nothing.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity?.let {
            // The unchecked cast throws if the host is not an AKeyToMoveActivity, so this fragment
            // may only be attached to that activity.
            mActivity = activity as AKeyToMoveActivity
            adapter = GalleryKeyMoveAdapter(it).apply {
                setHasStableIds(true)
                setOnItemClickListener(this@KeyMoveGalleryFragment)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        selectedList?.let {
            adapter?.setItems(it.getChildren())
        }
    }

    /**
     * During a recreation after a system config mode change with moveStep above 1, this decrements
     * moveStep, calls onDestroy and skips super.onViewCreated. For example, moveStep 3 becomes 2
     * and the flag stays set; the next such pass brings it to 1 and clears the flag.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val activity = mActivity as? AKeyToMoveActivity
        activity?.let { mActivity ->
            if (mActivity.fromSystemConfigModeChange && mActivity.moveStep > 1) {
                mActivity.moveStep = mActivity.moveStep - 1
                if (mActivity.moveStep == 1) {
                    mActivity.fromSystemConfigModeChange = false
                }
                onDestroy()
                return
            }
        }
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Returns false when there is no activity, no item, or the click is rejected by
     * isClickTooFastAt. Otherwise it returns true for any item, but only the home item has an
     * effect.
     */
    fun onMenuItemSelected(item: MenuItem?): Boolean {
        if (mActivity == null || item == null || FileManagerUtils.isClickTooFastAt(101)) {
            FileLogger.warnWithTag(TAG, "onMenuItemSelected : false")
            return false
        }
        when (item.itemId) {
            android.R.id.home -> {
                // Hands a new ListSecond built from the current title and children to the choice
                // fragment, and does nothing if no list is set.
                launch {
                    selectedList?.let {
                        if (mActivity is AKeyToMoveActivity) {
                            (mActivity as AKeyToMoveActivity).showChoiceFragment(
                                list = ListSecond(it.getTitle(), it.getChildren())
                            )
                        }
                    }
                }
            }
        }
        return true
    }

    override fun initData(bundle: Bundle?) {
        // Without a recycler view no grid is set up, and the toolbar post below is never
        // scheduled.
        val recyclerView = this.recyclerView ?: return
        val dimensionPixelSize =
            MyApplication.getContext().resources.getDimensionPixelSize(DimenResources.weixin_grid_vertical_spacing)
        // Both the decoration and the layout manager start with 4 columns; the posted
        // updateGridSpan replaces that with the configured count.
        itemDecoration = GridSpacingDecoration(4, dimensionPixelSize, false)
        recyclerView.addItemDecoration(itemDecoration!!)
        gridLayoutManager = GridLayoutManager(recyclerView.context, 4)
        recyclerView.isNestedScrollingEnabled = true
        recyclerView.clipToPadding = false
        recyclerView.layoutManager = gridLayoutManager!!

        //取消动画
        recyclerView.itemAnimator?.apply {
            addDuration = 0
            removeDuration = 0
            changeDuration = 0
            moveDuration = 0
        }
        recyclerView.adapter = adapter
        // Posting defers the span update and the top padding until the toolbar has been laid out,
        // so getAppBarTotalHeight can measure the app bar; the isAdded check skips the padding
        // once the fragment has been detached.
        toolbar?.post {
            updateGridSpan()
            if (isAdded) {
                recyclerView.setPadding(
                    recyclerView.paddingLeft,
                    ViewUtils2.getAppBarTotalHeight(appBarLayout),
                    recyclerView.paddingRight,
                    MyApplication.getAppContext().resources.getDimensionPixelSize(DimenResources.ftp_text_margin_bottom)
                )
            }
        }
    }

    /**
     * When the fragment is shown, it reloads the adapter from the current list; when hidden, it
     * drops the list, so the next show needs a fresh setSelectedList call to load data.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            selectedList?.let {
                adapter?.setItems(it.getChildren())
            }
        } else {
            selectedList = null
        }
        updateTitle()
        super.onHiddenChanged(hidden)
    }

    private fun loadList() {
        // The state change and the children read happen on Default; if there are no children, the
        // coroutine stops before touching the adapter or the title.
        launch(Dispatchers.Main) {
            val list = withContext(Dispatchers.Default) {
                // toggle the whole list between selected (2) and unselected (0)
                selectedList?.setState(if (selectedList?.getState() == 2) 0 else 2)
                selectedList?.getChildren()
            } ?: return@launch

            adapter?.setItems(list)
            updateTitle()
        }
    }

    /**
     * Sets only the top padding of the coordinator layout, from m_2.l, and keeps the other three
     * sides as they are.
     */
    private fun initToolbar() {
        coordinatorLayout?.let {
            it.setPadding(
                it.paddingLeft,
                m_2.l(mActivity),
                it.paddingRight,
                it.paddingBottom
            )
        }
        // Makes the toolbar the support action bar with a back-arrow home indicator, which
        // produces the android.R.id.home item.
        val activity = mActivity ?: return
        activity.setSupportActionBar(toolbar)
        activity.supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(DrawableResources.coui_back_arrow)
        }
    }

    /**
     * Inflates the menu into the toolbar itself rather than through the given inflater, then looks
     * up the select-all action view in the given menu.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        val toolbar = toolbar ?: return
        toolbar.apply {
            titleMarginStart = 0
            setIsTitleCenterStyle(false)
            inflateMenu(MenuResources.file_list_selected_mode_menu)
        }

        (menu.findItem(IdResources.action_select_all)?.actionView as? CheckBox)?.apply {
            setPadding(DisplayUtils.dpToPx(MyApplication.getAppContext(), 9), paddingTop, paddingRight, paddingBottom)
            setOnClickListener { loadList() }
            // Starts checked only when the whole list's state is 2, so with no list the box starts
            // unchecked.
            isChecked = selectedList?.getState() == 2
        }
    }

    /**
     * Posts its work to the main thread and does nothing if there is no toolbar.
     */
    private fun updateTitle() {
        val toolbar = toolbar ?: return
        launch(Dispatchers.Main) {
            val menu = toolbar.menu
            val findItem = menu?.findItem(IdResources.action_select_all)

            val isAllSelect = withContext(Dispatchers.Default) {
                (selectedList?.getItems()?.size ?: 0) == (selectedList?.getChildren()?.size ?: 0)
            }
            // 根据全选状态刷新全选的text
            findItem?.setTitle(
                if (isAllSelect) {
                    FileManagerStringIds.unselect_all
                } else {
                    FileManagerStringIds.file_list_editor_select_all
                },
            )

            // 根据全选状态刷新全选的viewChecked状态
            val checkBox = findItem?.actionView as? CheckBox
            checkBox?.isChecked = isAllSelect

            // With 3 selected items, the title becomes the quantity string for 3; with 0, it falls
            // back to the plain select-photo title.
            val selectedSize: Int = withContext(Dispatchers.Default) {
                selectedList?.getItems()?.size ?: 0
            }
            val appCtx: Context = MyApplication.getAppContext()
            val res: Resources = appCtx.resources
            var title: String = res.getString(FileManagerStringIds.akey_to_move_preview_select_photo)
            if (selectedSize > 0) {
                title = res.getQuantityString(StringResources.mark_selected_items_new, selectedSize, selectedSize)
            }
            toolbar.title = title
        }
    }

    /**
     * Only stores the reference; the adapter is not refreshed until one of the reload points runs.
     */
    fun setSelectedList(listSecond: ListSecond) {
        this.selectedList = listSecond
    }

    /**
     * Unlike the home item, this opens the choice fragment without passing the current list back.
     */
    override fun pressBack(): Boolean {
        if (mActivity is AKeyToMoveActivity) {
            (mActivity as AKeyToMoveActivity).showChoiceFragment()
            return true
        }
        return false
    }

    /**
     * position indexes into getChildren, so it must match the order the adapter was given; the
     * full child list is handed to the adapter again after one item is toggled.
     */
    override fun onItemClick(v: View, position: Int) {
        //更新数据
        selectedList?.let { list ->
            list.getChildren()?.get(position)?.let {
                it.setState(if (it.getState() == 2) 0 else 2)
                adapter?.setItems(selectedList!!.getChildren())
            }
        }
        // Runs even when no list is set, which keeps the title and checkbox in step.
        updateTitle()
    }

    private fun updateGridSpan() {
        // The column count feeds both the decoration and the layout manager, so spacing and layout
        // use the same span.
        val gridConfig = GridConfig.getColumnCount(activity, 2, 2)

        itemDecoration?.setSpanCount(gridConfig)
        gridLayoutManager?.spanCount = gridConfig
        if (recyclerView != null) {
            val dimensionPixelSize =
                MyApplication.getAppContext().resources.getDimensionPixelSize(DimenResources.weixin_grid_vertical_spacing)
            adapter?.apply {
                // 去掉间距计算网格控件宽
                val gridItemWidth = ViewUtils2.getGridItemWidth(
                    mActivity!!,
                    dimensionPixelSize,
                    gridConfig,
                    2 * dimensionPixelSize
                )
                // The recomputed width applies to every cell, which is why the whole data set is
                // rebound instead of a range.
                setImageSize(gridItemWidth)
                notifyDataSetChanged()
            }
        }
    }

    override fun onResumeLoadData() {
        selectedList?.let {
            adapter?.setItems(it.getChildren())
        }
    }

    override fun startObserve() {
    }

    /**
     * Only a change in screen size triggers a new grid span.
     */
    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        if (UIConfigMonitor.isScreenSizeChanged(configList)) {
            updateGridSpan()
        }
    }

    /**
     * A long press toggles the item exactly as a tap does.
     */
    override fun onItemLongClick(v: View, position: Int) {
        onItemClick(v, position)
    }

    override fun getRecyclerView() = recyclerView

    override val coroutineContext: CoroutineContext
        get() = selectListScope.coroutineContext
}
