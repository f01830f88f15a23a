/*
 * Loads and shows the files tagged with one label, tracks which of them are selected, and
 * remembers whether they appear as a list or a grid. initLoader registers LoaderCallbacks, whose
 * loader is built from folderId, selectMode, isPickerMode and selectedPaths. Each reload sets the
 * current label id and forces a load. deliverResult passes the result to processLoadResult, which
 * rebuilds selectionState and keeps only those selected keys that are still in the new result map.
 * cleanAndLoad first removes mapping rows whose entries fail RequestHelper.execute, then reloads
 * on the IO dispatcher.
 */
package com.oplus.filemanager.filelabel.list

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.BaseFileBean
import app.base.FileListModel
import app.base.InitStateModel
import app.base.PathLoadResult
import app.base.SelectionViewModel
import com.velvatra.common.MyApplication
import com.velvatra.common.controller.LoaderController
import com.velvatra.common.fileutils.FileMediaHelper
import com.velvatra.common.utils.FileManagerConfig
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.TrackingUtils
import com.oplus.dropdrag.SelectionTracker
import com.oplus.filemanager.provider.FileLabelMappingDBHelper
import request.helper.RequestHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale
import app.loader.BaseLoaderCallbacks

open class LabelListViewModel : SelectionViewModel() {

    companion object {
        private const val TAG = "LabelListViewModel"
    }

    /**
     * Label id given to the loader; createLoader and startLoading use 0 while it is unset.
     */
    val folderId = MutableLiveData<Long>()

    /**
     * Read only when the loader is created; null counts as false.
     */
    val selectMode = MutableLiveData<Boolean>()

    // 1: normal mode, 2: multi-select mode
    val selectState = InitStateModel(MutableLiveData<Any>(1))

    /**
     * Counts only BaseFileBean entries with a null fileWrapperLabelValue, the same entries
     * toggleSelectAll can select. For example, five beans where one has a label value give 4.
     */
    override fun getRealFileSize(): Int {
        var size = 0
        val list = selectionState.value?.fileList?.filterIsInstance<BaseFileBean>()
        list?.forEach {
            if (it.fileWrapperLabelValue == null) {
                size++
            }
        }
        Logger2.debugWithTag(TAG, "getRealFileSize $size")
        return size
    }

    val loaderCallbacks: LoaderCallbacks =
        LoaderCallbacks(this)

    override fun reloadData() {
        Logger2.debugWithTag(TAG, "loadData() mFileLabelCallback：$loaderCallbacks")
        loaderCallbacks.startLoading()
    }

    /**
     * The cleanup runs in the caller's context before the reload is launched. A null folderId
     * skips the cleanup but still reloads.
     */
    suspend fun cleanAndLoad() {
        folderId.value?.let { deleteUnExistFilesById(it) }
        viewModelScope.launch(Dispatchers.IO) {
            reloadData()
        }
    }

    /**
     * Chooses the config keys for layoutMode and is passed to the loader. Because layoutMode is
     * lazy and caches its first value, set this before layoutMode is first read.
     */
    var isPickerMode = false

    /** The file last clicked while the preview shows it; the list page observes it. */
    val previewClickFileLiveData = MutableLiveData<BaseFileBean?>()

    /** The media ids of the listed files, for opening [file] among them. */
    fun getMediaImgIds(file: BaseFileBean): ArrayList<String> =
        FileMediaHelper.getMediaImageIds(file, selectionState.value?.fileList?.filterIsInstance<BaseFileBean>())

    /**
     * Passed to the loader only when the loader is created.
     */
    var selectedPaths: Array<String>? = null

    /**
     * Keys that processLoadResult adds to the selection when they are present in the result map.
     */
    var fileList: List<Int>? = null

