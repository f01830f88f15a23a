/*
 * Drives a folder browser that loads one directory at a time and keeps the user's place in the
 * tree. A load starts with openFile, goBack, clickPathBar, syncFromOtherSide or openDirectory:
 * each sets positionModel's path and scroll flags, then asks FileBrowserLoaderController to
 * reload. When results arrive, handleLoadResult rebuilds selectionState as a FileBrowserState. It
 * keeps only the earlier selections still present in the new result, commits any pending
 * path-stack entry and re-emits the position so the list can scroll. currentDirectory holds the
 * path stack: it is pushed on forward navigation and popped on back or path-bar clicks.
 */
package com.oplus.selectdir.filebrowser

import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.animation.VolumeEnvironment
import app.base.BaseFileBean
import app.base.BaseSelectionViewModel
import app.base.BaseViewModel
import app.base.FileListModel
import app.base.InitStateModel
import app.base.PathLoadResult
import app.browse.path.FilePathHelper
import app.browse.path.StorageRootPathHelper
import app.loader.BaseLoaderCallbacks
import com.velvatra.common.MyApplication
import com.velvatra.common.R
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.LoaderController
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerConfig
import com.velvatra.common.utils.ToastUtils
import com.velvatra.common.utils.TrackingUtils
import com.oplus.dropdrag.SelectionTracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.Locale

class SelectFileBrowserViewModel : BaseSelectionViewModel() {

    companion object {
        private const val TAG = "SelectFileBrowserViewModel"

        /**
         * Resolved once, on first access, from the external storage root; openFile compares opened
         * folders against it case-insensitively to report a tracking event.
         */
        val dataDirPath: String by lazy {
            VolumeEnvironment.resolveExternalSdDir(MyApplication.getAppContext()) +
                    File.separator + "android" + File.separator + "data"
        }
        private val obbDirPathLazy = lazy {
            VolumeEnvironment.resolveExternalSdDir(MyApplication.getAppContext()) +
                    File.separator + "android" + File.separator + "obb"
        }

        /**
         * Runs on the loader's callback and does its work inside launchSafe. It must run after
         * every load, because it is the only place the shown code assigns selectionState from
         * fresh results.
         */
        private fun handleLoadResult(
            viewModel: SelectFileBrowserViewModel,
            list: List<BaseFileBean>,
            indexMap: Map<out Any?, Any?>
        ) {
            // Marks the state model as initialised before the new list is published.
            viewModel.scanModeState.updateInitState(true)
            viewModel.launchSafe {
                val selectedList = arrayListOf<Int>()

                // 恢复选中项
                (viewModel.selectionState.value as FileBrowserState?)?.selectedList.let {
                    if (it != null && it.size > 0) {
                        // Filters the old selection against the new result off the main thread; an
                        // empty or absent old selection skips this and yields an empty list.
                        withContext(Dispatchers.Default) {
                            (viewModel.selectionState.value!! as FileBrowserState).selectedList.forEach {
                                // Only ids that are keys of the new result map survive; for
                                // example, old ids {a, b} against map keys {b, c} keep just b.
                                if (indexMap.containsKey(it)) {
                                    selectedList.add(it)
                                }
                            }
                        }
                    }
                }

                // 提交路径栈操作
                viewModel.pendingPathInfo?.let { pathInfo ->
                    if (viewModel.positionModel.value?.mCurrentPath != null) {
                        // The entry is pushed only once the load has finished and a current path
                        // is set, so the stack does not grow for a folder whose load never
                        // completes.
                        viewModel.currentDirectory?.pushPathInfo(pathInfo)
                    }
                    // Cleared even when nothing was pushed, so a stale entry cannot be pushed by a
                    // later, unrelated load.
                    viewModel.pendingPathInfo = null
                }

                // 切换浏览模式
                if (list.isEmpty() && viewModel.scanModeState.listModel.value == 2) {
                    FileLogger.debugWithTag(TAG, "onLoadComplete mResultList is empty change to normal mode")
                    // An empty result while listModel is 2 falls back to 1, as the log line
                    // records.
                    viewModel.scanModeState.listModel.value = 1
                }
                val listModel = FileBrowserState(
                    list,
                    viewModel.scanModeState,
                    selectedList,
                    viewModel.positionModel,
                    indexMap
                )
                // Publishing a new FileBrowserState is what observers react to; selectedList here
                // is a fresh list, not the old state's list.
                viewModel.selectionState.value = listModel
                FileLogger.debugWithTag(
                    TAG,
                    "handleLoadComplete mNeedScroll=" + viewModel.needScroll + ",mPositionModel=" + viewModel.positionModel.value
                )
                if (viewModel.needScroll) {
                    // Re-posts the same PositionModel so observers run again and apply the saved
                    // position and offset.
                    viewModel.positionModel.postValue(viewModel.positionModel.value)
                }
                restoreScrollPosition(viewModel, list)
            }
        }

        /**
         * Scrolls to the entry whose path equals currentPath. If the entry is found, currentPath
         * is cleared so the scroll happens once; if it is not found, currentPath is kept for a
         * later load.
         */
        private fun restoreScrollPosition(viewModel: SelectFileBrowserViewModel, list: List<BaseFileBean>) {
            if (viewModel.currentPath.isEmpty()) {
                return
            }
            // For example, currentPath "/a/c" in a list with paths ["/a/b", "/a/c"] posts index 1.
            val index = list.map { it.path }.indexOf(viewModel.currentPath)
            if (index != -1) {
                viewModel.scrollPosition.postValue(index)
                viewModel.currentPath = ""
            }
        }
    }

