/*
 * Loads the archive list for one compress type through a loader, drops paths that FileVisibility
 * reports as not visible, and publishes the list, the carried-over selection and the result map as
 * one FileListModel. setCompressTypeAndLoad either starts the loader, using the type's hash as its
 * id, or forces the existing loader to load again. CategoryLoaderCallbacks builds
 * CategoryCompressLoader from the view model's compressType, hasLimit and mimeTypes. On each
 * delivery it keeps only those selected keys that are still in the new result map. getItemKey
 * supplies the keys, so a file keeps the same key across loads.
 */
package com.velvatra.categorycompress.ui

import androidx.lifecycle.MutableLiveData
import app.base.BaseSelectionViewModel
import app.base.FileListModel
import app.base.InitStateModel
import app.loader.BaseLoaderCallbacks
import com.velvatra.common.MyApplication
import com.velvatra.common.controller.LoaderController
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.utils.FileLogger
import com.oplus.dropdrag.SelectionTracker
import data.MediaFileWrapper
import filemanager.loader.UriLoadResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

private const val TAG = "CategoryCompressViewModel"

class CategoryCompressViewModel : BaseSelectionViewModel() {

    /**
     * setCompressTypeAndLoad treats a null loader on this object as not yet started.
     */
    private val loaderCallbacks = CategoryLoaderCallbacks(this)

    fun getItemCount(): Int = selectionState.value?.fileList?.size ?: 0

    /**
     * A layoutMode of 1 gives a list, and any other value gives a grid.
     */
    override fun getLayoutType(): SelectionTracker.LAYOUT_TYPE {
        return if (layoutMode == 1) {
            SelectionTracker.LAYOUT_TYPE.LIST
        } else {
            SelectionTracker.LAYOUT_TYPE.GRID
        }
    }

    companion object {
        val archiveExtensions = arrayListOf(
            ".rar",
            ".zip",
            ".jar",
            ".7z"
        )
    }

    /**
     * When set, the list scrolls back to the top after the next load.
     */
    private var reloadPending: Boolean = false

    /**
     * On every load, each of these keys that is present in the new result map is added to the
     * selection.
     */
    var pickerSelectedKeyList: List<Int>? = null

    var hasLimit: Boolean = false
    var mimeTypes: Array<String>? = null

    /**
     * The code treats list mode 2 as selection mode and 1 as normal mode.
     */
    val initStateModel = InitStateModel(MutableLiveData(1))

    /**
     * Read by createLoader, and its hashCode is the loader id.
     */
    private var compressType: String = "all"

    var layoutMode = 1

    /**
     * Set to 0 after a load only when reloadPending is true.
     */
    val scrollPosition = MutableLiveData<Int>()

    fun setCompressTypeAndLoad(
        loaderController: LoaderController?,
        compressType: String
    ) {
        // Assigned before initLoader so that createLoader reads the new type.
        this.compressType = compressType
        if (loaderCallbacks.loader == null) {
            // When loaderController is null, nothing is started.
            loaderController?.initLoader(compressType.hashCode(), loaderCallbacks)
        } else {
            reloadData()
        }
    }

    override fun reloadData() {
        // Does nothing if no loader has been created yet.
        loaderCallbacks.loader?.forceLoad()
    }

    /**
     * Selects every item that has a file type, or clears the selection when all items are already selected.
     */
    fun toggleSelectAll() {
        val itemCount = selectionState.value?.fileList?.size
        val selectedCount = selectionState.value?.selectedList?.size
        // Both sizes are nullable, so a missing state counts as equal. For example, 5 items with 5
        // selected are cleared, while 5 items with 3 selected become every item that has a
        // mimeType.
        if (itemCount == selectedCount) {
            selectionState.value?.selectedList?.clear()
        } else {
            selectionState.value?.selectedList?.clear()
            selectionState.value?.fileList?.let { files ->
                for (file in files) {
                    (file as MediaFileWrapper).mimeType?.let {
                        // A null key is stored as 0.
                        selectionState.value?.selectedList?.add(getItemKey(file) ?: 0)
                    }
                }
            }
        }
        // Reassigning the same object notifies observers after the list was changed in place.
        selectionState.value = selectionState.value
    }

