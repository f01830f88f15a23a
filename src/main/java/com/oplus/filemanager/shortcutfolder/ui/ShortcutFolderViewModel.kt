/*
 * Holds the shortcut folder screen's state: a persisted list or grid scan mode, the folder path
 * and the selection model built from each load. setPathAndLoad must run first, since it stores the
 * path and creates loader 1; later reloads only re-run that loader with the current path. Each
 * finished load reaches LoaderCallbacks.deliverResult, which keeps previous selections still
 * present in the result and publishes a new FileListModel to selectionLiveData.
 */
package com.oplus.filemanager.shortcutfolder.ui

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.FileListModel
import app.base.InitStateModel
import app.base.PathLoadResult
import app.base.SelectionViewModel
import app.loader.BaseLoaderCallbacks
import com.velvatra.common.MyApplication
import app.base.BaseFileBean
import com.velvatra.common.controller.LoaderController
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerConfig
import com.velvatra.common.utils.TrackingUtils
import com.oplus.dropdrag.SelectionTracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

class ShortcutFolderViewModel : SelectionViewModel() {
    companion object {}

    /**
     * Starts at list model value 1; handleLoadResult marks it initialised and may reset it to 1,
     * and exitGridMode reads it.
     */
    private val scanModeState: InitStateModel = InitStateModel(MutableLiveData<Any>(1))

    /**
     * 扫描模式：列表或网格
     */
    val scanModeLiveData: MutableLiveData<Int> by lazy {
        val scanMode =
            FileManagerConfig.getInt(
                "file_label_scan_mode",
                0
            )
        // A stored 0 means nothing was saved yet, so it is shown as 1; any other stored value,
        // such as 2, is used as is.
        if (scanMode == 0) {
            MutableLiveData(1)
        } else {
            MutableLiveData(scanMode)
        }
    }

    /**
     * Read by createLoader and restartLoader, so setPathAndLoad assigns it before touching the
     * loader.
     */
    private var path: String = ""

    val mLoaderCallbacks = LoaderCallbacks(this)

    override fun getLayoutType(): SelectionTracker.LAYOUT_TYPE {
        // Only 2 gives a grid; null, 1 or any other value gives a list.
        return if (scanModeLiveData.value != null && scanModeLiveData.value == 2) {
            SelectionTracker.LAYOUT_TYPE.GRID
        } else {
            SelectionTracker.LAYOUT_TYPE.LIST
        }
    }

    override fun reloadData() {
        FileLogger.debugWithTag("ShortcutFolderViewModel", "loadData() mFileLabelCallback：${mLoaderCallbacks}")
        // Does nothing until setPathAndLoad has created the loader.
        mLoaderCallbacks.restartLoader()
    }

    suspend fun launchLoadData() {
        viewModelScope.launch(Dispatchers.Default) {
            reloadData()
        }
    }

    fun toggleScanMode(it: Context?) {
        // Anything but 1, including null, switches to 1 and reports "1"; only 1 switches to 2 and
        // reports "0"; the new value is then saved so a new view model starts from it.
        if (scanModeLiveData.value == null || scanModeLiveData.value != 1) {
            scanModeLiveData.value = 1
            TrackingUtils.reportMapEvent(
                it,
                "sdcard_switch",
                mapOf("sdcard_switch" to "1")
            )
        } else {
            scanModeLiveData.value = 2
            TrackingUtils.reportMapEvent(
                it,
                "sdcard_switch",
                mapOf("sdcard_switch" to "0")
            )
        }
        scanModeLiveData.value?.let {
            FileManagerConfig.putInt("file_label_scan_mode", it)
        }
    }

    /**
     * Works as a select-all toggle. If every item is already selected, the selection is cleared.
     * Otherwise items with no label value are added by their path hash, lowercased in the default
     * locale as the adapter keys them.
     */
    fun collectNameHashes() {
        if (selectionLiveData.value?.selectedList != null && getSelectableCount() == selectionLiveData.value?.selectedList?.size) {
            selectionLiveData.value?.selectedList?.clear()
            // Reassigning the same object makes observers see the cleared selection.
            selectionLiveData.value = selectionLiveData.value
            return
        }
        selectionLiveData.value?.selectedList?.clear()
        selectionLiveData.value?.fileList?.forEach { item ->
            if (item is BaseFileBean && item.fileWrapperLabelValue == null) {
                item.path?.let {
                    selectionLiveData.value?.selectedList?.add(
                        (it.lowercase(Locale.getDefault())).hashCode()
                    )
                }
            }
        }
        selectionLiveData.value = selectionLiveData.value
    }