    /**
     * Path stack for navigation; it is created lazily by initDirectory, so every use of it is
     * null-safe.
     */
    var currentDirectory: FilePathHelper? = null

    /**
     * Set by each navigation method so that handleLoadResult re-posts positionModel after the next
     * load.
     */
    var needScroll: Boolean = false

    /**
     * Entry recorded by openFile for the folder being entered; it waits here until
     * handleLoadResult commits it to currentDirectory.
     */
    var pendingPathInfo: FilePathHelper.PathInfo? = null

    /**
     * Starts at 1; handleLoadResult and the navigation methods compare it against 2.
     */
    val scanModeState = InitStateModel(MutableLiveData(1))

    /**
     * Read only by goBack, together with searchKeyword.
     */
    var searchActive: Boolean = false

    /**
     * True after forward navigation (openFile, syncFromOtherSide) and false after backward
     * navigation (goBack, clickPathBar).
     */
    var browsing: Boolean = true

    val positionModel = MutableLiveData<PositionModel>()

    /**
     * Read from stored config on first access; a stored 0 becomes 1, so the value starts as the
     * stored mode or 1.
     */
    val scanModeLazy: MutableLiveData<Int> by lazy {
        MutableLiveData(FileManagerConfig.getInt("file_browser_scan_mode", 0).let { if (it == 0) 1 else it })
    }

    /**
     * The same LiveData instance as scanModeLazy, exposed under a second name.
     */
    val scanMode: MutableLiveData<Int> = scanModeLazy

    val loader = FileBrowserLoaderController(this)

    var searchKeyword = ""

    var currentPath: String = ""

    /**
     * -1 until restoreScrollPosition posts the index of the entry matching currentPath.
     */
    var scrollPosition = MutableLiveData<Int>(-1)

    /**
     * Value 1 gives a list layout and any other value, null included, gives a grid.
     */
    override fun getLayoutType() =
            if (scanModeLazy.value == 1) {
                SelectionTracker.LAYOUT_TYPE.LIST
            } else {
                SelectionTracker.LAYOUT_TYPE.GRID
            }

    override fun reloadData() {
        loader.reload()
    }

    fun refreshData() {
        loader.reload()
    }

    /**
     * Stored so that the next load can scroll to this entry through restoreScrollPosition.
     */
    override fun onPathChanged(path: String) {
        currentPath = path
    }

    /**
     * Path-bar positions count from the top of the stack. With stack size 5 and position 1, popTo
     * receives 3; without a stack, position + 1 is passed to a null helper, so nothing loads.
     */
    fun clickPathBar(position: Int) {
        if (scanModeState.listModel.value == 2) {
            setSelectionMode(1)
        }

        val index = currentDirectory?.getStackSize()?.let {
            it - position - 1
        } ?: (position + 1)
        val pathInfo = currentDirectory?.popTo(index)
        FileLogger.debugWithTag(TAG, "clickPathBar pathInfo=$pathInfo")
        // A null result from popTo leaves the current folder and flags unchanged.
        if (pathInfo != null) {
            browsing = false
            positionModel.value?.mCurrentPath = pathInfo.path
            needScroll = true
            resetPendingPathInfo()
            loader.reload(pathInfo.path, true)
        }
    }

    /**
     * Flips between 1 and any other value. For example, a current value of 2 becomes 1, and 1
     * becomes 2. It reports the switch and persists the new value under the same key read at
     * start-up.
     */
    fun toggleScanMode(context: Context) {
        if (scanModeLazy.value != 1) {
            scanModeLazy.value = 1
            TrackingUtils.reportMapEvent(context, "sdcard_switch", mapOf("sdcard_switch" to "1"))
        } else {
            scanModeLazy.value = 2
            TrackingUtils.reportMapEvent(context, "sdcard_switch", mapOf("sdcard_switch" to "0"))
        }
        scanModeLazy.value?.let {
            FileManagerConfig.putInt("file_browser_scan_mode", it)
        }
    }

