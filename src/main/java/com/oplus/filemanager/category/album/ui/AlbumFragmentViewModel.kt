/*
 * Loads album media through a loader, tracks the selection and the grid or list mode, and runs
 * deletes for an album page. initLoader stores the content values and starts loader 2 through
 * AlbumLoaderBinding, whose createLoader reads those values together with the picker flag and
 * extra keys, so those setters must be called first. deliverResult keeps earlier and
 * picker-restored keys that still exist, appends a footer item of view type 104, and posts a
 * FileListModel to selectionState. Selection counts leave that footer out. The scan mode is stored
 * under a picker or normal key. A running delete makes back presses interceptable.
 */
package com.oplus.filemanager.category.album.ui

import android.content.ContentValues
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.lifecycle.MutableLiveData
import app.base.BaseFileBean
import app.base.BaseSelectionViewModel
import app.base.FileListModel
import app.base.InitStateModel
import app.fileaction.FileActionProvider
import app.loader.BaseLoaderCallbacks
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.LoaderController
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerConfig
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.StatisticsUtils
import com.oplus.dropdrag.SelectionTracker
import data.AlbumLoadResult
import data.MediaStoreFileWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.sort.SortPrefs
import app.sort.SortRecordModeFactory
import ui.hooks.ActionCallback
import ui.hooks.ActionHandle
import ui.hooks.ActivityHook
import java.util.Locale

class AlbumFragmentViewModel : BaseSelectionViewModel(), ActivityHook {
    private var actionHandle: ActionHandle? = null  // 删除操作句柄
    /**
     * Its listModel is read as the selection mode: pressBack and deliverResult treat 2 as edit
     * mode and 1 as normal.
     */
    val stateHolder = InitStateModel(MutableLiveData(1))  // 初始加载状态

    /** The file shown in the preview pane; the page hands it to the preview menu listener. */
    val currentFileLiveData = MutableLiveData<BaseFileBean>()

    // 相册展示模式，2 为宫格，其它为列表；未保存时默认宫格
    val scanModeLiveData: MutableLiveData<Int> by lazy {
        // The key is chosen from pickerMode on first access, so setPickerMode must run before
        // anything reads this; a stored 0 (nothing saved) becomes 2, while a stored 1 stays 1.
        MutableLiveData(
            FileManagerConfig.getInt(
                if (pickerMode) "picker_album_scan_mode" else "album_scan_mode",
                0
            ).takeIf { it != 0 } ?: 2
        )
    }
    /**
     * Stays null until the first initLoader call, and createLoader builds no loader while it is
     * null.
     */
    private var contentValues: ContentValues? = null
    private val loaderBinding: AlbumLoaderBinding = AlbumLoaderBinding(this)
    private var extraKeys: Array<String>? = null // 传给 AlbumLoader 的额外参数
    private var pickerMode = false // 是否是Picker模式
    private var selectedKeys: List<Int>? = null // Picker模式下上次选中的Item
    /**
     * Counts fileList and drops one when the last entry is the footer, e.g. 5 entries ending in
     * the footer give 4; with no list it returns 0. Every entry must be a MediaStoreFileWrapper
     * for the cast on the last one.
     */
    override fun getRealFileSize(): Int {
        return selectionState.value?.fileList?.let {
            var len = it.size
            if (it.isNotEmpty()) {
                val viewType = (it.last() as MediaStoreFileWrapper).fileWrapperViewType
                // 104 为列表末尾的底部占位项，不计入文件数
                if (viewType == 104) {
                    len--
                }
            }
            FileLogger.debugWithTag(TAG, "getRealFileSize $len")
            len
        } ?: 0
    }

    override fun getLayoutType(): SelectionTracker.LAYOUT_TYPE {
        // Only mode 2 gives a grid; 1 or any other value gives a list.
        return if (scanModeLiveData.value == 2) {
            SelectionTracker.LAYOUT_TYPE.GRID
        } else {
            SelectionTracker.LAYOUT_TYPE.LIST
        }
    }

    /**
     * Before forcing a load, the loader gets the sort type and order saved for the picker or the
     * normal album record mode. Nothing happens until the loader exists.
     */
    override fun reloadData() {
        (loaderBinding.loader as AlbumLoader?)?.let {
            if (pickerMode) {
                it.setSortMode(
                    SortPrefs.getSortType(
                        MyApplication.getContext(),
                        SortRecordModeFactory.getPickerAlbumMode()
                    )
                )
                it.setAscending(
                    SortPrefs.getSortOrder(
                        SortRecordModeFactory.getPickerAlbumMode()
                    )
                )
            } else {
                it.setSortMode(
                    SortPrefs.getSortType(
                        MyApplication.getContext(),
                        SortRecordModeFactory.getAlbumMode()
                    )
                )
                it.setAscending(
                    SortPrefs.getSortOrder(
                        SortRecordModeFactory.getAlbumMode()
                    )
                )
            }
        }
        (loaderBinding.loader as AlbumLoader?)?.forceLoad()
    }

