/*
 * Holds the state of the APK category list and drives its loader. startLoading stores uri,
 * keyword, loader id and hidden flag before creating or reloading the loader, because
 * createApkLoader reads those fields (and showSystem) from the view model. When a result arrives,
 * LoaderCallbacks drops entries whose path is not visible and stores the rest in items. It then
 * rebuilds the selected keys from those still present in the result map, plus any picker keys, and
 * posts a new FileListModel to selectionState. Selection mode is kept as 1 for normal and 2 for
 * selection.
 */
package com.oplus.filemanager.category.apk.ui

import ads.AdBase
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import app.base.BaseFileBean
import app.base.BaseSelectionViewModel
import app.base.BaseViewModel
import app.base.ContentObservers
import app.base.FileListModel
import app.base.InitStateModel
import com.velvatra.common.MyApplication
import com.velvatra.common.controller.LoaderController
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.utils.FileLogger
import com.oplus.dropdrag.SelectionTracker
import data.MediaFileWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.loader.BaseLoaderCallbacks
import filemanager.loader.UriLoadResult
import java.util.Locale

class ApkViewModel : BaseSelectionViewModel() {
    companion object {
        private const val TAG = "ApkViewModel"
    }

    /**
     * Visible entries of the last load result, replaced on every onLoadFinished; getItemCount and
     * refreshSelectedIds read it.
     */
    var items: List<BaseFileBean>? = null
    // 1: normal mode, 2: selection mode
    val selectionMode = InitStateModel(MutableLiveData(1))
    /**
     * Set to 0 once a load finishes while pendingSelectAll is true.
     */
    val scrollTrigger = MutableLiveData<Int>()
    var includeHidden = false
        private set
    var loaderId: Int = 0
        private set
    var keyword: String? = null
        private set
    var uri: Uri? = null
        private set
    /**
     * Consumed by the next completed load, which fires scrollTrigger and resets this to false.
     */
    var pendingSelectAll: Boolean = false
    // 1: list layout, otherwise grid layout
    var layoutType: Int = 1
    var showSystem: Boolean = false
    /**
     * Keys merged into the selection after each load, but only those present in the result map.
     */
    var pickerSelectedKeys: MutableList<Int>? = null

    // 对应于 ViewModel 的 LoaderCallbacks
    private val loaderCallbacks = LoaderCallbacks(this)

    /**
     * Only the value 1 maps to LIST; any other value, such as 0 or 2, gives GRID.
     */
    override fun getLayoutType(): SelectionTracker.LAYOUT_TYPE {
        return if (layoutType == 1) {
            SelectionTracker.LAYOUT_TYPE.LIST
        } else {
            SelectionTracker.LAYOUT_TYPE.GRID
        }
    }

    fun selectableCount(): Int {
        // The result is list size minus the entries counted by AdBase.countFiles, e.g. 10 entries
        // with 2 counted gives 8; with no selection state or file list it is 0.
        val adCount = if (selectionState.value != null && selectionState.value?.fileList != null) {
            AdBase.countFiles(selectionState.value?.fileList as ArrayList<MediaFileWrapper>)
        } else {
            0
        }
        return selectionState.value?.fileList?.size?.minus(adCount) ?: 0
    }
    /**
     * Only works once a loader exists; before the first initLoader this does nothing.
     */
    override fun reloadData() {
        loaderCallbacks.loader?.forceLoad()
    }

    internal fun refreshSelectedIds() {
        // Acts as a select-all toggle: when every selectable entry is already selected it clears
        // the selection, otherwise it selects all items.
        if (selectableCount() == selectionState.value?.selectedList?.size) {
            selectionState.value?.selectedList?.clear()
            // The list was changed in place, so the same model is reassigned to notify observers.
            selectionState.value = selectionState.value
            return
        }

        selectionState.value?.selectedList?.clear()
        items?.filterIsInstance<MediaFileWrapper>()?.forEach { item ->
            item.idValue?.toInt()?.let {
                selectionState.value?.selectedList?.add(computeKey(item) ?: 0)
            }
        }
        selectionState.value = selectionState.value
    }
    fun getItemCount(): Int {
        return items?.size ?: 0
    }
    /**
     * Keys are the hash of the lowercased path, so "/A.apk" and "/a.apk" get the same key; a null
     * or empty path falls back to the item id.
     */
    fun computeKey(item: MediaFileWrapper): Int? {
        val path = item.path
        return if (!path.isNullOrEmpty()) {
            path.lowercase(Locale.getDefault()).hashCode()
        } else {
            item.id
        }
    }
    fun startLoading(
        loaderController: LoaderController?,
        uri: Uri?,
        keyword: String?,
        loaderId: Int,
        includeHidden: Boolean
    ) {
        this.loaderId = loaderId
        this.includeHidden = includeHidden
        this.uri = uri
        this.keyword = keyword

        // 初始化
        if (loaderCallbacks.loader == null) {
            loaderController?.initLoader(loaderId, loaderCallbacks)
        } else {
            reloadData()
        }
    }

