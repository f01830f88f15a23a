/*
 * Backs a file-picker list screen by loading file items, tracking which of them are selected, and
 * passing the selection on for encryption. initLoader stores a position and registers the loader
 * callback once; later calls only force a reload. When a load finishes, the callback turns on
 * selection mode, keeps the earlier selected ids that still exist in the new item map, and posts a
 * new FileListState. syncSelection switches between selecting every item and selecting none. The
 * position must be set before the loader is created, because createLoader returns null while it is
 * unset.
 */
package com.oplus.filemanager.filechoose.ui.filepicker

import android.app.Activity
import androidx.lifecycle.MutableLiveData

import com.velvatra.common.base.BaseListViewModel
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.base.BrowseModeHolder
import com.velvatra.common.base.FileListState
import com.velvatra.common.helper.FileWrapper
import com.velvatra.common.utils.EncryptUtils
import com.velvatra.common.utils.Logger
import com.oplus.dropdrag.SelectionTracker
import com.oplus.encrypt.EncryptActivity

import bean.FileItem
import callback.LoaderCallBack
import factory.LoaderFactory
import loader.SnapshotRequest
import loadermanager.LoadCallback

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FilePickerFragmentViewModel : BaseListViewModel<FileItem, FileListState<FileItem>>() {

    companion object {
        private const val TAG = "FilePickerFragmentViewModel"
    }

    /**
     * Stays null until the first initLoader call, and no loader can be created until then.
     */
    var position: Int? = null
        private set

    val layoutState: BrowseModeHolder = BrowseModeHolder(MutableLiveData(2))

    override fun getItemCount(): Int {
        return pages.value?.items?.size ?: 0
    }

    private val loaderCallBack = FileSelectionLoaderCallBack(this)

    class FileSelectionLoaderCallBack(viewModel: FilePickerFragmentViewModel) :
        LoaderCallBack<FilePickerFragmentViewModel, FileSelectionLoader, SnapshotRequest<Int, FileItem>>(
            viewModel, viewModel.loaderManager()
        ) {

        // Returns null when either the model or its position is null, so no load starts.
        override fun createLoader(model: FilePickerFragmentViewModel?): FileSelectionLoader? {
            return model?.position?.let { LoaderFactory.createLoader(it) }
        }

        override fun onLoadFinished(
            model: FilePickerFragmentViewModel?,
            data: SnapshotRequest<Int, FileItem>?
        ) {
            val size = data?.items?.size
            Logger.info(TAG, "FileSelectionFragmentViewModel onLoadFinished size$size")
            if (model == null || data == null) {
                return
            }
            // Selection mode is turned on before the new state is posted, so the posted state
            // carries it.
            model.layoutState.setSelectionMode(true)
            model.launchInBackground {
                val list: ArrayList<Int> = ArrayList()
                // If nothing was selected before, the list stays empty and the new state has no
                // selection.
                val selectedItems = model.pages.value?.selectedIds?.size ?: 0
                if (selectedItems > 0) {
                    // Keep only the previous selections that still exist in the new data
                    withContext(Dispatchers.IO) {
                        // For example, if ids {3, 7} were selected and the new item map only has
                        // key 3, the list becomes [3].
                        model.pages.value!!.selectedIds.forEach { selectId ->
                            if (data.itemMap.containsKey(selectId)) {
                                list.add(selectId)
                            }
                        }
                    }
                }
                // postValue can be called from any thread, and the filtering above runs on
                // Dispatchers.IO.
                model.pages.postValue(
                    FileListState(
                        data.items,
                        model.layoutState,
                        list,
                        data.itemMap
                    )
                )

            }
        }

    }

    /**
     * Clears the selection when everything is selected, otherwise selects all items.
     */
    fun syncSelection() {
        val selectionSize = pages.value?.selectedIds?.size
        val dataSize = pages.value?.items?.size

        // Only the sizes are compared, so 5 selected of 5 items clears the selection, while 2 of 5
        // clears it and then adds all 5 ids. Items whose selectionId is null are never added.
        if (selectionSize == dataSize) {
            pages.value?.selectedIds?.clear()
        } else {
            pages.value?.selectedIds?.clear()
            pages.value?.items?.forEach {
                it.selectionId?.let { selecSel ->
                    pages.value?.selectedIds?.add(selecSel)
                }
            }
        }
        // The set was changed in place, so assigning the same value again notifies observers.
        pages.value = pages.value
    }

    fun onClickEncryption(mActivity: BaseVMActivity) {
        if (mActivity is EncryptActivity) {
            launchInBackground {
                EncryptUtils.prepare()
                val fileSet: ArrayList<FileWrapper> = ArrayList()
                getSelectedItems().forEach { data ->
                    fileSet.add(FileWrapper(data.data))
                }
                EncryptUtils.submit(fileSet)
            }
            // The activity is finished right after the background work is launched, without
            // waiting for submit to complete.
            mActivity.setResult(Activity.RESULT_OK)
            mActivity.finish()
            Logger.info(TAG, "onClickEncryption")

        } else {
            Logger.info(TAG, "onClickEncryption not EncryptActivity")
        }
    }

    /**
     * Does nothing if no loader has been created yet.
     */
    override fun refresh() {
        (loaderCallBack.getLoader() as FileSelectionLoader?)?.forceLoad()
    }

    fun initLoader(loadCallback: LoadCallback?, pos: Int) {
        // Only the first call uses pos and registers loader id 1. Later calls ignore pos and
        // reload with the position already stored.
        if (loaderCallBack.getLoader() == null) {
            position = pos
            loadCallback?.initLoader(1, loaderCallBack)
        } else {
            refresh()
        }
    }

    /**
     * This view model always uses the list layout.
     */
    override fun getLayoutType(): SelectionTracker.LAYOUT_TYPE {
        return SelectionTracker.LAYOUT_TYPE.LIST
    }
}