    /**
     * 全选数量即文件列表中的文件数量
     */
    fun getSelectableCount(): Int {
        // Counts every item in the list, labelled or not, and 0 when no model exists yet.
        return selectionLiveData.value?.fileList?.size ?: 0
    }

    fun exitGridMode(): Boolean {
        // When the list model holds 2, selection mode goes to 1 and true tells the caller the
        // request was handled.
        if (scanModeState.listModel.value != null && scanModeState.listModel.value == 2) {
            setSelectionMode(1)
            return true
        }
        return false
    }

    fun getScanModeState(): InitStateModel {
        return scanModeState
    }

    fun reloadLoader() {
        mLoaderCallbacks.restartLoader()
    }

    class LoaderCallbacks(private val viewModelFile: ShortcutFolderViewModel) :
        BaseLoaderCallbacks<ShortcutFolderViewModel, PathLoadResult>(viewModelFile, viewModelFile.listLiveData) {
        /**
         * The parameter is the owning view model; with none, no loader is created.
         */
        override fun createLoader(contextWeakReference: ShortcutFolderViewModel?): ShortcutFolderLoader? {
            return if (contextWeakReference != null) {
                ShortcutFolderLoader(
                    MyApplication.context,
                    contextWeakReference.path
                )
            } else {
                null
            }
        }

        fun restartLoader() {
            // Points the existing loader at the current path before forcing a load; with no loader
            // yet nothing happens.
            val mFileLoader = loader as ShortcutFolderLoader?
            if (mFileLoader != null) {
                mFileLoader.path = viewModelFile.path
                mFileLoader.forceLoad()
            }
        }

        override fun deliverResult(
            contextWeakReference: ShortcutFolderViewModel?,
            stringListMap: PathLoadResult?,
        ) {
            FileLogger.debugWithTag(
                "ShortcutFolderViewModel",
                "onLoadComplete viewModel \$:viewModel"
            )
            // A null result is dropped without logging; a missing view model only logs.
            if (null != stringListMap) {
                if (contextWeakReference != null) {
                    handleLoadResult(
                        contextWeakReference,
                        stringListMap.resultList,
                        stringListMap.resultMap,
                    )
                } else {
                    FileLogger.debugWithTag(
                        "ShortcutFolderViewModel",
                        "onLoadComplete viewModel is null"
                    )
                }
            }
        }

        fun handleLoadResult(
            contextWeakReference: ShortcutFolderViewModel,
            resultList: List<Any?>,
            resultMap: HashMap<Any, Any?>
        ) {
            // Marks the scan state initialised synchronously, before the selection matching below
            // is launched.
            contextWeakReference.getScanModeState().updateInitState(true)
            contextWeakReference.launchSafe {
                // Keeps only previous selections that are keys of resultMap, so files gone since
                // the last load drop out; selected [a, b] with only a in the map keeps [a].
                val showMatchList = ArrayList<Int>()
                contextWeakReference.selectionLiveData.value?.selectedList?.run {
                    if (this.size > 0) {
                        withContext(Dispatchers.IO) {
                            for (name in contextWeakReference.selectionLiveData.value!!.selectedList) {
                                if (resultMap.containsKey(name)) {
                                    showMatchList.add(name)
                                }
                            }
                        }
                    }
                }
                // With an empty result, list model 2 falls back to 1 before the new model is
                // published.
                if (resultList.isEmpty() && contextWeakReference.getScanModeState().listModel.value == 2) {
                    FileLogger.debugWithTag(
                        "ShortcutFolderViewModel",
                        "onLoadComplete mResultList is empty change to normal mode"
                    )
                    contextWeakReference.getScanModeState().listModel.value = 1
                }
                // Replaces the whole selection model with the new files, scan state, surviving
                // selections and result map.
                contextWeakReference.selectionLiveData.value = FileListModel(
                    resultList,
                    contextWeakReference.getScanModeState(),
                    showMatchList,
                    resultMap
                )
                FileLogger.debugWithTag(
                    "ShortcutFolderViewModel",
                    "handleLoadComplete size" + resultList.size
                )
            }
        }
    }

    fun setPathAndLoad(path: String, holder: LoaderController?) {
        // The path is stored first because both the loader created by initLoader with id 1 and a
        // restarted one read it.
        this.path = path
        if (mLoaderCallbacks.loader == null) {
            holder?.initLoader(1, mLoaderCallbacks)
        } else {
            mLoaderCallbacks.restartLoader()
        }
    }

}
