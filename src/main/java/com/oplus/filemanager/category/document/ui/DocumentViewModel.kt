/*
 * Holds the query settings for loading documents and turns loader results into the selection model
 * that the list observes. initLoader stores the settings, then either starts a loader through the
 * controller or force-loads the existing one. createLoader reads those same fields, so they must
 * be set first. deliverResult drops hidden paths and keeps earlier selected and picked keys that
 * still exist in the result map. It leaves selection mode when the list is empty and posts a
 * FileListModel. Subclasses replace the callback through createLoaderCallback.
 */
package com.oplus.filemanager.category.document.ui

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import ads.AdBase
import app.base.BaseSelectionViewModel
import app.base.FileListModel
import app.base.InitStateModel
import app.loader.BaseLoaderCallbacks
import com.velvatra.common.MyApplication
import com.velvatra.common.controller.LoaderController
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.utils.FileLogger
import data.MediaFileWrapper
import com.oplus.dropdrag.SelectionTracker
import app.base.BaseCursorItem
import app.base.BaseFileBean as FileBean
import filemanager.loader.UriLoadResult
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

open class DocumentViewModel : BaseSelectionViewModel() {

    companion object {

        @JvmField
        val DOC_EXTENSIONS = arrayListOf(
            ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".pdf", ".ofd", ".txt"
        )
    }

    var loaderId = 0
    var keyword: String? = null
    var uri: Uri? = null
    var mimeType: String? = null
    var formatList: ArrayList<String>? = null
    /**
     * Public accessors for the private flag, so callbacks defined outside this class, such as the
     * picker one, can read and clear it.
     */
    fun isIsRefreshing(): Boolean {
        return isRefreshing
    }

    fun setIsRefreshing(z: Boolean) {
        isRefreshing = z
    }

    private var isRefreshing = false
    var isRecursive = false
    var pickedKeys: List<Int>? = null
    var isPicker = false
    var mimeTypes: Array<String>? = null
    /**
     * List model 1 is treated as normal mode and 2 as selection mode by exitSelectionIfNeeded and
     * deliverResult.
     */
    val selectionMode = InitStateModel(MutableLiveData(1))
    /**
     * A layoutMode of 1 maps to LIST; any other value gives GRID.
     */
    override fun getLayoutType(): SelectionTracker.LAYOUT_TYPE =
        if (layoutMode == 1) SelectionTracker.LAYOUT_TYPE.LIST else SelectionTracker.LAYOUT_TYPE.GRID
    var layoutMode = 1
    val sortState = MutableLiveData<Int>()
    /**
     * Built during construction through the open createLoaderCallback, so an override runs before
     * subclass properties are initialized and must not rely on them.
     */
    val loaderManager: DocumentLoaderCallback = createLoaderCallback()

    open class DocumentLoaderCallback(viewModel: DocumentViewModel) :
        BaseLoaderCallbacks<DocumentViewModel, UriLoadResult>(
            viewModel, viewModel.listLiveData
        ) {

        // Passes the view model's current fields; returns no loader when the view model is null.
        override fun createLoader(viewModel: DocumentViewModel?): DocumentLoader? {
            return if (viewModel != null) {
                DocumentLoader(
                    MyApplication.context,
                    viewModel.uri,
                    viewModel.mimeType,
                    viewModel.loaderId,
                    viewModel.keyword,
                    viewModel.formatList,
                    viewModel.isRecursive,
                    viewModel.isPicker,
                    viewModel.mimeTypes
                )
            } else {
                null
            }
        }

        override fun deliverResult(
            viewModel: DocumentViewModel?,
            result: UriLoadResult?
        ) {
            val list = result?.resultList
            FileLogger.debugWithTag(
                "DocumentViewModel",
                "DocumentLoaderCallBack onLoadComplete size " + list?.size
            )
            // Items with a null path are kept; only non-null paths are checked for visibility.
            val list2: List<FileBean>? = list?.filter { item: FileBean ->
                val it2 =
                    item.path
                (it2 == null
                        || FileVisibility.isVisiblePath(it2))
            }
            // When the result or its list is null nothing is posted, and the selection stays as it
            // was.
            if (list2 != null && result != null) {
                if (viewModel != null) {
                    viewModel.selectionMode.updateInitState(true)
                    viewModel.launchSafe {
                        // Keys from the old selection survive only if still in resultMap, followed
                        // by picked keys not yet added; e.g. selected [5,9], picked [9,12], map
                        // holding 9 and 12 gives [9,12].
                        val newList = arrayListOf<Int>()
                        // toList copies the selection before it is read on the IO dispatcher.
                        val selected = viewModel.selectionLiveData.value?.selectedItems?.toList().orEmpty()
                        if (selected.size > 0) {
                            withContext(Dispatchers.IO) {
                                for (selectedId in selected) {
                                    if (result.resultMap.containsKey(selectedId)) {
                                        newList.add(selectedId)
                                    }
                                }
                            }
                        }
                        viewModel.pickedKeys?.let {
                            FileLogger.debugWithTag(
                                "DocumentViewModel",
                                "onLoadComplete pickerSelectedKeyList ${it.size}"
                            )
                            for (selectedId in it) {
                                if (result.resultMap.containsKey(selectedId) && !newList.contains(selectedId)) {
                                    newList.add(selectedId)
                                }
                            }
                        }
                        // An empty list cannot stay in selection mode, so mode 2 falls back to 1.
                        if (list2.isEmpty() && (viewModel.selectionMode.listModel.value
                                ?: 0) == 2
                        ) {
                            FileLogger.debugWithTag(
                                "DocumentViewModel",
                                "onLoadComplete mResultList is empty change to normal mode"
                            )
                            viewModel.selectionMode.listModel.value = 1
                        }
                        viewModel.selectionLiveData.postValue(
                            FileListModel(
                                list2,
                                viewModel.selectionMode,
                                newList,
                                result.resultMap
                            )
                        )
                        // sortState is set to 0 only once per refresh, because the flag is cleared
                        // here.
                        if (viewModel.isRefreshing) {
                            viewModel.sortState.value = 0
                            viewModel.isRefreshing = false
                        }
                    }
                } else {
                    FileLogger.debugWithTag("DocumentViewModel", "onLoadComplete viewModel is null")
                }
            }
        }
    }