    /**
     * Selection key of an item: hash of the lower-cased path, or the item's id when it has no path.
     */
    fun getItemKey(item: MediaFileWrapper): Int? {
        val path = item.path
        if (!path.isNullOrEmpty()) {
            // For example, "/x/A.zip" and "/x/a.zip" get the same key. An item with no path
            // returns its id, which may be null.
            return path.lowercase(Locale.getDefault()).hashCode()
        }
        return item.id
    }

    /**
     * Does nothing when no loader exists.
     */
    fun setPaging(page: Int, size: Int) {
        (loaderCallbacks.loader as CategoryCompressLoader?)?.setPaging(page, size)
    }

    /**
     * Returns true only when it switched from selection mode back to normal mode.
     */
    fun resetToNormalModeIfNeeded(): Boolean {
        if (initStateModel.listModel.value == 2) {
            setSelectionMode(1)
            return true
        }
        return false
    }

    private class CategoryLoaderCallbacks(
        viewModel: CategoryCompressViewModel
    ) : BaseLoaderCallbacks<CategoryCompressViewModel, UriLoadResult>(
        viewModel,
        viewModel.listLiveData
    ) {

        override fun createLoader(viewModel: CategoryCompressViewModel?): CategoryCompressLoader? {
            return viewModel?.let {
                CategoryCompressLoader(
                    MyApplication.getAppContext(),
                    it.compressType,
                    it.hasLimit,
                    it.mimeTypes
                )
            }
        }

        override fun deliverResult(
            viewModel: CategoryCompressViewModel?,
            loadResult: UriLoadResult?
        ) {
            val resultSize = loadResult?.resultList?.size
            // The logged size is taken before hidden paths are filtered out.
            FileLogger.debugWithTag(TAG, "onLoadFinished size=$resultSize")

            val resultList = loadResult?.resultList
                ?.filter { file ->
                    val path = file.path
                    // Items with a null path are always kept.
                    path == null || FileVisibility.isVisiblePath(path)
                }
                ?.let { ArrayList(it) }

            // With no result, nothing is published and the init state is left unchanged.
            if (resultList == null || loadResult == null) {
                return
            }

            if (viewModel == null) {
                FileLogger.debugWithTag(TAG, "onLoadComplete viewModel is null")
                return
            }
            viewModel.initStateModel.updateInitState(true)

            viewModel.launchSafe {
                val refreshSelectedList = ArrayList<Int>()
                viewModel.selectionState.value?.let {
                    if (it.selectedList.size > 0) {
                        // The list is copied so the loop on Dispatchers.Default goes over a fixed
                        // set of keys.
                        val selectedSnapshot = ArrayList(it.selectedList)
                        withContext(Dispatchers.Default) {
                            for (key in selectedSnapshot) {
                                // A selection survives only if its key is in the new map. For
                                // example, selected {k1, k2} against a map holding k1 leaves {k1}.
                                if (loadResult.resultMap.containsKey(key)) {
                                    refreshSelectedList.add(key)
                                }
                            }
                        }
                    }
                }

                viewModel.pickerSelectedKeyList?.let {
                    FileLogger.debugWithTag(TAG, "onLoadComplete pickerSelectedKeyList ${it.size}")
                    for (key in it) {
                        if (loadResult.resultMap.containsKey(key)) {
                            refreshSelectedList.add(key)
                        }
                    }
                }

                if (resultList.isEmpty()) {
                    val selectionMode = viewModel.initStateModel.listModel.value
                    // An empty result drops selection mode, so the user is not left selecting from
                    // nothing.
                    if (selectionMode == 2) {
                        FileLogger.debugWithTag(TAG, "onLoadComplete mResultList is empty change to normal mode")
                        viewModel.initStateModel.listModel.value = 1
                    }
                }

                viewModel.selectionState.postValue(
                    FileListModel(
                        resultList,
                        viewModel.initStateModel,
                        refreshSelectedList,
                        loadResult.resultMap
                    )
                )
                if (viewModel.reloadPending) {
                    // The scroll reset happens once, then the flag is cleared.
                    viewModel.scrollPosition.value = 0
                    viewModel.reloadPending = false
                }
            }
        }
    }
}
