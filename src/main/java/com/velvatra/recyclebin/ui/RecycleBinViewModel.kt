/*
 * Keeps the recycle-bin list state for the screen: the selection model, the select-mode flag, the
 * layout mode and two privacy-password flags backed by preferences. `initLoader` registers a
 * `RecycleBinLoader` under id 1 through the nested `LoaderCallbacks`, and later calls only force a
 * reload. Each finished load goes to `deliverResult`, which marks the initial state as loaded and
 * launches `sortAndPublishResults`. That step keeps only the selected ids still present, leaves
 * select mode when the list is empty, and posts a fresh `FileListModel`.
 */
package com.velvatra.recyclebin.ui

import androidx.lifecycle.MutableLiveData
import app.base.BaseSelectionViewModel
import app.base.FileListModel
import app.base.InitStateModel
import app.loader.BaseLoaderCallbacks
import com.velvatra.common.MyApplication
import com.velvatra.common.controller.LoaderController
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.PreferenceUtils
import com.velvatra.recyclebin.ui.adapter.RecycleBinAdapter
import com.oplus.dropdrag.SelectionTracker
import app.compat2.PrivacyPasswordCompat
import app.base.BaseFileBean
import data.RecycleFileWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import filemanager.loader.UriLoadResult

class RecycleBinViewModel : BaseSelectionViewModel() {

    companion object {
        private const val TAG = "RecycleBinViewModel"
    }

    // 隐私密码弹窗是否已展示
    var privacyPasswordShow: Boolean = false
        private set

    var privacyPasswordTipShow: Boolean = false
        private set

    // 列表选择状态
    val selectionState2 = InitStateModel(MutableLiveData<Any>(1))

    // 为 true 时，数据加载完成后将 layoutMode 置为 0
    private var pendingUpdate: Boolean = false

    val layoutMode = MutableLiveData<Int>()

    private val loaderCallbacks = LoaderCallbacks(this)
    // region 数量

    /**
     * 统计不带标签的真实文件数量
     */
    override fun getRealFileSize(): Int {
        // The safe cast means items that are not `BaseFileBean` count as files too. Only beans
        // with a non-null label are skipped.
        val selectionFileListModel = selectionLiveData.value
        var fileSize = 0
        if (selectionFileListModel?.fileList != null) {
            for (item in selectionFileListModel.fileList) {
                if ((item as? BaseFileBean)?.fileWrapperLabel == null) {
                    fileSize++
                }
            }
        }
        Logger2.debugWithTag(TAG, "getRealFileSize:  $fileSize")
        return fileSize
    }

    // endregion

    override fun getLayoutType(): SelectionTracker.LAYOUT_TYPE {
        return SelectionTracker.LAYOUT_TYPE.LIST
    }

    override fun isMultiSelectAllowed(): Boolean {
        return false
    }

    /**
     * Does nothing while no loader has been created.
     */
    override fun reloadData() {
        (loaderCallbacks.loader as RecycleBinLoader?)?.forceLoad()
    }

    /**
     * When privacy is unavailable, both flags keep their current values.
     */
    fun loadPrivacySettings() {
        if (!PrivacyPasswordCompat.isPrivacyAvailable()) {
            return
        }
        privacyPasswordShow = PreferenceUtils.getBoolean(key = "privacy_password_show", default = false)
        privacyPasswordTipShow = PreferenceUtils.getBoolean(key = "privacy_password_tip_show", default = false)
    }

    fun initLoader(loaderController: LoaderController) {
        // The first call creates the loader. Any later call reuses it and forces a reload.
        if (loaderCallbacks.loader == null) loaderController.initLoader(1, loaderCallbacks)
        else reloadData()
    }

    /**
     * A list-model value of 2 is treated as select mode. It is switched to 1 and true is returned.
     */
    fun exitSelectModeIfActive(): Boolean {
        var selectMode: Boolean
        val value = selectionState2.listModel.value
        selectMode = value == 2
        if (selectMode) {
            setSelectionMode(1)
        }
        return selectMode
    }