    fun initLoader(
        loaderController: LoaderController,
        loaderId: Int,
        keyword: String?,
        uri: Uri?,
        mimeTypeDefault: String?,
        formatList: ArrayList<String>?,
        isRecursive: Boolean
    ) {
        this.loaderId = loaderId
        this.keyword = keyword
        this.uri = uri
        mimeType = mimeTypeDefault
        this.formatList = formatList
        this.isRecursive = isRecursive
        // The first call starts the loader through the controller; later calls reuse it and force
        // a reload.
        if (loaderManager.loader == null) {
            loaderController.initLoader(
                loaderId, loaderManager
            )
        } else {
            reloadData()
        }
    }

    override fun reloadData() {
        (loaderManager.loader as DocumentLoader?)?.forceLoad()
    }

    /**
     * Counts list items minus those counted by AdBase.countFiles; e.g. 12 entries of which 2 are
     * counted gives 10; no list gives 0.
     */
    val itemCount: Int
        get() = ((selectionLiveData.value?.fileList?.let {
            AdBase.countFiles(it as ArrayList<MediaFileWrapper>)
        } ?: 0).let { selectionLiveData.value?.fileList?.size?.minus(it) } ?: 0)

    /**
     * Resets the loader's volume id to -1 before reloading.
     */
    fun resetLoader() {
        (loaderManager.loader as DocumentLoader?)?.setVolumeId(-1)
        reloadData()
    }

    /**
     * Toggles select-all: if the selected count equals itemCount the selection is cleared;
     * otherwise it is refilled with the key of each BaseCursorItem with a non-null id.
     */
    fun updateSelectedIds() {
        val selectedIds = selectionLiveData.value?.selectedItems
        val isSelectAll: Boolean = selectedIds != null && itemCount == selectedIds.size
        if (isSelectAll) {
            selectionLiveData.value?.selectedItems?.clear()
        } else {
            selectionLiveData.value?.selectedItems?.clear()
            selectionLiveData.value?.fileList?.forEach { data ->
                (data as? BaseCursorItem)?.id?.let {
                    selectionLiveData.value?.selectedItems?.add(getItemKey(data) ?: 0)
                }
            }
        }
        // Reassigning the same value makes observers see the changed selection set.
        selectionLiveData.value = selectionLiveData.value
    }

    /**
     * A non-empty path gives the hash of its lowercase form, so "/a/B.pdf" and "/A/b.pdf" share a
     * key; otherwise the cursor id is used, or null.
     */
    fun getItemKey(data: FileBean): Int? {
        data.path?.let {
            if (it.isNotEmpty()) {
                return it.lowercase(Locale.getDefault()).hashCode()
            }
        }
        return (data as? BaseCursorItem)?.id
    }

    open fun createLoaderCallback(): DocumentLoaderCallback {
        return DocumentLoaderCallback(this)
    }

    /**
     * Returns true only when it actually switched from selection mode back to normal mode.
     */
    fun exitSelectionIfNeeded(): Boolean {
        val selectionMode = this.selectionMode.listModel.value
        if (selectionMode != 2) {
            return false
        }
        this.setSelectionMode(1)
        return true
    }
}
