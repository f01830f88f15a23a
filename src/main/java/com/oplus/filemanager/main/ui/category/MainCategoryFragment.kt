package com.oplus.filemanager.main.ui.category

import app.fold.FoldConfig
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.DragEvent
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.filebrowser.FileBrowserLauncher
import app.filter.MainLabelViewModel
import app.loader.OnRecyclerItemClickListener
import app.state.DeviceState2
import com.oplus.encrypt.EncryptControllerFactory
import com.oplus.filemanager.R
import com.oplus.filemanager.action.CategoryGlobalSearchAction
import com.oplus.filemanager.action.SettingAction
import com.oplus.filemanager.main.ui.MainActivity
import com.oplus.filemanager.parentchild.adapter.EditItemTouchCallback
import com.oplus.filemanager.main.adapter.MainCategoryAdapter
import com.oplus.filemanager.main.adapter.RemoteDeviceListAdapter
import com.oplus.filemanager.main.ui.BaseMainFragment
import com.oplus.filemanager.main.ui.uistate.StorageState
import com.oplus.filemanager.main.utils.ClassBeanUtil
import com.oplus.filemanager.parentchild.ui.MainCombineFragment
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.decoration.ItemDecorationFactory
import com.velvatra.common.utils.ViewUtils2
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.Injector
import filemanager.category.CategoryItem
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.launch

/**
 * The home's category page on phones (window types 1 and 4, and the detail pane's type 2051): the
 * storage cards above the grid of file categories with their counts, and the sources below it. A
 * card or a category opens its page through the combined page or the category's own API, a source
 * through the view model's onSuperItemClick, a remote computer through the remote page's launcher.
 */
class MainCategoryFragment : BaseMainFragment() {

    companion object {
        private const val TAG = "MainCategoryFragment"
    }

    var viewModel: MainCategoryViewModel? = null
        private set

    /**
     * Lays out the storage cards as they appear or disappear.
     */
    val storageHelper: StorageLayoutCompatHelper by lazy(CategoryModelFactory)

    private val categoryHelper: MainCategoryHelper by lazy(CategoryHelperFactory)

    private var labelViewModel: MainLabelViewModel? = null

    private var categoryAdapter: MainCategoryAdapter? = null

    private var categoryRecyclerView: RecyclerView? = null

    private var sourceAdapter: MainCategoryAdapter? = null

    private var sourceRecyclerView: RecyclerView? = null

    private var remoteDeviceAdapter: RemoteDeviceListAdapter? = null

    private var remoteDevices: List<DeviceState2> = emptyList()

    private var storageLayout: ConstraintLayout? = null

    private var spaceText: TextView? = null

    private var arrowImage: ImageView? = null

    private var storageItems: List<StorageState> = emptyList()

    private var isEditMode: Boolean = false

