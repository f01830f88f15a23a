/*
 * Backs a selectable list of picked items: it loads the items, keeps track of which ones are
 * selected and hands the selection on when the user confirms. The first initLoader call stores a
 * position and asks the LoaderController to create a loader; later calls only force the existing
 * loader to reload. When results arrive, FilePickerLoaderCallbacks rebuilds selectionState with
 * the new list, keeping only the earlier selected ids that still appear in the new results.
 * refreshSelection toggles between selecting everything and selecting nothing, and
 * onClickEncryption caches the selected paths before finishing the calling activity.
 */
package com.oplus.filemanager.filechoose.ui.filepicker

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import app.base.BaseCursorItem
import app.base.BaseSelectionViewModel
import app.base.FileListModel
import app.base.InitStateModel
import app.loader.BaseLoaderCallbacks
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.LoaderController
import com.velvatra.common.helper.FileWrapper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.SafeUtils
import com.oplus.dropdrag.SelectionTracker
import com.oplus.encrypt.EncryptActivity
import data.MediaFileWrapper
import filechoose.picker.FilePickerLoaderFactory
import filemanager.loader.UriLoadResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FilePickerViewModel : BaseSelectionViewModel() {
    /**
     * Read by createLoader, so it must be set before the loader is created; while it is null, no
     * loader is built.
     */
    var pendingPosition: Int? = null //Cache initLoader invoke position
        private set

    val loadingState = InitStateModel(MutableLiveData(2))
    override fun getLayoutType(): SelectionTracker.LAYOUT_TYPE {
        return SelectionTracker.LAYOUT_TYPE.LIST
    }

    override fun reloadData() {
        (loaderCallbacks.loader as FilePickerLoader?)?.forceLoad()
    }

    //Refresh all select options
    fun refreshSelection() {
        // Works as a select-all toggle: with 5 files and 5 selected, everything is cleared; with 5
        // files and 3 selected, all 5 ids are selected. If there is no state at all, both sizes
        // are null and compare equal, so nothing happens.
        if (selectionState.value?.fileList?.size == selectionState.value?.selectedList?.size) {
            selectionState.value?.selectedList?.clear()
            // Assigning the same object back is what makes observers see the change made in place
            // to the list.
            selectionState.value = selectionState.value
        } else {
            selectionState.value?.selectedList?.clear()
            selectionState.value?.fileList?.forEach {
                // Only BaseCursorItem entries with a non-null id can be selected; any other item
                // is skipped.
                val id = (it as? BaseCursorItem)?.idValue
                if (id != null) {
                    selectionState.value?.selectedList?.add(id)
                }
            }
            selectionState.value = selectionState.value
        }
    }

    private val loaderCallbacks = FilePickerLoaderCallbacks(this)

    fun initLoader(loaderController: LoaderController?, position: Int) {
        if (loaderCallbacks.loader == null) {
            // This must be stored before initLoader, because the controller calls createLoader,
            // which reads it.
            pendingPosition = position
            loaderController?.initLoader(0x01, loaderCallbacks)
        } else {
            // An existing loader is reused, so a new position passed here does not replace the one
            // the loader was created with.
            reloadData()
        }
    }

    class FilePickerLoaderCallbacks(viewModel: FilePickerViewModel) :
        BaseLoaderCallbacks<FilePickerViewModel, UriLoadResult>(viewModel, viewModel.listLiveData) {
        override fun createLoader(viewModel: FilePickerViewModel?): FilePickerLoader? {
            return viewModel?.pendingPosition?.let { FilePickerLoaderFactory.createLoader(it) }
        }

        override fun deliverResult(viewModel: FilePickerViewModel?, data: UriLoadResult?) {
            FileLogger.d(TAG, "FileSelectionFragmentViewModel onLoadFinished size${data?.resultList?.size}")
            if (viewModel != null && data != null) {
                viewModel.loadingState.updateInitState(true)
                //record selected list
                viewModel.launchSafe {
                    val resultList = arrayListOf<Int>()
                    // Keeps only earlier selections that still exist. For example, if ids {3, 7}
                    // were selected and the new resultMap holds 3 but not 7, the new selection is
                    // [3].
                    if (viewModel.selectionState.value?.selectedList?.size ?: 0 > 0) {
                        withContext(Dispatchers.IO) {
                            viewModel.selectionState.value!!.selectedList.forEach { id ->
                                if (data.resultMap.containsKey(id)) {
                                    resultList.add(id)
                                }
                            }
                        }
                    }
                    // postValue is used because this runs inside a coroutine; observers then
                    // receive one new model that carries the list, the map and the filtered
                    // selection together.
                    viewModel.selectionState.postValue(
                        FileListModel(
                            data.resultList,
                            viewModel.loadingState,
                            resultList,
                            data.resultMap
                        )
                    )
                }
            }
        }
    }

    override fun getRealFileSize(): Int {
        // Counts the loaded items rather than the selected ones, and returns 0 before anything has
        // loaded.
        return selectionState.value?.fileList?.size ?: 0
    }

    /**
     * Click Encryption
     */
    fun onClickEncryption(mActivity: BaseVMActivity) {
        if (mActivity is EncryptActivity) {
            launchSafe {
                // The cache is cleared first so that paths from an earlier pick are not kept
                // alongside the new ones.
                SafeUtils.clearCachedList()
                val wrappers = ArrayList<FileWrapper>()
                getSelectedItems().forEach { item ->
                    val mediaWrapper = item as MediaFileWrapper
                    wrappers.add(FileWrapper(mediaWrapper.path))
                }
                SafeUtils.setCachedList(wrappers)
            }
            // These calls run right after the coroutine is launched; they do not wait for it to
            // finish filling the cache.
            mActivity.setResult(Activity.RESULT_OK)
            mActivity.finish()
            FileLogger.d(TAG, "onClickEncryption")
        } else {
            FileLogger.d(TAG, "onClickEncryption not EncryptActivity")
        }
    }

    companion object {
        const val TAG = "FilePickerFragmentViewModel"
    }
}
