/*
 * Drives a loader-backed file list with multi-selection. load stores the loader id, paths and sort
 * order, then either starts the loader through LoaderController or forces a reload.
 * SuperLoaderCallbacks builds a SuperLoader from those fields. When results arrive, it keeps only
 * the selected keys still present in the result map and posts a FileListModel. modeHolder holds
 * the list mode: 1 is normal, and 2 is the mode that exitSelectionMode leaves.
 */
package com.velvatra.superapp.ui.superapp

import app.base.BaseFileBean
import androidx.lifecycle.MutableLiveData
import app.base.FileListModel
import app.base.InitStateModel
import app.base.PathLoadResult
import app.base.SelectionViewModel
import app.loader.BaseLoaderCallbacks
import com.velvatra.common.MyApplication
import com.velvatra.common.controller.LoaderController
import com.velvatra.common.utils.FileLogger
import com.oplus.dropdrag.SelectionTracker
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SuperListViewModel : SelectionViewModel() {

    private val loaderCallbacks: SuperLoaderCallbacks = SuperLoaderCallbacks(this)
    val modeHolder = InitStateModel(MutableLiveData(1))
    var selectedKeys: Array<String>? = null
        private set
    var pickerKeys: List<Int>? = null
    var extraKeys: Array<String>? = null
    var selectionMode: Boolean = false
    val selectionState3 = MutableLiveData<Int>()

    /**
     * A value of 1 means LIST and anything else means GRID, so the default of 2 gives a grid.
     */
    private var layoutType: Int = 2
    var loaderId: Int = 0
    var sortOrder: Int = 0
        private set
    var needsRefresh: Boolean = false

    fun getItemCount(): Int = selectionLiveData.value?.fileList?.size ?: 0

    override fun getLayoutType(): SelectionTracker.LAYOUT_TYPE {
        return if (layoutType == 1) SelectionTracker.LAYOUT_TYPE.LIST else SelectionTracker.LAYOUT_TYPE.GRID
    }

    override fun reloadData() {
        (loaderCallbacks.loader as? SuperLoader)?.forceLoad()
    }

    fun refreshKeyIndex() {
        // Toggles select-all: when the counts match, the selection is cleared, otherwise every
        // item with a non-empty path is selected. If there is no value, both sizes are null and
        // compare equal, so the clear does nothing.
        val allSelected = selectionLiveData.value?.fileList?.size ==
                selectionLiveData.value?.selectedItems?.size
        if (allSelected) {
            selectionLiveData.value?.selectedItems?.clear()
            // The set was changed in place, so assigning the same object again is what notifies
            // observers.
            selectionLiveData.value = selectionLiveData.value
        } else {
            selectionLiveData.value?.selectedItems?.clear()
            selectionLiveData.value?.fileList?.forEach {
                val path = (it as BaseFileBean).path
                if (!path.isNullOrEmpty()) {
                    // The key is the hash of the lowercased path, so two paths that differ only in
                    // case give the same key.
                    selectionLiveData.value?.selectedItems?.add(path.lowercase(Locale.getDefault()).hashCode())
                }
            }
            selectionLiveData.value = selectionLiveData.value
        }
    }

    fun exitSelectionMode(): Boolean {
        // Returns true only when the list was in mode 2 and has been switched to 1.
        return if (modeHolder.listModel.value == 2) {
            setSelectionMode(1)
            true
        } else
            false
    }

    fun resetMode() {
        setSelectionMode(1)
    }

    fun setLayoutType(n: Int) {
        layoutType = n
    }

    fun load(
        controller: LoaderController?, loaderId1: Int, strArr: Array<String>?, sortOrder1: Int
    ) {
        // These fields are set before the loader exists because createLoader reads loaderId,
        // selectedKeys and sortOrder from this ViewModel.
        sortOrder = sortOrder1
        selectedKeys = strArr
        loaderId = loaderId1
        // The first call creates the loader; later calls only force the existing loader to reload.
        if (loaderCallbacks.loader == null) {
            controller?.initLoader(loaderId, loaderCallbacks)
        } else {
            this.reloadData()
        }
    }

    fun moveItems(i: Int, i2: Int) {
        (loaderCallbacks.loader as? SuperLoader)?.setPositions(i, i2)
    }

    fun reloadData2() {
        (loaderCallbacks.loader as? SuperLoader)?.forceLoad()
    }

    fun applySelectedKeys(strArr: Array<String>?) {
        // Does nothing until the loader exists; before then, the paths given to load are the ones
        // createLoader uses.
        if (loaderCallbacks.loader != null && strArr != null) {
            (loaderCallbacks.loader as? SuperLoader)?.setPaths(strArr)
        }
    }

    class SuperLoaderCallbacks(viewModel: SuperListViewModel) :
        BaseLoaderCallbacks<SuperListViewModel, PathLoadResult>(
            viewModel, viewModel.listLiveData
        ) {

        override fun createLoader(viewModel: SuperListViewModel?): SuperLoader? {
            // Returns null when no ViewModel is given, and a null selectedKeys becomes an empty
            // array.
            return viewModel?.let {
                SuperLoader(
                    MyApplication.getContext(),
                    it.loaderId,
                    it.selectedKeys ?: emptyArray(),
                    it.sortOrder,
                    it.selectionMode,
                    it.extraKeys
                )
            }
        }

        override fun deliverResult(
            viewModel: SuperListViewModel?,
            result: PathLoadResult?
        ) {
            FileLogger.debugWithTag("SuperListViewModel", "SuperListViewModel onLoadFinished size" + result?.resultList?.size)
            result?.let {
                if (viewModel != null) {
                    viewModel.modeHolder.updateInitState(true)
                    viewModel.launchSafe {
                        // Selection is rebuilt against the new result map. For example, selected
                        // keys {a, b} with a map holding only b gives [b].
                        val selected = ArrayList<Int>()
                        val ikeys = viewModel.selectionLiveData.value?.selectedItems
                        if (ikeys != null && ikeys.size > 0) {
                            // The keys are copied before switching to IO, so the loop never
                            // iterates the live set while other code may change it.
                            val keySnapshot = ikeys.toList()
                            withContext(Dispatchers.IO) {
                                for (key in keySnapshot) {
                                    if (result.resultMap.containsKey(key)) {
                                        selected.add(key)
                                    }
                                }
                            }
                        }
                        val pickerKeys = viewModel.pickerKeys
                        if (pickerKeys != null) {
                            FileLogger.debugWithTag(
                                "SuperListViewModel",
                                "onLoadComplete pickerSelectedKeyList " + pickerKeys.size
                            )
                            // Picker keys pass the same result-map filter and are appended after
                            // the carried-over keys.
                            for (key in pickerKeys) {
                                if (result.resultMap.containsKey(key)) {
                                    selected.add(key)
                                }
                            }
                        }

                        // An empty result cannot stay in mode 2, so the mode falls back to 1
                        // before the model is posted and the model carries the updated mode.
                        if (result.resultList.isEmpty() && viewModel.modeHolder.listModel.value == 2) {
                            FileLogger.debugWithTag(
                                "SuperListViewModel",
                                "onLoadComplete mResultList is empty change to normal mode"
                            )
                            viewModel.modeHolder.listModel.value = 1
                        }

                        // postValue delivers later, unlike the direct value writes here, so
                        // observers may see the selectionState3 reset before this model arrives.
                        viewModel.selectionLiveData
                            .postValue(FileListModel(result.resultList, viewModel.modeHolder, selected, result.resultMap))

                        // Only reset selection state when explicitly flagged
                        if (viewModel.needsRefresh) {
                            viewModel.selectionState3.value = 0
                            // Clearing the flag means a single request causes only one reset.
                            viewModel.needsRefresh = false
                        }
                    }
                } else {
                    FileLogger.debugWithTag("SuperListViewModel", "onLoadComplete viewModel is null")
                }
            }
        }
    }
}