    /**
     * Counts loaded beans without a wrapper label, so label rows are left out of the select-all
     * total.
     */
    override fun getRealFileSize() =
        ((selectionState.value as FileBrowserState?)?.fileList?.filterIsInstance<BaseFileBean>()?.count { it.fileWrapperLabelValue == null } ?: 0).also {
            FileLogger.debugWithTag(TAG, "getRealFileSize $it")
        }

    fun toggleSelectAll() {
        // When every real file is already selected, the call clears the selection instead, so
        // repeated calls toggle between all and none.
        if ((selectionState.value as FileBrowserState?)?.selectedList?.let { getRealFileSize() == it.size } == true) {
            (selectionState.value as FileBrowserState?)?.selectedList?.clear()
            // Reassigns the same object to make LiveData notify observers of the change made in
            // place.
            selectionState.value = selectionState.value
            return
        }
        (selectionState.value as FileBrowserState?)?.selectedList?.clear()
        (selectionState.value as FileBrowserState?)?.fileList?.filterIsInstance<BaseFileBean>()?.forEach {
            if (it.fileWrapperLabelValue == null) {
                // Selection ids are hashes of the lowercased path, the same kind of key the result
                // map must contain for handleLoadResult to keep a selection.
                it.path?.lowercase(Locale.getDefault())?.hashCode()?.let { hash ->
                    (selectionState.value as FileBrowserState?)?.selectedList?.add(hash)
                }
            }
        }
        selectionState.value = selectionState.value
    }


    /**
     * The first call, when no loader exists yet, seeds positionModel and the stack and creates the
     * loader with id 1. Later calls only reload the current path.
     */
    fun openDirectory(controller: LoaderController?, path: String) {
        if (loader.loader == null) {
            positionModel.value = PositionModel(path, 0, 0)
            currentDirectory?.pushTo(path)
            // The controller gets its loader through createFileLoader, which reads the path just
            // set in positionModel.
            controller?.initLoader(1, loader)
        } else {
            loader.reload()
        }
    }

    /**
     * Only the first call creates the stack. Later calls replace its root only when the new path
     * lies outside the current root, compared case-insensitively, so navigation inside the root
     * keeps the existing stack.
     */
    fun initDirectory(currentPath: String) {
        if (currentDirectory == null) {
            currentDirectory = StorageRootPathHelper(currentPath)
        } else if (!currentPath.startsWith(currentDirectory?.getRootPath() ?: "*", true)) {
            currentDirectory!!.updateRootPath(currentPath)
        }
    }

