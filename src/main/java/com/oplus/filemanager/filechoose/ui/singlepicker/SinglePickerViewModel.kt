/*
 * Acts as the view model for a file picker: it loads a directory listing through a loader, tracks
 * the files the user picks, and returns them to the calling activity as an Intent. Navigation
 * pushes and pops path records on pathNavigator. The loader callback reads the navigator's current
 * path when it builds a loader, and each delivered result goes through updateFileList. That method
 * posts the list and then any pending scroll position. initPath should run before navigateTo,
 * because pathNavigator is only created there; without it createLoader falls back to an empty
 * path.
 */
package com.oplus.filemanager.filechoose.ui.singlepicker

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import app.base.BaseFileBean
import app.base.FileListModel
import app.base.InitStateModel
import app.base.PathLoadResult
import app.base.SelectionViewModel
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.LoaderController
import com.velvatra.common.fileutils.UriHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.ToastUtils
import com.oplus.selectdir.filebrowser.SelectFileBrowserLoader
import com.oplus.selectdir.filebrowser.SelectFileBrowserViewModel
import app.loader.BaseLoaderCallbacks
import app.browse.path.FilePathHelper
import app.browse.path.StorageRootPathHelper
import java.io.File

class SinglePickerViewModel : SelectionViewModel() {

    // Its JVM getter is named apart from the base class's getFileListLiveData(), which gives the list state.
    @get:JvmName("getPickerFileListLiveData")
    val fileListLiveData = MutableLiveData<List<BaseFileBean>?>()
    /**
     * Carries the path, item position and scroll offset to restore. It is posted only after a list
     * delivery, so the position is applied to the new list.
     */
    val browserStateLiveData = MutableLiveData<SelectFileBrowserViewModel.PositionModel?>()

    var currentPath: String? = null
    /**
     * Set once, by the first initPath call; restoreSavedPath compares it with currentPath so back
     * navigation stops at the starting directory.
     */
    private var rootPath: String? = null

    var pathNavigator: FilePathHelper? = null
        private set

    /**
     * Held until the next deliverResult, then posted and cleared, so each saved position is
     * applied at most once.
     */
    private var pendingBrowserState: SelectFileBrowserViewModel.PositionModel? = null

    var autoLoad: Boolean = true

    /**
     * selectedItems and keyMap are both keyed by the hash code of a file's path; submitResult
     * reads the files from keyMap.
     */
    class PickerUiState(
        fileList: List<BaseFileBean>,
        stateModel: InitStateModel,
        selectedList: ArrayList<Int>,
        var pathLiveData: MutableLiveData<Any>?,
        override val keyMap: HashMap<Int, BaseFileBean>
    ) : FileListModel(fileList, stateModel, selectedList, keyMap)

    val loaderCallbacks = SinglePickerLoaderCallback(this)

    class SinglePickerLoaderCallback(viewModel: SinglePickerViewModel) :
        BaseLoaderCallbacks<SinglePickerViewModel, PathLoadResult>(viewModel, viewModel.listLiveData) {

        var reloadOnLoad = true
            private set

        /**
         * Uses the navigator's current path, or an empty string when the view model, navigator or
         * path info is null; hidden files are always listed.
         */
        public override fun createLoader(viewModel: SinglePickerViewModel?): SelectFileBrowserLoader {
            val pathModel = viewModel?.pathNavigator?.getCurrentInfo()
            val path = pathModel?.path ?: ""
            return SelectFileBrowserLoader(MyApplication.application, path)
                .also { it.updateShowHidden(true) }
        }

        public override fun deliverResult(viewModel: SinglePickerViewModel?, result: PathLoadResult?) {
            FileLogger.debugWithTag("SinglePickerFragmentViewModel", "onLoadFinished size${result?.resultList?.size}")
            if (result != null && viewModel != null) {
                // Entries that are not BaseFileBean are dropped before the list is posted.
                viewModel.updateFileList(result.resultList.filterIsInstance<BaseFileBean>(), viewModel)
            }
        }

        /**
         * A null or empty path reloads the loader's existing path. If no loader exists yet, only
         * the reload flag is recorded.
         */
        fun loadPath(path: String? = null, reload: Boolean = false) {
            reloadOnLoad = reload
            val fileLoader: SelectFileBrowserLoader? = loader as SelectFileBrowserLoader?
            if (fileLoader != null) {
                if (!path.isNullOrEmpty()) {
                    fileLoader.updateCurrentPath(path)
                }
                fileLoader.forceLoad()
            }
        }
    }