    override fun isBackInterceptable(): Boolean {
        return actionHandle?.isBusy() ?: false
    }

    fun togglePicSwitch(context: Context) {
        // Any value other than 1 switches to the list (event value "1"), and 1 switches back to
        // the grid (event value "0").
        if (scanModeLiveData.value != 1) {
            scanModeLiveData.value = 1
            StatisticsUtils.reportMapEvent(
                context,
                "pic_switch",
                mapOf("pic_switch" to "1")
            )
        } else {
            scanModeLiveData.value = 2
            StatisticsUtils.reportMapEvent(
                context,
                "pic_switch",
                mapOf("pic_switch" to "0")
            )
        }
        scanModeLiveData.value?.let {
            // Saved under the same key the lazy initialiser reads, so the mode survives for this
            // picker or normal page.
            FileManagerConfig.putInt(
                if (pickerMode) "picker_album_scan_mode" else "album_scan_mode",
                it
            )
        }
    }

    // 已全选时清空选中，否则选中全部非占位项
    fun toggleSelectAll() {
        val selectedList = selectionState.value?.selectedList
        // Comparing against getRealFileSize keeps the footer out, so "all selected" means every
        // real item.
        if (selectedList != null && getRealFileSize() == selectedList.size) {
            selectionState.value?.selectedList?.clear()
            // The list was cleared in place, so setting the same value again is what makes
            // observers see the change.
            selectionState.value = selectionState.value
            return
        }
        selectionState.value?.selectedList?.clear()
        // Only items with no view type are selectable, which keeps the footer out. The selection
        // key is the hash of the path lower-cased in the default locale, as the list keys it, and
        // 0 when the path is null.
        selectionState.value?.fileList?.filter {
            (it as MediaStoreFileWrapper).fileWrapperViewType == null
        }?.forEach { file ->
            selectionState.value?.selectedList?.add((file as BaseFileBean).data?.lowercase(Locale.getDefault())?.hashCode() ?: 0)
        }
        selectionState.value = selectionState.value
    }

    fun getContentValues(): ContentValues? {
        return contentValues
    }

    fun getExtraKeys(): Array<String>? {
        return extraKeys
    }

    fun getPickerSelectedKeys(): List<Int>? {
        return selectedKeys
    }

    /**
     * Only the first call stores contentValues and starts loader 2. Later calls ignore the passed
     * values and just reload with the current sort settings.
     */
    fun initLoader(loaderController: LoaderController?, contentValues: ContentValues) {
        if (loaderBinding.loader == null) {
            this.contentValues = contentValues
            loaderController?.initLoader(2, loaderBinding)
        } else {
            reloadData()
        }
    }

    fun isPickerMode(): Boolean {
        return pickerMode
    }

    /** Hides a running delete action; true when one was running, so the back press is used up. */
    fun cancelDelete(): Boolean {
        // The busy state is read before cancel, so the result reflects whether a delete was
        // running when back was pressed.
        val busy = isBackInterceptable()
        actionHandle?.cancel()
        return busy
    }

    // 处于编辑模式时退出编辑模式并返回 true
    fun pressBack(): Boolean {
        // In edit mode this switches to mode 1 and consumes the back press; otherwise the caller
        // handles it.
        return if (stateHolder.listModel.value == 2) {
            setSelectionMode(1)
            true
        } else {
            false
        }
    }

    fun setExtraKeys(extraKeys: Array<String>?) {
        this.extraKeys = extraKeys
    }

    fun setPickerMode(pickerMode: Boolean) {
        this.pickerMode = pickerMode
    }

    fun setPickerSelectedKeys(selectedKeys: List<Int>?) {
        this.selectedKeys = selectedKeys
    }

    fun resetAndReload() {
        (loaderBinding.loader as AlbumLoader?)?.initSortMode(-1)
        reloadData()
    }