    /**
     * Mutable position record; the navigation methods change its fields in place on the instance
     * already held by positionModel, not by posting a new one.
     */
    class PositionModel(
        var mCurrentPath: String,
        var mPosition: Int,
        var mOffset: Int
    ) {

        /**
         * Equality uses all three fields, matching hashCode below.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PositionModel) return false
            if (mCurrentPath != other.mCurrentPath) return false
            if (mPosition != other.mPosition) return false
            if (mOffset != other.mOffset) return false
            return true
        }

        override fun hashCode(): Int {
            var result = mCurrentPath.hashCode()
            result = 31 * result + mPosition.hashCode()
            result = 31 * result + mOffset.hashCode()
            return result
        }

        override fun toString(): String {
            return "PositionModel(mCurrentPath=$mCurrentPath, mPosition=$mPosition, mOffset=$mOffset)"
        }
    }

    /**
     * Result snapshot published through selectionState; it also carries the live positionModel so
     * observers can read the scroll target.
     */
    class FileBrowserState(
        fileList: List<BaseFileBean>,
        stateModel: InitStateModel,
        selectedList: ArrayList<Int>,
        var positionModel: MutableLiveData<PositionModel>?,
        keyMap: Map<out Any?, Any?>
    ) : FileListModel(fileList, stateModel, selectedList, keyMap)

    class FileBrowserLoaderController(viewModel: SelectFileBrowserViewModel) :
        BaseLoaderCallbacks<SelectFileBrowserViewModel, PathLoadResult>(viewModel, viewModel.listLiveData) {

        /**
         * Set on every reload call to that call's forceLoad argument, so a plain reload() resets
         * it to false.
         */
        var forceReload = true

        override fun createLoader(viewModel: SelectFileBrowserViewModel?) =
            createFileLoader(viewModel)

        override fun deliverResult(viewModel: SelectFileBrowserViewModel?, result: PathLoadResult?) {
            onLoadComplete(viewModel, result)
        }

        /**
         * Does nothing before the loader exists. A null or empty newPath reloads the loader's
         * existing path.
         */
        fun reload(newPath: String? = null, forceLoad: Boolean = false) {
            forceReload = forceLoad
            val fileLoader = loader as SelectFileBrowserLoader? ?: return
            if (!newPath.isNullOrEmpty()) {
                fileLoader.updateCurrentPath(newPath)
            }
            fileLoader.forceLoad()
        }

        fun createFileLoader(viewModel: SelectFileBrowserViewModel?): SelectFileBrowserLoader? {
            viewModel ?: return null
            // Reads positionModel at creation time, so openDirectory must set the path before
            // initLoader; with no path set it falls back to "".
            return SelectFileBrowserLoader(MyApplication.getAppContext(), viewModel.positionModel.value?.mCurrentPath ?: "")
        }

        fun onLoadComplete(viewModel: SelectFileBrowserViewModel?, data: PathLoadResult?) {
            FileLogger.debugWithTag(TAG, "onLoadComplete in browser: size=${data?.resultList?.size}")
            data?.let {
                if (viewModel != null) {
                    // A null result is ignored without logging; only a missing view model is
                    // logged.
                    handleLoadResult(viewModel, it.resultList.filterIsInstance<BaseFileBean>(), it.resultMap)
                } else {
                    FileLogger.debugWithTag(TAG, "onLoadComplete viewModel is null")
                }
            }
        }
    }

    /**
     * Runs in launchSafe. A missing file shows a toast and stops; a plain file, or a folder with a
     * null activity, does nothing further here.
     */
    fun openFile(activity: BaseVMActivity?, baseFile: BaseFileBean, position: Int, offset: Int) {
        launchSafe {
            if (!baseFile.checkExists()) {
                ToastUtils.showShortToast(R.string.toast_file_not_exist)
                return@launchSafe
            }
            if (activity != null && baseFile.isFolder()) {
                baseFile.path?.let { path ->
                    positionModel.value?.mCurrentPath = path
                    browsing = true
                    needScroll = true
                    resetPendingPathInfo()
                    // Saves the clicked item's position and offset; after the folder loads,
                    // handleLoadResult pushes this entry onto the stack.
                    pendingPathInfo =
                        FilePathHelper.PathInfo(path, position, offset)

                    if (dataDirPath.equals(path, true)) {
                        TrackingUtils.reportSimpleEvent(MyApplication.getAppContext(), "android_data")
                    }

                    // The path is set in positionModel before the reload so that the load and
                    // later scroll use the new folder.
                    loader.reload(path, true)
                }
            }
        }
    }

    /**
     * Returns true when the back press was consumed here and false when the caller should handle
     * it.
     */
    fun goBack(): Boolean {
        if (scanModeState.listModel.value == 2) {
            setSelectionMode(1)
            return true
        }
        // 搜索状态下，当前路径包含在搜索关键字中时不处理返回
        if (searchActive && searchKeyword.isNotEmpty() &&
            positionModel.value?.mCurrentPath?.let {
                // For example, with keyword "/sdcard/Music/x" and current path "/sdcard/Music",
                // the press is left to the caller.
                it.isNotEmpty() && searchKeyword.contains(it)
            } == true
        ) {
            return false
        }
        // Pops the current folder, then reads the entry now on top, whose saved position and
        // offset were stored when that folder was left.
        if (currentDirectory?.popPath() != null) {
            val pathInfo = currentDirectory?.getCurrentInfo()
            pathInfo?.path?.let {
                browsing = false
                positionModel.value?.mCurrentPath = it
                positionModel.value?.mPosition = pathInfo.position
                positionModel.value?.mOffset = pathInfo.scrollOffset
                needScroll = true
                resetPendingPathInfo()
                loader.reload(it, true)
                return true
            }
        }
        // Reached when the stack is empty, missing, or its top entry has no path.
        return false
    }

    private fun resetPendingPathInfo() {
        pendingPathInfo = null
    }

    /**
     * Jumps straight to the given path: any listModel 2 is reset first, the path is pushed without
     * a saved position, and the folder is reloaded.
     */
    fun syncFromOtherSide(path: String) {
        FileLogger.debugWithTag(TAG, "setCurrentFromOtherSide path $path")
        if (scanModeState.listModel.value == 2) {
            setSelectionMode(1)
        }
        currentDirectory?.pushTo(path)
        positionModel.value?.mCurrentPath = path
        browsing = true
        needScroll = true
        resetPendingPathInfo()
        loader.reload(path, true)
    }

}