    fun updateFileList(list: List<BaseFileBean>?, viewModel: SinglePickerViewModel?) {
        viewModel?.let { vm ->
            val current = vm.selectionLiveData.value
            // Creates an empty state only when none exists, so a later delivery keeps a selection
            // made earlier.
            if (current?.selectedItems == null && vm.selectionLiveData.value == null) {
                vm.selectionLiveData.value = PickerUiState(
                    selectedList = ArrayList(),
                    stateModel = InitStateModel(MutableLiveData()),
                    keyMap = HashMap(),
                    fileList = ArrayList(),
                    pathLiveData = null
                )
            }
        }
        // postValue lets this run off the main thread; the pending position below is posted after
        // the list.
        fileListLiveData.postValue(list)
        pendingBrowserState?.let {
            currentPath = it.mCurrentPath
            browserStateLiveData.postValue(it)
            pendingBrowserState = null
        }
    }

    fun getSelectedCount(): Int {
        // Counts keyMap entries, giving 0 when no state exists yet.
        return selectionLiveData.value?.keyMap?.size ?: 0
    }

    override fun reloadData() {
    }

    fun navigateTo(callbacks: LoaderController?, path: String, reload: Boolean) {
        // A forced reload or a first load clears the selection, pushes the path and starts loader
        // id 1. Otherwise the existing loader reloads its current path, and the path argument is
        // ignored.
        if (reload || loaderCallbacks.loader == null) {
            selectionLiveData.value?.selectedItems?.clear()
            (selectionLiveData.value as PickerUiState?)?.keyMap?.clear()

            pathNavigator?.pushTo(path)
            callbacks?.initLoader(1, loaderCallbacks)
        } else {
            loaderCallbacks.loadPath()
        }
    }

    fun initPath(path: String) {
        currentPath = path
        // Only the first call sets the root and creates the navigator; later calls just move
        // currentPath.
        if (rootPath == null) {
            rootPath = path
            pathNavigator = StorageRootPathHelper(path)
        }
    }

    fun submitResult(activity: BaseVMActivity) {
        (selectionLiveData.value as PickerUiState?)?.keyMap?.let { map ->
            val result = Intent()
            val uriList = ArrayList<Uri?>()
            val pathList = ArrayList<String>()
            // A new Intent has no clip data, so the first URI creates the ClipData and every later
            // URI is appended as an item.
            var clipData = result.clipData
            for (it in map) {
                val item = it.value
                val uri = UriHelper.getFileUri(item)
                if (uri != null) {
                    uriList.add(uri)
                    if (clipData == null) {
                        clipData = ClipData.newUri(MyApplication.getAppContext().getContentResolver(), null, uri)
                    } else {
                        clipData.addItem(ClipData.Item(uri))
                    }
                }
                val path = item.path
                if (path != null) {
                    // Paths are stored as file URI strings, which is the form SELECT_PATH
                    // receives.
                    val uriPath = Uri.fromFile(File(path)).toString()
                    pathList.add(uriPath)
                }
            }
            FileLogger.debugWithTag("SinglePickerFragmentViewModel", "clickAddButton targetPath = $pathList" + "  uri = $uriList")
            // Single-item extras are added only when exactly one file was picked and it yielded
            // both a URI and a path. With two picked files, the receiver gets only the ClipData.
            if (map.size <= 1 && uriList.isNotEmpty() && pathList.isNotEmpty()) {
                result.setDataAndType(uriList[0], "*/*")
                result.putExtra(Intent.EXTRA_STREAM, uriList[0])
                result.putExtra("SELECT_PATH", pathList[0])
            }
            result.action = Intent.ACTION_SEND
            result.clipData = clipData
            // The grant flags let the receiving app open every URI in the ClipData.
            result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            result.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            activity.setResult(Activity.RESULT_OK, result)
            (activity as? SinglePickerActivity)?.dismissPanel()
        }
    }