    /**
     * Builds the delete action from the selected items and flags it as select-all when the
     * selection size equals the real item count. It returns true in every case; when no provider
     * or handle is available, the null result is only logged.
     */
    fun onDelete(activity: ComponentActivity): Boolean {
        FileLogger.debugWithTag(TAG, "onDelete start")
        val recycleProvider = Injector.injectFactory<FileActionProvider>()
        actionHandle = recycleProvider?.let { provider ->
            val selectedItems: List<BaseFileBean> = getSelectedItems()
            val selections = selectionState.value?.selectedList
            val allSelected = selectionState.value != null && selections != null && selections.size == getRealFileSize()
            provider.getFileActionDelete(
                activity,
                selectedItems,
                allSelected,
                1,
                1
            )
        }
        val result = actionHandle?.execute(object : ActionCallback {
            override fun interceptDismiss(): Boolean {
                return false
            }

            fun onStart() {
                reloadData()
            }

            override fun onFinished(success: Boolean, result: Any?) {
                // When the delete ends, this leaves edit mode, reloads the list, and refreshes the
                // current page if the host is a BaseVMActivity.
                setSelectionMode(1)
                reloadData()
                if (activity is BaseVMActivity) {
                    activity.refreshCurrentPage()
                }
            }
        })
        if (result == null) {
            FileLogger.warnWithTag(TAG, "onDelete failed: action get null")
        }
        return true
    }

    /**
     * Connects the loader to the view model; the base class is given the view model's
     * listLiveData, and deliverResult turns each result into selection state.
     */
    internal class AlbumLoaderBinding(
        viewModel: AlbumFragmentViewModel,
    ) : BaseLoaderCallbacks<AlbumFragmentViewModel, AlbumLoadResult>(viewModel, viewModel.listLiveData) {

        override fun createLoader(vm: AlbumFragmentViewModel?): AlbumLoader? {
            // No loader is created before initLoader has stored content values, so an early call
            // yields null.
            return if (vm == null || vm.getContentValues() == null) {
                null
            } else {
                AlbumLoader(
                    MyApplication.getAppContext(),
                    vm.getContentValues() ?: ContentValues(),
                    vm.isPickerMode(),
                    vm.getExtraKeys()
                )
            }
        }

        override fun deliverResult(vm: AlbumFragmentViewModel?, data: AlbumLoadResult?) {
            FileLogger.debugWithTag(TAG, "AlbumViewModel onLoadFinished size${data?.resultList?.size}")
            // A null result changes nothing, not even the init state.
            if (data == null) {
                return
            }
            if (vm != null) {
                // Marks the first load as done right away, before the asynchronous selection
                // rebuild below.
                vm.stateHolder.updateInitState(true)
                vm.launchSafe {
                    val pickerCheckedKeys = ArrayList<Int>()
                    // Works on a copy of the current selection and keeps only keys still present
                    // in the new resultMap, e.g. selected [a, b] with only a still loaded gives
                    // [a].
                    val selected = vm.selectionState.value?.selectedList?.toList().orEmpty()
                    if (selected.size > 0) { //如果已经选中了几项,则更新选中列表
                        withContext(Dispatchers.IO) {
                            selected.forEach { id ->
                                if (data.resultMap.containsKey(id)) {
                                    pickerCheckedKeys.add(id)
                                }
                            }
                        }
                    }

                    // Picker 模式下恢复上次选中的 Item
                    vm.getPickerSelectedKeys()?.let {
                        FileLogger.debugWithTag(
                            TAG,
                            "onLoadComplete pickerSelectedKeyList ${it.size}"
                        )
                        // Merges the picker's previous keys into the same list, skipping keys that
                        // are gone or already added, so no key appears twice.
                        it.forEach { id ->
                            if (data.resultMap.containsKey(id) && !pickerCheckedKeys.contains(id)) {
                                pickerCheckedKeys.add(id)
                            }
                        }
                    }
                    // 结果为空时退出编辑模式
                    if (data.resultList.isEmpty() && vm.stateHolder.listModel.value == 2) {
                        FileLogger.debugWithTag(TAG, "onLoadComplete mResultList is empty change to normal mode")
                        vm.stateHolder.listModel.value = 1
                    }
                    // Adds the footer only when the last item is not already one, so a reused
                    // result list never ends with two footers.
                    if (data.resultList.isNotEmpty()) {
                        val viewType = (data.resultList.last() as MediaStoreFileWrapper).fileWrapperViewType
                        if (viewType == null || viewType != 104) {
                            val mediaDataItem = MediaStoreFileWrapper()
                            mediaDataItem.fileWrapperViewType = 104
                            data.resultList.add(mediaDataItem)
                            FileLogger.debugWithTag(TAG, "checkFootDataAdded add foot")
                        }
                    }

                    // Sends the rebuilt list, checked keys and map as one FileListModel; postValue
                    // hands it to observers on the main thread.
                    vm.selectionState.postValue(
                        FileListModel(
                            data.resultList,
                            vm.stateHolder,
                            pickerCheckedKeys,
                            data.resultMap
                        )
                    )
                }
            } else {
                FileLogger.debugWithTag(TAG, "onLoadComplete viewModel is null")
            }
        }
    }

    companion object {
        private const val TAG = "AlbumFragmentViewModel"
    }
}
