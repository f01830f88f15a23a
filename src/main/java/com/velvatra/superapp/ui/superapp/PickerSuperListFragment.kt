/*
 * Adapts the super-app file list to a picker, with item clicks and selection routed through a
 * PickerHost taken from the hosting activity. onAttach resolves the host and sets the adapter's
 * choice mode, and initData copies the host's selected keys into the view model before it starts
 * observing the host's selection LiveData. A click either toggles an item, which the host records
 * in multi-choice mode or receives as the chosen file otherwise, or opens the file.
 * createViewModel and initData read host, so they depend on onAttach having set it.
 */
package com.velvatra.superapp.ui.superapp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.base.BaseFileBean
import app.base.FileListModel
import app.grid.GridConfig
import app.loader.ExposureInfo
import app.loader.PickerHost
import com.oplus.filemanager.R.id as MenuItemIds
import app.search.GlobalSearchLauncher
import app.sort.SortPrefs
import app.sort.SortRecordModeFactory
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.utils.FeatureUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.velvatra.fileoperate.FileOperatorListenerImpl
import com.velvatra.fileoperate.PikerFileOperateController
import java.util.Locale

/**
 * PickerSuperListFragment
 *
 * 功能：
 *   1. 扩展 SuperListFragment，适配选择场景（如文件选择器）。
 *   2. 支持单选/多选模式（通过 [host].isMultiSelectMode() 控制）。
 *   3. 点击条目时根据选择模式处理点击事件
 *   4. 对接 SuperAppPickerFragment
 *
 * 选择模式：
 *   点击文件条目时，如果为多选模式：执行toggleSelection, 如果为单选模式：直接执行host?.onFileChosen(file)
 */
class PickerSuperListFragment : SuperListFragment(), ExposureInfo {
    companion object {
        private const val TAG = "PickerSuperListFragment"
    }

    // ========================================================================
    // region 状态字段
    // ========================================================================

    /** Picker 宿主接口，由宿主 Activity 实现，
     *  提供 intentAction、pickerKeys、extraKeys 等上下文数据，并接收选择事件回调。*/
    private var host: PickerHost? = null
    // endregion

    override fun getRecordMode(): String = SortRecordModeFactory.getPickerSuperSortKey(superPath)

    override fun calcSpanCount(position: Int): Int =
        GridConfig.computeColumnCountWithCap(activity, position, 4, tabPosition, true)

    /**
     * Layout-mode changes are ignored, so the list keeps the mode that createViewModel sets.
     */
    override fun updateLayoutMode(viewModule: SuperListViewModel, layoutMode: Int) {}

    override fun bindUiModel(superUiModel: FileListModel, viewModule: SuperListViewModel) {
        // After the list is bound, the parent picker is told to start its postponed enter
        // transition; nothing happens when the parent is another type.
        super.bindUiModel(superUiModel, viewModule)
        (getParentFragment() as? SuperAppPickerFragment)?.startPostponedEnterTransition()
    }

    override fun isCategoryAudioMode(categoryAudioUiModel: FileListModel): Boolean = true

    /** The picker keeps the choice mode its host allows (onAttach) and has no bar of its own. */
    override fun observeListSelectMode(viewModel: SuperListViewModel) {}

    /**
     * No selection tracker is built here, because selection state is kept in selectionLiveData and
     * changed through toggleSelection.
     */
    override fun initSelectionTracker() {}