    /**
     * Passing -1 reloads the saved sort type into the loader before the reload.
     */
    fun resetSortAndReload() {
        (loaderCallbacks.loader as RecycleBinLoader?)?.setSortType(-1)
        reloadData()
    }

    /**
     * Acts as a select-all toggle. When the adapter's count equals the selected count, the
     * selection is cleared, for example 4 of 4 becomes none. Otherwise every wrapper id in the
     * list is selected, for example 2 of 4 becomes all 4. A null adapter always selects all.
     */
    fun syncSelectedIds(adapter: RecycleBinAdapter?) {
        val selectionFileListModel = selectionLiveData.value
        if (selectionFileListModel != null) {
            if (adapter != null && adapter.contentCount == selectionFileListModel.selectedItems.size) {
                selectionFileListModel.selectedItems.clear()
            } else {
                selectionFileListModel.selectedItems.clear()
                for (item in selectionFileListModel.fileList) {
                    val id = (item as? RecycleFileWrapper)?.id
                    id?.let { selectionFileListModel.selectedItems.add(id) }
                }
            }
        }
        // Reassigning the same value makes observers see the changed selection set.
        selectionLiveData.value = selectionLiveData.value
    }

    /**
     * 标记隐私密码已展示
     */
    fun markPrivacyPasswordShown() {
        PreferenceUtils.putValue(key = "privacy_password_show", value = true)
        privacyPasswordShow = true
    }

    fun markPrivacyPasswordTipShown() {
        PreferenceUtils.putValue(key = "privacy_password_tip_show", value = true)
        privacyPasswordTipShow = true
    }

    /**
     * The base class is also handed the view model's `listLiveData`.
     */
    class LoaderCallbacks(viewModel: RecycleBinViewModel) :
        BaseLoaderCallbacks<RecycleBinViewModel, UriLoadResult>(viewModel, viewModel.listLiveData) {

        override fun createLoader(viewModel: RecycleBinViewModel?): RecycleBinLoader? {
            return RecycleBinLoader(MyApplication.getContext())
        }

        override fun deliverResult(
            viewModel: RecycleBinViewModel?,
            result: UriLoadResult?
        ) {
            val list = result?.resultList
            Logger2.debugWithTag(TAG, "onLoadFinished size  ${list?.size}")
            // The size is logged before these checks, so a null result still leaves a log line.
            viewModel ?: return
            list ?: return

            // 数据加载完成，更新初始状态
            viewModel.selectionState2.updateInitState(true)

            viewModel.launchSafe {
                sortAndPublishResults(viewModel, result, list)
            }
        }

        private suspend fun sortAndPublishResults(
            viewModel: RecycleBinViewModel,
            result: UriLoadResult?,
            list: List<BaseFileBean>?
        ) {
            // Keeps only the previously selected ids that are still keys of `resultMap`. For
            // example, selected {3, 8} with only 3 left gives [3]. The check runs on the IO
            // dispatcher.
            val selectedIds = ArrayList<Int>()
            val filterList = viewModel.selectionLiveData.value?.selectedItems?.toList()
            filterList?.takeIf { it.isNotEmpty() }?.let { idList->
                // 筛选出仍存在于结果中的已选 ID
                withContext(Dispatchers.IO) {
                    for (id in idList) {
                        if (result!!.resultMap.containsKey(id)) selectedIds.add(id)
                    }
                }
            }
            val listModel = viewModel.selectionState2.listModel
            // An empty result cannot stay in select mode (2), so the mode drops back to 1 before
            // the list is posted.
            if (list!!.isEmpty()) {
                val value = listModel.value
                if (value != null) {
                    if (value == 2) {
                        Logger2.debugWithTag(TAG, "onLoadComplete mResultList is empty change to normal mode")
                        listModel.value = 1
                    }
                }
            }
            // The filtered ids go in, not the old selection, so selections of vanished items are
            // dropped.
            viewModel.selectionLiveData.postValue(FileListModel(list, viewModel.selectionState2, selectedIds, result!!.resultMap))
            if (viewModel.pendingUpdate) {
                viewModel.layoutMode.value = 0
                viewModel.pendingUpdate = false
            }
        }
    }
}
