/*
 * Picker version of the document view model. It swaps in a callback that follows the base delivery
 * steps: drop hidden paths, rebuild the selected keys from the earlier selection and the picked
 * keys still in the result, leave selection mode on an empty list, post the model and clear the
 * refresh flag. It reaches the refresh flag through the public accessors and falls back to an
 * empty map when the result has none.
 */
package com.oplus.filemanager.category.document.ui

import app.base.FileListModel
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.utils.FileLogger
import app.base.BaseFileBean as FileBean
import filemanager.loader.UriLoadResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PickerDocumentViewModel : DocumentViewModel() {

    companion object {

    }

    class PickerDocumentLoaderCallback(viewModel: PickerDocumentViewModel) :
        DocumentLoaderCallback(viewModel) {

        override fun deliverResult(
            viewModel: DocumentViewModel?, result: UriLoadResult?
        ) {
            val list = result?.resultList
            FileLogger.debugWithTag(
                "PickerDocumentViewModel",
                "DocumentLoaderCallBack onLoadComplete size " + list?.size
            )
            // The path check yields null for a null path, so "!= false" keeps it; only a non-null
            // path that fails isVisiblePath is dropped.
            val list2: List<FileBean>? = list?.filter { item: FileBean ->
                item.path?.let { FileVisibility.isVisiblePath(it) } != false
            }
            if (list2 != null) {
                if (viewModel != null) {
                    viewModel.selectionMode.updateInitState(true)
                    viewModel.launchSafe {
                        // Same merge as the base callback: e.g. selected [3,7], picked [7,8],
                        // result map holding 3 and 8 gives [3,8].
                        val newList = arrayListOf<Int>()
                        val selected = viewModel.selectionLiveData.value?.selectedItems?.toList().orEmpty()
                        if (selected.size > 0) {
                            withContext(Dispatchers.IO) {
                                for (selectedId in selected) {
                                    if (result?.resultMap?.containsKey(selectedId) == true) {
                                        newList.add(selectedId)
                                    }
                                }
                            }
                        }
                        viewModel.pickedKeys?.let {
                            FileLogger.debugWithTag(
                                "PickerDocumentViewModel",
                                "onLoadComplete pickerSelectedKeyList ${it.size}"
                            )
                            for (selectedId in it) {
                                if (result?.resultMap?.containsKey(selectedId) == true && !newList.contains(selectedId)) {
                                    newList.add(selectedId)
                                }
                            }
                        }
                        if (list2.isEmpty() && (viewModel.selectionMode.listModel.value
                                ?: 0) == 2
                        ) {
                            FileLogger.debugWithTag(
                                "PickerDocumentViewModel",
                                "onLoadComplete mResultList is empty change to normal mode"
                            )
                            viewModel.selectionMode.listModel.value = 1
                        }
                        // An empty HashMap stands in when the result carries no map, so the model
                        // always gets one.
                        viewModel.selectionLiveData.postValue(
                            FileListModel(
                                list2,
                                viewModel.selectionMode,
                                newList,
                                result?.resultMap ?: HashMap()
                            )
                        )
                        // Uses the accessors because isRefreshing is private to DocumentViewModel
                        // and cannot be reached from this nested class.
                        if (viewModel.isIsRefreshing()) {
                            viewModel.sortState.value = 0
                            viewModel.setIsRefreshing(false)
                        }
                    }
                } else {
                    FileLogger.debugWithTag(
                        "PickerDocumentViewModel",
                        "onLoadComplete viewModel is null"
                    )
                }
            }
        }
    }

    /**
     * The base constructor calls this to build loaderManager, so initLoader and reloadData drive
     * the picker callback.
     */
    override fun createLoaderCallback(): DocumentLoaderCallback {
        return PickerDocumentLoaderCallback(this)
    }
}