    fun showGuideDialog() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // host is set only when the activity implements PickerHost; otherwise it stays null, every
        // host call becomes a no-op, and the choice mode falls back to single.
        if (activity != null) {
            host = activity as? PickerHost
        }
        (adapter as? BaseSelectionRecycleAdapter)?.switchChoiceMode(host?.isMultipleAllowed() == true)
    }

    override fun onItemClick(view: View, clickPosition: Int, clickType: Int) {
        val entryViewModel = fragmentViewModel ?: return
        val data = entryViewModel.selectionLiveData?.value ?: return
        val files = data.fileList
        // The click position is checked against the current fileList, since the data may have
        // changed since the item was drawn.
        if (clickPosition < 0 || clickPosition >= files.size) {
            FileLogger.debugWithTag(TAG, "onItemClick: position IndexOutOfBounds")
            return
        }
        // Entries that are not BaseFileBean are ignored.
        val file = data.fileList.getOrNull(clickPosition) as? BaseFileBean ?: return

        // SAF 目录选择模式：整页屏蔽点击
        if (host?.getPickerAction() == Intent.ACTION_OPEN_DOCUMENT_TREE) return

        // clickType 0 toggles the selection and 1 opens the file; any other value does nothing.
        when (clickType) {
            0 -> toggleSelection(file)
            1 -> onFileOpenRequested(file)
        }
    }

    // ========================================================================
    // region 生命周期
    // ========================================================================

    override fun initData(intent: Bundle?) {
        // pickerKeys is assigned before super.initData runs, so the host's selection is already in
        // place for it.
        fragmentViewModel?.pickerKeys = host?.getSelectedKeys() //给pickerKeys赋值
        super.initData(intent)
        adapter?.setPickerItemClickListener(this)
        startObservePickerSelected()
    }

    // endregion

    // ========================================================================
    // region 选择数据监听
    // ========================================================================

    /**
     * 监听 host 的选择数据（[PickerHost.getSelectionData]），选择变化时将 pickerKeys 中
     * 仍存在于列表的 key 同步到列表 ViewModel 的选中集合。
     *
     * 同步后会对选择 LiveData 做"重新赋值"（setValue 相同引用），以刷新列表。
     */
    private fun startObservePickerSelected() {
        // The fragment is the lifecycle owner, so this observer is dropped when the fragment is
        // destroyed.
        host?.getSelectionLiveData()?.observe(this, Observer {
            val pickerViewModel = fragmentViewModel ?: return@Observer
            //根据pickerKeys给selectKeys赋值
            pickerViewModel.pickerKeys = host?.getSelectedKeys()
            // Only host keys found in the current keyMap are kept; for example, host keys {a, b,
            // c} against a list holding a and c give [a, c].
            val intersect = pickerViewModel.pickerKeys
                ?.filter {
                    pickerViewModel.selectionLiveData
                        ?.value
                        ?.keyMap
                        ?.get(it) != null
                }
            pickerViewModel.selectionLiveData?.value?.selectedItems?.apply {
                clear()
                // A null intersection leaves selectedItems empty.
                addAll(ArrayList(intersect ?: mutableListOf()))
            }
            FileLogger.debugWithTag(TAG, "startObservePickerSelected selectKeys.size = "+intersect?.size)
            // Setting the same object back triggers observers, which refreshes the list after the
            // in-place change.
            pickerViewModel.selectionLiveData.value?.let { pickerViewModel.selectionLiveData.value = it }
        })
    }

    // endregion

    // ========================================================================
    // region 写操作
    // ========================================================================

    /** 点击文件条目时根据选择模式处理点击事件 */
    private fun toggleSelection(file: BaseFileBean) {
        // In multi-choice mode the host holds the selection; in single mode the file is handed
        // straight back to it.
        if (host?.isMultipleAllowed() == true) {
            val modelData = fragmentViewModel?.selectionLiveData?.value
            if (modelData != null) {
                // The key is the hash of the path lowercased in the default locale, so "/A.txt"
                // and "/a.txt" share a key, and a null path gives 0.
                val key = file.path?.lowercase(Locale.getDefault())?.hashCode() ?: 0
                if (modelData.selectedItems.contains(key)) {
                    host?.onItemDeselected(key, file)
                } else {
                    // A new selection is added only while host.hasSelection() is true; otherwise
                    // the method returns before the adapter refresh and updateEditCount.
                    if (host?.hasSelection() != true) return
                    host?.onItemSelected(key, file)
                }
                //更新Adapter
                adapter?.updateItems(
                    ArrayList<Any?>(modelData.fileList), ArrayList<Any?>(modelData.selectedItems),
                    filePath
                )
            }
            //更新列表
            host?.updateEditCount()
        } else {
            host?.onFileChosen(file)
        }
    }

    /** 打开文件 */
    fun onFileOpenRequested(file: BaseFileBean) {
        // The method returns silently when the fragment has no activity or no controller exists.
        pikerFileOperateController?.onFileClick(activity ?: return, file, null, null)
    }
    // endregion

    override fun onMenuItemSelected(menuItem: MenuItem?): Boolean {
        // Returns false for a null item or a click that FeatureUtils treats as too fast, so the
        // menu event is not consumed.
        if (menuItem == null || FeatureUtils.isClickTooFastAt(101)) return false
        when (menuItem.itemId) {
            android.R.id.home -> baseActivity?.onBackPressed()
            MenuItemIds.actionbar_search ->
                Injector.injectFactory<GlobalSearchLauncher>()?.startPickerGlobalSearch(activity, 512, packageName, null)
            MenuItemIds.navigation_sort -> showSortPopup()
            MenuItemIds.actionbar_scan_mode -> {
                // The pending flag is set on the tab listener before scan mode is toggled.
                tabListener?.setPendingFlag(true)
                parentViewModel?.toggleScanMode(baseActivity)
            }
            else -> return false
        }
        return true
    }

    /**
     * Back presses are never consumed here.
     */
    override fun pressBack(): Boolean = false

    override fun shouldAttachPcConnect(): Boolean = false

    /** Picker 模式：以 tabPosition 作为 ViewModel 的 key */
    override fun createViewModel(): SuperListViewModel {
        // The view model is keyed by tabPosition, so each tab gets its own instance in this
        // fragment's store.
        val vm = ViewModelProvider(this)[tabPosition.toString(), SuperListViewModel::class.java]
        vm.selectionMode = true
        vm.modeHolder.listModel.value = 2
        vm.extraKeys = host?.getMimeTypes()
        // The sort type is read from the preferences entry for this picker's record mode and
        // passed to the controller.
        val sortType =
            SortPrefs.getSortType(MyApplication.getContext(), getRecordMode())
        val controller = PikerFileOperateController(
            lifecycle,
            512,
            vm,
            sortType
        )
        // The result listener and controller are bound to the same view model that this method
        // returns.
        controller.setResultListener(FileOperatorListenerImpl(vm, false))
        setPikerController(controller)
        return vm
    }

    override fun createAdapter(activity: Activity, path: String?): PickerSuperListAdapter {
        // isOwork is true only when the title resource is owork_space.
        val isOwork = titleResId == FileManagerStringIds.owork_space
        return PickerSuperListAdapter(
            activity,
            tabPosition,
            lifecycle,
            path,
            isOwork
        ).apply {
            // Stable ids let RecyclerView match item views across list updates.
            setHasStableIds(true)
        }
    }
}
