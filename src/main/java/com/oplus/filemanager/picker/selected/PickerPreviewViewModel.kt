/*
 * Keeps the state behind a picker preview list. A submitted file list is optionally sorted, keyed
 * by lowercased path and posted as a PreviewUiState through selectionLiveData, which the view
 * observes. Selecting a file edits the selected keys of the current state in place and posts that
 * state again. Layout mode (1 list, 2 grid) is read from FileManagerConfig on first use, can be
 * saved back, and also picks the tracker layout type.
 */
package com.oplus.filemanager.picker.selected

import androidx.lifecycle.MutableLiveData
import app.base.BaseFileBean
import app.base.BaseSelectionViewModel
import app.base.FileListModel
import app.base.InitStateModel
import app.sort.SortHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerConfig
import com.oplus.dropdrag.SelectionTracker
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * 文件类ViewModel
 */
class PickerPreviewViewModel : BaseSelectionViewModel() {

    companion object {
        private const val TAG = "PickerPreviewViewModel"
        private const val RECENT_SCAN_MODE_SP_KEY = "picker_recent_scan_mode_sp_key"
    }

    /**
     * Adds only a changed flag to FileListModel, and postPreviewState sets it to true on each
     * state it builds.
     */
    class PreviewUiState(
        fileList: MutableList<BaseFileBean>,
        stateModel: InitStateModel,
        selectedList: ArrayList<Int>,
        keyMap: HashMap<Int, BaseFileBean>
    ) : FileListModel(
        fileList,
        stateModel,
        selectedList,
        keyMap
    ) {
        var changed: Boolean = false
    }


    override fun getLayoutType(): SelectionTracker.LAYOUT_TYPE {
        // 2 为网格布局，其余按列表处理
        return if (layoutMode.value != 2) {
            SelectionTracker.LAYOUT_TYPE.LIST
        } else {
            SelectionTracker.LAYOUT_TYPE.GRID
        }
    }

    override fun getRealFileSize(): Int {
        // Returns 0 until a state has been posted.
        return selectionLiveData.value?.fileList?.size ?: 0
    }

    /**
     * This is read and cleared by consumeDataChanged.
     */
    var dataHasChanged:Boolean = false

    /** The file last clicked in the preview, so its row is bound again with its new state. */
    val updatedFile = MutableLiveData<BaseFileBean>()

    fun recordClickFile(file: BaseFileBean) {
        updatedFile.value = file
    }
    private val stateModel:InitStateModel
    init {
        stateModel =
            InitStateModel(MutableLiveData(2))
    }

    /**
     * 列表布局模式
     */
    private val layoutMode: MutableLiveData<Int> by lazy {
        // Seeded from the saved value, defaulting to list mode (1) when nothing was stored.
        MutableLiveData<Int>(FileManagerConfig.getInt(RECENT_SCAN_MODE_SP_KEY, 1))
    }

    /**
     * 获取列表布局模式
     */
    fun getLayoutModeLiveData(): MutableLiveData<Int> {
        return layoutMode
    }

    fun getStateModel():InitStateModel{
        return stateModel
    }
    /**
     * 获取ItemKey
     */
    fun getItemKey(item: BaseFileBean): Int {
        val path = item.path
        // 与 "null".hashCode() 相同
        if (path.isNullOrEmpty()) return 3392903
        // Paths that differ only in case share a key, so "/a/B.jpg" and "/A/b.jpg" map to one
        // entry.
        return path.lowercase(Locale.getDefault()).hashCode()
    }

     private var sortField = -1
     private var sortOrder = -1
     private var sortDirection = -1

    /**
     * 获取数据改变标志状态。
     */
    fun consumeDataChanged():Boolean {
        FileLogger.debugWithTag(TAG, "get mDataHasChanged: $dataHasChanged")
        val changed = dataHasChanged
        dataHasChanged = false
        return changed
    }