    // 1: list, 2: grid; a stored 0 means unset and falls back to list
    val layoutMode: MutableLiveData<Int> by lazy {
        val defaultScanmode = if (isPickerMode) {
            FileManagerConfig.getInt("picker_file_label_scan_mode", 0)
        } else {
            FileManagerConfig.getInt("file_label_scan_mode", 0)
        }
        // A stored 0 becomes 1, so an unset preference shows a list; a stored 2 stays 2.
        val modeValue = if (defaultScanmode == 0) 1 else defaultScanmode
        MutableLiveData(modeValue)
    }

    /**
     * Any value other than 1, null included, switches to 1; a value of 1 switches to 2. The event
     * reports "1" for mode 1 and "0" for mode 2. The new mode is then saved under the picker or
     * normal key.
     */
    fun toggleSdcardSwitch(context: Context) {
        if (layoutMode.value != 1) {
            layoutMode.value = 1
            TrackingUtils.reportMapEvent(context, "sdcard_switch", mapOf("sdcard_switch" to "1"))
        } else {
            layoutMode.value = 2
            TrackingUtils.reportMapEvent(context, "sdcard_switch", mapOf("sdcard_switch" to "0"))
        }
        layoutMode.value?.let {
            if (isPickerMode) {
                FileManagerConfig.putInt("picker_file_label_scan_mode", it)
            } else {
                FileManagerConfig.putInt("file_label_scan_mode", it)
            }
        }
    }

    /**
     * Only mode 2 gives GRID; 1, null and any other value give LIST.
     */
    override fun getLayoutType(): SelectionTracker.LAYOUT_TYPE {
            return if (layoutMode.value == 2) {
                SelectionTracker.LAYOUT_TYPE.GRID
            } else {
                SelectionTracker.LAYOUT_TYPE.LIST
            }
        }

    /**
     * If every selectable entry is already selected, everything is cleared. Otherwise the
     * selection is rebuilt from scratch. If the list has no selectable entries, both counts are 0,
     * so the selection is simply cleared.
     */
    fun toggleSelectAll() {
        if (selectionState.value?.selectedList?.size == getRealFileSize()) {
            selectionState.value?.selectedList?.clear()
        } else {
            selectionState.value?.selectedList?.clear()
            selectionState.value?.fileList?.filterIsInstance<BaseFileBean>()?.forEach {
                if (it.fileWrapperLabelValue == null) {
                    // Selection keys are hash codes of the path lowercased in the default locale,
                    // as the loader keys its map, so paths that differ only in case share a key.
                    it.path?.lowercase(Locale.getDefault())?.hashCode()?.let { key ->
                        selectionState.value?.selectedList?.add(key)
                    }
                }
            }
        }
        // The selected list was changed in place, so the same object is assigned again to notify
        // observers.
        selectionState.value = selectionState.value
    }

    /**
     * @param labelId:标签id
     * 删除无效文件
     */
    private suspend fun deleteUnExistFilesById(labelId: Long) {
        val unExistFileList = ArrayList<String>()
        // For each mapped entry of the label, an entry for which RequestHelper.execute returns
        // false has its path collected for removal.
        val fileList = FileLabelMappingDBHelper.getFileListByLabelId(labelId)
        fileList?.forEach {
            if (!RequestHelper.execute(it)) {
                unExistFileList.add(it.filePath)
            }
        }
        Logger2.debugWithTag(TAG, "deleteUnExistFileById " + unExistFileList.size)
        //对应的文件不存在，删除File_label_mapping中的path的记录；
        if (unExistFileList.size > 0) {
            FileLabelMappingDBHelper.removeMappingFileByPaths(unExistFileList)
        }
    }

    /**
     * The first call registers the callbacks under loader id 1. Later calls reuse the existing
     * loader and force it to load. If no loader exists yet and the controller is null, nothing
     * happens.
     */
    fun initLoader(loader: LoaderController?) {
        if (loaderCallbacks.loader == null) {
            loader?.initLoader(
                1,
                loaderCallbacks
            )
        } else {
            loaderCallbacks.startLoading()
        }
    }

