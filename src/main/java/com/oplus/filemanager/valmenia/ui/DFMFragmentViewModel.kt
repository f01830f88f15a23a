/*
 * Loads one tab's media list from a parent view model and publishes it as selection-aware UI
 * state. setupTab stores the tab index and source, then reloadData runs on the IO dispatcher: it
 * pulls the tab's items, builds a map keyed by item id, and waits a short time on a first fill. It
 * then hands the result to onLoadComplete on the main thread. onLoadComplete keeps only those
 * earlier selections whose ids are still present and posts a DFMFragmentUiState to selectionState.
 * The selection mode model holds 1 for normal and 2 for multi-select; a back press or an empty
 * result sets it back to 1.
 */
package com.oplus.filemanager.valmenia.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.BaseSelectionViewModel
import app.base.DFMMediaFile
import app.base.FileListModel
import app.base.InitStateModel
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.FileLogger
import com.oplus.dropdrag.SelectionTracker
import com.oplus.filemanager.valmenia.dfm.DFMMediaHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DFMFragmentViewModel : BaseSelectionViewModel() {

    companion object {
        private const val TAG = "DFMFragmentViewModel"

        /**
         * Minimum time the loading placeholder stays up on a first fill; if building the map took
         * 120 ms, the load sleeps another 180 ms.
         */
        private const val MIN_LOAD_DELAY_TIME = 300L
    }

    /**
     * 当前 TAB 的位置
     */
    private var tabPosition = 0

    /**
     * 列表的展示类型 1 : 列表展示 other ： 缩略图展示
     */
    private var layoutType = 1

    /**
     * source 对应的 ViewModel
     */
    private var parentViewModel: DFMParentViewModel? = null

    // 选择模式 1 : 普通模式 2 : 多选模式
    private val selectionMode = InitStateModel(
        MutableLiveData(1)
    )

    /**
     * Carries a finished load from reloadData to onLoadComplete; totalCount can be larger than
     * resultList when partialData is true.
     */
    data class DFMFragmentUriResult(
        val resultList: MutableList<DFMMediaFile>,
        val resultMap: HashMap<Int, DFMMediaFile>,
        val partialData: Boolean,
        val totalCount: Int
    )

    /**
     * fileItems is kept as a property so getRealFileSize and toggleSelectAll can read the items
     * back after casting selectionState.value.
     */
    class DFMFragmentUiState(
        val fileItems: MutableList<DFMMediaFile>, stateModel: InitStateModel,
        selectedList: ArrayList<Int>, keyMap: HashMap<Int, DFMMediaFile>, val totalCount: Int,
        val partialData: Boolean = true
    ) : FileListModel(fileItems, stateModel, selectedList, keyMap)

    override fun isMultiSelectAllowed(): Boolean = true

    /**
     * Returns 0 before any state has been posted.
     */
    override fun getRealFileSize(): Int = (selectionState.value as DFMFragmentUiState?)?.fileItems?.size ?: 0

    /**
     * Any layoutType other than 1 maps to GRID.
     */
    override fun getLayoutType(): SelectionTracker.LAYOUT_TYPE =
        if (layoutType == 1) SelectionTracker.LAYOUT_TYPE.LIST else SelectionTracker.LAYOUT_TYPE.GRID

    override fun reloadData() {
        FileLogger.debugWithTag(
            TAG,
            "loadData tab:$tabPosition parentViewModel $parentViewModel"
        )
        // The whole body, including the placeholder sleep, runs off the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            // 列表状态 0 : 加载中 1 : 加载完成 2 : 加载失败
            listLiveData.postValue(0)
            val startBuildMapTime = System.currentTimeMillis()
            // 1. 根据 source 获取到对应的数据，source 为 null 时返回 error
            val source = parentViewModel ?: run {
                listLiveData.postValue(2)
                return@launch
            }
            val resultList = source.getTabData(tabPosition)
            val partialData = source.loadAgain
            // For partial data on tabs other than 0, the total comes from a separate count query;
            // otherwise it is the number of items already loaded.
            val totalCount = if (partialData && tabPosition != 0) {
                DFMMediaHelper(MyApplication.getAppContext()).queryItemCount(tabPosition)
            } else {
                resultList.size
            }
            // If two items share an id, the later one wins in the map, but the list keeps both.
            val resultMap = HashMap<Int, DFMMediaFile>()
            resultList.forEach { item ->
                resultMap[item.id] = item
            }
            // 2. 占位图延时
            val endBuildMapTime = System.currentTimeMillis()

            val oldList = (selectionState.value as DFMFragmentUiState?)?.fileItems ?: mutableListOf()
            val costTime = (endBuildMapTime - startBuildMapTime)
            // The delay applies only when the screen was empty and the new results are not;
            // reloads over an existing list, or empty results, publish at once. runCatching
            // swallows an interrupted sleep.
            if (costTime < MIN_LOAD_DELAY_TIME && oldList.isEmpty() && resultList.isNotEmpty()) {
                val delayTime = MIN_LOAD_DELAY_TIME - costTime
                FileLogger.debugWithTag(TAG, "loadData delayTime $delayTime ms")
                runCatching {
                    Thread.sleep(delayTime)
                }
            }
            // 3. 根据结果返回结果
            withContext(Dispatchers.Main) {
                onLoadComplete(
                    DFMFragmentUriResult(
                        resultList.toMutableList(), resultMap,
                        partialData, totalCount
                    )
                )
            }
            // Posted after onLoadComplete returns, so observers see status 1 after the new state
            // has been queued.
            listLiveData.postValue(1)
        }
    }

    /**
     * If the selection size equals the item count (5 of 5, or 0 of 0), the selection is cleared;
     * otherwise, with 3 of 5 selected, all 5 ids are selected.
     */
    fun toggleSelectAll() {
        if (getRealFileSize() == selectionState.value?.selectedList?.size) {
            selectionState.value?.selectedList?.clear()
            // Reassigning the same instance notifies observers after the list was changed in
            // place.
            selectionState.value = selectionState.value
            return
        }
        selectionState.value?.selectedList?.clear()
        (selectionState.value as DFMFragmentUiState?)?.fileItems?.forEach {
            selectionState.value?.selectedList?.add(it.id)
        }
        selectionState.value = selectionState.value
    }

    fun getCurrentLayoutType() = layoutType

    fun getSelectionMode() = selectionMode

    /**
     * Must run before reload, because reloadData reads both fields; the load starts immediately.
     */
    fun setupTab(tabPosition: Int, source: DFMParentViewModel?) {
        FileLogger.debugWithTag(TAG, "loadData tabPosition $tabPosition")
        this.tabPosition = tabPosition
        this.parentViewModel = source
        reloadData()
    }

    /**
     * A null result is ignored.
     */
    fun onLoadComplete(result: DFMFragmentUriResult?) {
        FileLogger.debugWithTag(TAG, "onLoadComplete size:${result?.resultList?.size}")
        result?.run {
            val mResultList = result.resultList
            selectionMode.updateInitState(true)
            // With {3, 7} selected and new ids {1, 3}, the selection becomes [3].
            val selects = arrayListOf<Int>()
            selectionState.value?.selectedList?.forEach {
                if (result.resultMap.containsKey(it)) {
                    selects.add(it)
                }
            }
            // An empty list cannot stay in multi-select, so the mode is posted back to 1.
            if (mResultList.isEmpty() && selectionMode.model.value == 2) {
                FileLogger.debugWithTag(
                    TAG, "onLoadComplete mResultList is empty change to normal mode"
                )
                selectionMode.model.postValue(1)
            }
            selectionState.postValue(
                DFMFragmentUiState(
                    mResultList, selectionMode, selects, result.resultMap, result.totalCount,
                    result.partialData
                )
            )
            FileLogger.infoWithTag(TAG, "onLoadComplete finish")
        }
    }

    /**
     * Returns true when the back press was used to leave multi-select mode.
     */
    fun handleBackPress(): Boolean {
        if (selectionMode.model.value == 2) {
            setSelectionMode(1)
            return true
        }
        return false
    }

    /**
     * Only stores the value; it takes effect the next time getLayoutType is read, and no reload
     * happens.
     */
    fun setLayoutType(layoutType: Int) {
        this.layoutType = layoutType
    }

    fun reload() {
        reloadData()
    }
}