    fun restoreSavedPath(): Boolean {
        // Pops the current folder. If something was popped and the root is not reached, the new
        // top's saved position becomes pending and its path reloads. currentPath is updated later,
        // in updateFileList. A false return leaves back handling to the caller.
        val pathModel = pathNavigator?.popPath()
        if (pathModel != null && rootPath != currentPath) {
            pathNavigator?.getCurrentInfo()?.let { navigation ->
                navigation.path.let { path ->
                    pendingBrowserState = SelectFileBrowserViewModel.PositionModel(
                        path,
                        navigation.position,
                        navigation.scrollOffset
                    )
                    loaderCallbacks.loadPath(path, true)
                    return true
                }
            }
        }
        return false
    }

    fun onItemClick(activity: BaseVMActivity?, position: Int, visibleItemPosition: Int, visibleViewTopOffset: Int, isMultiChoice: Boolean) {
        val itemCount = fileListLiveData.value?.size ?: 0
        // Out-of-range positions, including any position on an empty or missing list, return
        // before the list is indexed.
        if (position < 0 || position >= itemCount) {
            FileLogger.debugWithTag("SinglePickerFragmentViewModel", "onItemClick: position index out of bounds")
            return
        }
        val item = fileListLiveData.value?.get(position)
        launchSafe {
            if (activity == null) return@launchSafe
            if (item == null) {
                ToastUtils.showShortToast(FileManagerStringIds.toast_file_not_exist)
                return@launchSafe
            }
            if (!item.checkExists()) {
                ToastUtils.showShortToast(FileManagerStringIds.toast_file_not_exist)
                return@launchSafe
            }
            // This branch opens the item as a folder. The pushed path info stores the current
            // scroll spot so that restoreSavedPath can return to it, and the new folder starts at
            // position 0, offset 0.
            if (item.isSelected) {
                if (FileManagerUtils.isClickTooFastAt(101)) return@launchSafe
                val path = item.path
                if (path != null) {
                    currentPath = path
                    pendingBrowserState = SelectFileBrowserViewModel.PositionModel(path, 0, 0)
                    pathNavigator?.pushPathInfo(FilePathHelper.PathInfo(path, visibleItemPosition, visibleViewTopOffset))
                    loaderCallbacks.loadPath(path, true)
                }
            } else {
                autoLoad = false
                // Selection toggles only when the state has both a selectedItems list and a
                // keyMap.
                val current = selectionLiveData.value as PickerUiState?
                if (current?.selectedItems != null && current.keyMap != null) {
                    val path = item.path
                    // Two paths with equal hash codes share one selection slot.
                    val key = path?.hashCode()
                    if (key != null) {
                        // In multi-choice mode, clicking a picked file removes it. In
                        // single-choice mode the selection is cleared and the file is added back,
                        // so clicking the same file again leaves it as the only pick.
                        if (current.keyMap?.containsKey(key) == true && isMultiChoice) {
                            current.selectedItems?.remove(key)
                            current.keyMap?.remove(key)
                        } else {
                            if (!isMultiChoice) {
                                current.selectedItems?.clear()
                                current.keyMap?.clear()
                            }
                            current.selectedItems?.add(key)
                            current.keyMap?.put(key, item)
                        }
                    }
                    // Reassign the same state so observers see the changed selection
                    selectionLiveData.value = selectionLiveData.value
                }
            }
        }
    }

    companion object
}