    /**
     * Returns whether it left multi-select mode; it does nothing in normal mode.
     */
    fun switchToListMode(): Boolean {
        if (selectState.model.value == 2) {
            setSelectionMode(1)
            return true
        }
        return false
    }

    fun forceReload() {
        loaderCallbacks.startLoading()
    }

    class LoaderCallbacks(private val viewModelFile: LabelListViewModel) :
        BaseLoaderCallbacks<LabelListViewModel, PathLoadResult>(
            viewModelFile, viewModelFile.listLiveData
        ) {

        /**
         * With a null view model no loader is created.
         */
        override fun createLoader(viewModel: LabelListViewModel?): LabelFileListLoader? {
            return if (viewModel != null) {
                LabelFileListLoader(
                    MyApplication.getAppContext(),
                    viewModel.folderId.value ?: 0L,
                    viewModel.selectMode.value ?: false,
                    viewModel.isPickerMode,
                    viewModel.selectedPaths
                )
            } else {
                null
            }
        }

        /**
         * The label id is refreshed before forceLoad so that the loader uses the current folderId.
         * This is a no-op until the loader exists.
         */
        fun startLoading() {
            val loader = loader as LabelFileListLoader?
            loader?.setLabelId(viewModelFile.folderId.value ?: 0L)
            loader?.forceLoad()
        }

        override fun deliverResult(viewModel: LabelListViewModel?, result: PathLoadResult?) {
            Logger2.debugWithTag(TAG, "onLoadComplete viewModel $:viewModel")
            // A null result is ignored and the current list state is kept.
            if (result == null) {
                return
            }
            if (viewModel != null) {
                processLoadResult(viewModel, result.resultList, result.resultMap)
            } else {
                Logger2.debugWithTag(TAG, "onLoadComplete viewModel is null")
            }
        }

        fun processLoadResult(
            viewModel: LabelListViewModel,
            list: List<Any?>,
            map: HashMap<Any, Any?>
        ) {
            // The init state is marked before the coroutine runs, so it is set even before the new
            // list is published.
            viewModel.selectState.updateInitState(true)
            viewModel.launchSafe {
                val oldSelectedList = ArrayList<Int>()
                if ((viewModel.selectionState.value?.selectedList?.size ?: 0) > 0) {
                    // Copied so that the loop on the Default dispatcher works on its own list
                    // rather than the live selection.
                    val selectedSnapshot = ArrayList(viewModel.selectionState.value!!.selectedList)
                    withContext(Dispatchers.Default) {
                        for (item in selectedSnapshot) {
                            // Keeps only keys still present in the new map. For example, with {a,
                            // b} selected and only a loaded, just a survives.
                            if (map.containsKey(item)) {
                                oldSelectedList.add(item)
                            }
                        }
                    }
                }
                // Picker keys are appended after the surviving selection, again only if they are
                // in the map.
                viewModel.fileList?.let {
                    Logger2.debugWithTag(TAG, "onLoadComplete pickerSelectedKeyList ${it.size}")
                    for (item in it) {
                        if (map.containsKey(item)) {
                            oldSelectedList.add(item)
                        }
                    }
                }

                // An empty result drops multi-select mode back to normal mode, since nothing is
                // left to select.
                if (list.isEmpty() && viewModel.selectState.model.value == 2) {
                    Logger2.debugWithTag(TAG, "onLoadComplete mResultList is empty change to normal mode")
                    viewModel.selectState.model.value = 1
                }
                // A new FileListModel replaces the state, carrying the list, the shared
                // selectState, the filtered keys and the map.
                viewModel.selectionState.value = FileListModel(
                    list,
                    viewModel.selectState,
                    oldSelectedList,
                    map
                )
                Logger2.debugWithTag(
                    TAG,
                    "handleLoadComplete size" + list.size
                )
            }
        }
    }
}