    fun exitSelectionMode(): Boolean {
        // Returns true only when the mode actually changed from 2 back to 1.
        if (selectionMode.listModel.value == 2) {
            setSelectionMode(1)
            return true
        }
        return false
    }

    /**
     * Only updates the existing loader's sort order and does not reload; nothing happens when no
     * loader exists yet.
     */
    fun updateLoaderParams(first: Int, second: Int) {
        (loaderCallbacks.loader as ApkLoader?)?.setSortOrder(first, second)
    }

    private class LoaderCallbacks (viewModel: ApkViewModel) : BaseLoaderCallbacks<ApkViewModel, UriLoadResult>(viewModel, viewModel.listLiveData) {
        override fun createLoader(viewModel: ApkViewModel?): ContentObservers? {
            return createApkLoader(viewModel)
        }
        private fun createApkLoader(viewModel: ApkViewModel?): ApkLoader? {
            return viewModel?.let { vm ->
                ApkLoader(
                    MyApplication.getAppContext(),
                    vm.uri,
                    vm.keyword,
                    vm.loaderId,
                    vm.includeHidden,
                    vm.showSystem
                )
            }
        }

        override fun deliverResult(viewModel: ApkViewModel?, result: UriLoadResult?) {
            onLoadFinished(viewModel, result)
        }

        fun onLoadFinished(
            viewModel: ApkViewModel?,
            result: UriLoadResult?,
        ) {
            FileLogger.debugWithTag(TAG, "onLoadFinished in apkLoader, size=${result?.resultList?.size}")
            if (result == null) return

            // Entries with a null path are kept; all others must pass isVisiblePath.
            val list = result.resultList?.filter {
                val path = it.path
                path == null || FileVisibility.isVisiblePath(path)
            }
            list?.let { filtered ->
                if (viewModel == null) {
                    FileLogger.debugWithTag(TAG, "onLoadComplete viewModel is null")
                    return
                }
                viewModel.items = filtered
                viewModel.selectionMode.updateInitState(true)

                viewModel.launchSafe {
                    val selectedList = ArrayList<Int>()

                    // Takes a copy so the Default-dispatcher loop does not iterate the live
                    // selected list.
                    val l = viewModel.selectionState.value?.selectedList?.toList()
                    if (l != null && l.size > 0) {
                        withContext(
                            context = Dispatchers.Default
                        ) {
                            l.forEach { id ->
                                if (result.resultMap.containsKey(id)) {
                                    selectedList.add(id)
                                }
                            }
                        }
                    }

                    viewModel.pickerSelectedKeys?.let {
                        FileLogger.debugWithTag(TAG, "onLoadComplete pickerSelectedKeyList ${it.size}")
                        it.forEach { id ->
                            if (result.resultMap.containsKey(id) && !selectedList.contains(id)) {
                                selectedList.add(id)
                            }
                        }
                    }

                    // An empty result leaves selection mode, since nothing remains to select.
                    if (filtered.isEmpty() && viewModel.selectionMode.listModel.value == 2) {
                        FileLogger.debugWithTag(TAG, "onLoadComplete mResultList is empty change to normal mode")
                        viewModel.selectionMode.listModel.value = 1
                    }
                    // A fresh model carrying the filtered items, the surviving keys and the result
                    // map replaces the selection state.
                    viewModel.selectionState.postValue(
                        FileListModel(
                            viewModel.items as MutableList<MediaFileWrapper>,
                            viewModel.selectionMode,
                            selectedList,
                            result.resultMap
                        )
                    )

                    // APK 数据加载完成后再执行滚动
                    if (viewModel.pendingSelectAll) {
                        viewModel.scrollTrigger.value = 0
                        viewModel.pendingSelectAll = false
                    }
                }
            }
        }
    }
}