    /**
     * Switch between list (1) and grid (2) layout mode
     */
    fun switchLayoutMode(isSave: Boolean = true) {
        // Any value other than 1, including null, switches to list; only 1 switches to grid.
        if (layoutMode.value != 1) {
            setLayoutMode(1, isSave)
        } else {
            setLayoutMode(2, isSave)
        }
    }

    /**
     * Set the list layout mode
     */
    fun setLayoutMode(layoutMode: Int, isSave: Boolean) {
        this.layoutMode.value = layoutMode
        // With isSave false the mode changes only for this ViewModel and is not restored the next
        // time it is created.
        if (isSave) {
            FileManagerConfig.putInt(RECENT_SCAN_MODE_SP_KEY, layoutMode)
        }
    }

    override fun reloadData() {
        FileLogger.debugWithTag(TAG, "Selection View Model loadData")
    }
    /**
     * set the file list data
     *
     * @param list the file list data
     */
    fun SubmitFileList(list: MutableList<BaseFileBean>?) {
        setUiData(list)
    }

    /**
     * select the file
     *
     * @param baseFile the file to be select
     */
    fun selectFile(baseFile: BaseFileBean) {
        toggleSelection(baseFile)
    }

    /**
     * Set the UI data
     *
     * @param data the file list data
     * @param dispatcher
     */
    fun setUiData(
        data: MutableList<BaseFileBean>?,
        dispatcher: CoroutineDispatcher = Dispatchers.Default
    ) {
        FileLogger.debugWithTag(TAG, "setUiData : data size=${data?.size}")
        // Null or empty input still posts an empty state, so observers clear the old list instead
        // of keeping it.
        launchSafe {
            withContext(dispatcher) {
                if (data == null || data.size <= 0) {
                    postPreviewState(
                        ArrayList(),
                        getStateModel(),
                        ArrayList(),
                        HashMap<Int, BaseFileBean>()
                    )
                } else {
                    var finalList = data
                    // While sortField stays -1, the list keeps the order it was submitted in.
                    if (sortField != -1) {
                        SortHelper.sortFilesWithHeaders(
                            finalList,
                            sortField,
                            sortOrder,
                            false,
                            sortDirection == 0
                        )
                        //去掉头部
                        finalList = finalList.filter {
                            !it.path.isNullOrEmpty()
                        }.toMutableList()
                    }
                    val keyHashMap = HashMap<Int, BaseFileBean>()
                    val selected = ArrayList<Int>()
                    withContext(Dispatchers.Default) {
                        finalList.forEach {
                            // If two files share a key, the later one replaces the earlier one in
                            // the map.
                            keyHashMap[getItemKey(it)] = it
                            val id = getItemKey(it)
                            if (keyHashMap.containsKey(id)) {
                                selected.add(id)
                            }
                        }
                    }
                    postPreviewState(finalList, getStateModel(), selected, keyHashMap)
                }
            }
        }
    }

    /**
     * 设置选择模式
     */
    private fun toggleSelection(item: BaseFileBean, isToggle: Boolean = true) {
        val value = selectionLiveData.value
        value?.let {
            // Outside select mode, clicks leave the selection unchanged.
            if (!isSelectMode()) {
                return
            }
            val id = getItemKey(item)
            var contains =  value.selectedItems.contains(id)
            if (!contains) {
              value.selectedItems.add(id)
            } else {
                // With isToggle false, a call can only add a key and never removes one.
                if (isToggle) {
                    value.selectedItems.remove(id)
                }
            }
            // The selected list was changed in place, so assigning the same object again is what
            // notifies observers.
            selectionLiveData.value = selectionLiveData.value
        }
    }
    fun postPreviewState(data: MutableList<BaseFileBean>,stateModel:InitStateModel,selectedItems: ArrayList<Int>,keyHashMap: HashMap<Int, BaseFileBean>){
        // The list is copied, so later edits to the caller's list do not change the posted state.
        // postValue allows this to be called from the background dispatcher used by setUiData.
        val state =  PreviewUiState(data.toMutableList(), stateModel, selectedItems, keyHashMap)
        state.changed = true
        selectionLiveData.postValue(state)
    }
}