    /**
     * The privacy password screen's answer: a confirmed password opens the recycle bin.
     */
    val resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val activity = baseActivity
            if (result.resultCode == Activity.RESULT_OK && activity != null) {
                restoreBackStackState(activity)
            }
        }

    override fun getLayoutResId(): Int = R.layout.main_category_fragment

    override fun initializeView() {
        categoryRecyclerView?.scrollToPosition(0)
    }

    override fun initView(view: View) {
        rootView = view as? android.view.ViewGroup
        storageLayout = view.findViewById(R.id.main_storage_layout)
        spaceText = view.findViewById(R.id.phone_storage_space_desc)
        arrowImage = view.findViewById(R.id.arrow)
        toolbar = view.findViewById(R.id.toolbar)
        inflateToolbarMenu()
        storageLayout?.let { storageHelper.setRootLayout(it) }
        view.findViewById<ConstraintLayout>(R.id.phone_storage)?.let { storageHelper.initPhoneStorageLayout(it) }
        bindStorageClick(view, R.id.phone_storage, 1006)
        bindStorageClick(view, R.id.sd_card_storage, 1009)
        bindStorageClick(view, R.id.otg_storage, 1007)
        bindStorageClick(view, R.id.dfm_storage, 2054)
        bindStorageClick(view, R.id.cloud_disk_storage, 901)
        bindStorageClick(view, R.id.private_safe, 1013)

        val recyclerView = view.findViewById<RecyclerView>(R.id.main_category_recycler_view)
        categoryRecyclerView = recyclerView
        val activity = activity ?: return
        val adapter = MainCategoryAdapter(activity, lifecycle)
        adapter.setCategoryHelper(categoryHelper)
        adapter.setOnRecyclerItemClickListener(object : OnRecyclerItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                onCategoryClick(position)
            }

            override fun onItemLongClick(view: View, position: Int) {}
        })
        categoryAdapter = adapter
        recyclerView?.layoutManager = SafeGridLayoutManager(3, activity)
        recyclerView?.adapter = adapter
        // In edit mode a cell's drag handle moves it within the grid.
        val dragHelper = ItemTouchHelper(EditItemTouchCallback(activity, null).apply {
            onItemMoved = { source, target ->
                Collections.swap(adapter.items2, source.bindingAdapterPosition, target.bindingAdapterPosition)
            }
        })
        dragHelper.attachToRecyclerView(recyclerView)
        adapter.dragCallback = dragHelper
        // The sources below the grid; a tap opens the source's page (the online documents' drive page).
        val sources = MainCategoryAdapter(activity, lifecycle).apply { setShowCount(false) }
        sources.setOnRecyclerItemClickListener(object : OnRecyclerItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                if (!isEditMode) sources.getItem(position)?.let { viewModel?.onSuperItemClick(activity, it) }
            }

            override fun onItemLongClick(view: View, position: Int) {}
        })
        sourceAdapter = sources
        sourceRecyclerView = view.findViewById<RecyclerView>(R.id.main_source_recycler_view)?.apply {
            layoutManager = SafeGridLayoutManager(3, activity)
            // Each load replaces the whole list (replaceData), which item animations cannot follow.
            itemAnimator = null
            this.adapter = sources
        }
        // The remote computers' cards; a tap opens the computer's files through the remote page's launcher.
        val devices = RemoteDeviceListAdapter()
        devices.setOnRecyclerItemClickListener(object : OnRecyclerItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val device = remoteDevices.getOrNull(position)
                if (!isEditMode && device != null) {
                    Injector.injectFactory<FileBrowserLauncher>()?.startFileBrowserActivity(activity,
                        device.deviceId.orEmpty(), device.deviceName.orEmpty(), device.state, device.linkType, false, false)
                }
            }

            override fun onItemLongClick(view: View, position: Int) {}
        })
        remoteDeviceAdapter = devices
        view.findViewById<View>(R.id.remote_device)?.findViewById<RecyclerView>(R.id.recycler_view)?.apply {
            layoutManager = LinearLayoutManager(activity)
            this.adapter = devices
        }
        refreshGridSpacing()
    }

    /** Gives both grids their column count and their cells' width for the window's width. */
    private fun refreshGridSpacing() {
        val activity = activity ?: return
        val count = ItemDecorationFactory.getGridItemCount(activity, 2, 1)
        val width = ViewUtils2.getGridItemWidth(activity, 0, count, 0)
        listOf(categoryAdapter to categoryRecyclerView, sourceAdapter to sourceRecyclerView).forEach { (adapter, list) ->
            (list?.layoutManager as? SafeGridLayoutManager)?.spanCount = count
            adapter?.setItemWidth(width)
            adapter?.notifyDataSetChanged()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this)[MainCategoryViewModel::class.java]
        labelViewModel = ViewModelProvider(this)[MainLabelViewModel::class.java]
    }

    override fun startObserve() {
        launchAndRepeatWithViewLifecycle(Lifecycle.State.STARTED) {
            FileLogger.infoWithTag(TAG, "launchAndRepeatWithViewLifecycle callback")
            viewModel?.uiState?.collect(CategoryListCollector(this@MainCategoryFragment))
        }
        // Switched-off sources stay off the home.
        viewModel?.getSuperAppData()?.observe(viewLifecycleOwner) { list -> sourceAdapter?.replaceData(list.filter { it.isSwitchOn }) }
    }

    override fun onResume() {
        super.onResume()
        onResumeLoadData()
    }

    override fun onResumeLoadData() {
        loadData()
    }

    /**
     * Reloads the categories, whose counts the adapter queries as it binds them, and the storage
     * cards.
     */
    fun loadData() {
        val items = ClassBeanUtil.getFilteredCategoryItems()
        viewModel?.categoryItems?.value = items
        categoryAdapter?.replaceData(items)
        viewModel?.fetchStorageInfo(false)
        viewModel?.loadSuperAppData()
    }

    fun refreshDataWithMount() {
        viewModel?.fetchStorageInfo(true)
    }

    fun setOTGStateChecking() {
        viewModel?.updateOTGState()
    }

    fun onPathChanged(path: String) {
        FileLogger.d(TAG, "onPathChanged $path")
        loadData()
    }

    /** A fold, size or zoom-window change lays the storage cards and the grid out again. */
    override fun onUIConfigChanged(configs: Collection<FoldConfig>) {
        refreshLayout()
    }

    fun refreshLayout() {
        storageHelper.updateLayoutForItems(storageItems)
        refreshGridSpacing()
    }

    fun resetScrollPosition() {
        categoryRecyclerView?.scrollToPosition(0)
    }

    /**
     * Binds the cards to the storages the view model found; a storage that is absent or not
     * mounted hides its card.
     */
    fun updateCategoryList(list: CopyOnWriteArrayList<StorageState>) {
        storageItems = list
        val root = rootView ?: return
        list.forEach { state ->
            when (state) {
                is StorageState.PhoneStorage -> bindStorageCard(
                    root, R.id.phone_storage, R.id.phone_storage_space_desc, true,
                    state.phoneAvailableSize, state.phoneTotalSize
                )

                is StorageState.SdCardStorage -> bindStorageCard(
                    root, R.id.sd_card_storage, R.id.sd_card_storage_space_desc, state.state == 2,
                    state.sdCardAvailableSize, state.sdCardTotalSize
                )

                is StorageState.OtgStorage -> bindStorageCard(
                    root, R.id.otg_storage, R.id.otg_external_storage_space_desc, state.state == 2,
                    state.otgSize?.second ?: 0L, state.otgSize?.first ?: 0L
                )

                is StorageState.DfmStorage -> bindStorageCard(
                    root, R.id.dfm_storage, R.id.dfm_storage_space_desc, state.state == 2,
                    state.availableSize, state.totalSize
                )

                is StorageState.DalneTiaStorage ->
                    root.findViewById<View>(R.id.cloud_disk_storage)?.visibility =
                        if (state.isSignedIn) View.VISIBLE else View.GONE

                is StorageState.PrivateSafeStorage ->
                    root.findViewById<View>(R.id.private_safe)?.visibility =
                        if (state.isShowing) View.VISIBLE else View.GONE

                is StorageState.RemoteDeviceStorage -> {
                    root.findViewById<View>(R.id.remote_device)?.visibility =
                        if (state.deviceList.isNullOrEmpty()) View.GONE else View.VISIBLE
                    // Each computer's card shows its name and its status (the adapter's rank).
                    remoteDevices = state.deviceList.orEmpty()
                    remoteDeviceAdapter?.setData(remoteDevices.mapTo(mutableListOf()) { device ->
                        CategoryItem().apply { name = device.deviceName; summary = device.deviceId; rank = device.state }
                    })
                }
            }
        }
        storageHelper.setCardStorageReady(true)
    }

    private fun bindStorageCard(root: View, cardId: Int, descId: Int, show: Boolean, available: Long, total: Long) {
        root.findViewById<View>(cardId)?.visibility = if (show) View.VISIBLE else View.GONE
        if (show) {
            root.findViewById<TextView>(descId)?.text =
                FileManagerUtils.formatByteSize(available) + " / " + FileManagerUtils.formatByteSize(total)
        }
    }

    private fun bindStorageClick(root: View, cardId: Int, categoryType: Int) {
        root.findViewById<View>(cardId)?.setOnClickListener {
            if (!isEditMode) {
                openStorage(categoryType)
            }
        }
    }

    private fun openStorage(categoryType: Int) {
        val activity = activity ?: return
        when (categoryType) {
            901 -> viewModel?.openDalneTia(activity)
            1013 -> EncryptControllerFactory.startFileSafeActivity(activity)
            // The OTG card opens the drive, or the list of drives (10071) when several are mounted.
            1007 -> viewModel?.getOtgPaths()?.let { ArrayList(it) }.let { paths ->
                getCombineFragment()?.enterNextFragment(if ((paths?.size ?: 0) > 1) 10071 else 1007, Bundle().apply {
                    putStringArrayList("P_PATH_LIST", paths)
                })
            }
            else -> getCombineFragment()?.enterNextFragment(categoryType, Bundle())
        }
    }

    private fun onCategoryClick(position: Int) {
        if (isEditMode) {
            return
        }
        val activity = activity ?: return
        viewModel?.onCategoryItemClick(activity, position)
    }

    private fun getCombineFragment(): MainCombineFragment? = parentFragment as? MainCombineFragment

    fun getCategoryViewModel(): MainCategoryViewModel? = viewModel

    fun getMainViewModel(): MainCategoryViewModel? = viewModel

    override fun getViewModel(): ViewModel? = viewModel

    override fun getRecyclerView(): RecyclerView? = categoryRecyclerView

    fun getCdpHelper(): MainLabelViewModel? = labelViewModel

    fun getSpaceText(): TextView? = spaceText

    fun getArrowImage(): ImageView? = arrowImage

    fun postDelayedAction(delayMillis: Long, action: () -> Unit) {
        delay(delayMillis, action)
    }

    /**
     * Opens the recycle bin once no privacy password stands in the way.
     */
    fun restoreBackStackState(activity: BaseVMActivity) {
        FileLogger.d(TAG, "restoreBackStackState $activity")
        getCombineFragment()?.enterNextFragment(1001, Bundle())
    }

    /**
     * Opens a shortcut folder's page; index is the folder's category type.
     */
    fun launchShortcutFolder(id: Long, name: String, path: String, index: Int) {
        val bundle = Bundle()
        bundle.putString("P_TITLE", name)
        bundle.putString("file_path", path)
        bundle.putLong("db_id", id)
        bundle.putInt("DIDE_CATEGORY_TYPE", index)
        getCombineFragment()?.enterNextFragment(index, bundle)
    }

    /**
     * This page shows no folder of its own, so it has no shortcut path, super app paths or label.
     */
    fun getShortcutFolderPath(type: Int): String? {
        val bean = viewModel?.getShortcutFolderData()?.value?.firstOrNull { it.getSideCategoryType() == type }
        return bean?.getFileList()?.getOrNull(0)
    }

    fun getSuperAppPaths(type: Int): Array<String>? {
        val bean = viewModel?.getSuperAppData()?.value?.firstOrNull { it.getSideCategoryType() == type }
        return bean?.getFileList()
    }

    fun getLabelId(type: Int): Long? = null

    /**
     * Nothing on this page takes a drop.
     */
    fun handleDragEvent(event: DragEvent?): Boolean = false

    fun resetDragState() {
        categoryAdapter?.dragCallback = null
    }

    fun fromSelectPathResult(requestCode: Int, paths: List<String>?) {
        FileLogger.d(TAG, "fromSelectPathResult $requestCode $paths")
        viewModel?.loadShortcutFolders()
    }

    fun isInEditMode(): Boolean = isEditMode

    fun handleEditClick() {
        isEditMode = true
        categoryAdapter?.setEditMode(true)
        inflateToolbarMenu()
    }

    /**
     * Leaves edit mode and keeps the categories in the order the user left them.
     */
    fun handleEditDone() {
        exitEditMode()
        val items: List<CategoryItem> = categoryAdapter?.items2?.filterIsInstance<CategoryItem>() ?: return
        lifecycleScope.launch {
            PersistClassItemsJob(items).execute()
        }
    }

    fun exitEditMode() {
        if (isEditMode) {
            isEditMode = false
            categoryAdapter?.setEditMode(false)
            inflateToolbarMenu()
        }
    }

    override fun pressBack(): Boolean {
        if (isEditMode) {
            exitEditMode()
            return true
        }
        return false
    }

    /** The home's menu: its edit menu while the grid is edited. */
    private fun inflateToolbarMenu() {
        val toolbar = toolbar ?: return
        toolbar.menu.clear()
        toolbar.inflateMenu(if (isEditMode) R.menu.main_category_edit_menu else R.menu.main_category_menu)
        if (!isEditMode) {
            updateOworkMenuItem()
        }
        toolbar.setOnMenuItemClickListener { item -> onMenuItemSelected(item) }
    }

    override fun onMenuItemSelected(item: MenuItem): Boolean {
        val activity = baseActivity ?: return false
        when (item.itemId) {
            R.id.action_search -> CategoryGlobalSearchAction.startGlobalSearch(activity)
            R.id.action_setting -> SettingAction.startSettingActivity(activity)
            R.id.actionbar_owork -> (activity as? MainActivity)?.startOWork()
            R.id.action_edit -> getCombineFragment()?.handleEditClick()
            R.id.finish_edit -> getCombineFragment()?.handleEditDone()
            else -> return false
        }
        return true
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean = false
}
