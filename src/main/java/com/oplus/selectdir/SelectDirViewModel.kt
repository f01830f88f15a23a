/*
 * Drives a folder-picker list. It opens a start path, loads folder contents through a loader,
 * keeps navigation history in a FilePathHelper stack, and publishes both the listing and the
 * current scroll position through LiveData. SelectDirLoaderCallbacks creates the loader for the
 * current mode and, on each delivery, works out which item keys are selected and posts a
 * SelectDirResult. Navigation calls first update pathLiveData and the stack, then call loadPath,
 * which saves the outgoing folder's selection before switching. In SELECT_SHORTCUT_FOLDER mode
 * selections are kept per folder so picks survive navigation; otherwise only the view model's own
 * selected keys count, and stack operations are skipped until initPath creates pathStack.
 */
package com.oplus.selectdir

import androidx.lifecycle.MutableLiveData
import app.base.BaseFileBean
import app.base.BaseSelectionViewModel
import app.base.FileListModel
import app.base.InitStateModel
import app.base.PathLoadResult
import app.browse.path.FilePathHelper
import app.browse.path.StorageRootPathHelper
import app.loader.BaseLoaderCallbacks
import app.loader.ActionCallback
import com.garberex.appcompat.panel.e_2
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.LoaderController
import com.velvatra.common.utils.FeatureUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.ToastUtils
import com.velvatra.fileoperate.createdir.CreateDirBaseAction
import com.velvatra.fileoperate.createdir.FileActionCreateDir
import com.oplus.selectdir.filebrowser.SelectShortcutFolderLoader
import data.PathFileWrapper
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 列表item条目数据，及点击的处理。以及，路径加状，及前进，后退的处理
 */
class SelectDirViewModel : BaseSelectionViewModel() {

    /**
     * Starts at 1. openPath rewrites it to 2 in shortcut-folder mode and to 1 otherwise, and every
     * SelectDirResult shares this same instance.
     */
    val stateModel = InitStateModel(MutableLiveData(1))
    /**
     * Set only by openPath. It is compared with SELECT_SHORTCUT_FOLDER to choose the loader, the
     * selection rules and the create-folder flow.
     */
    private var mode = 0
    /**
     * Set true when entering a new folder (item click, new directory) and false when moving back
     * through history (path bar, back press).
     */
    var rootFlag = true
    /**
     * Once true, every load delivery re-posts the current pathLiveData value, and nothing in this
     * class sets it back to false.
     */
    var isNeedsRefresh = false
    /**
     * Navigation methods mostly mutate the existing PositionModel in place instead of posting a
     * new one, relying on the re-post in deliverResult.
     */
    val pathLiveData = MutableLiveData<PositionModel>()
    /**
     * Null until initPath runs. While null, every stack push, pop and query is skipped or answers
     * false.
     */
    var pathStack: FilePathHelper? = null
        private set

    /**
     * Adds only pathData to FileListModel, so consumers receive the position LiveData together
     * with the list.
     */
    class SelectDirResult(
        fileList: List<Any?>,
        stateModel: InitStateModel,
        selectedList: ArrayList<Int>,
        keyMap: Map<out Any?, Any?>,
        var pathData: MutableLiveData<PositionModel>?,
    ) : FileListModel(fileList, stateModel, selectedList, keyMap)

    class SelectDirLoaderCallbacks(viewModel: SelectDirViewModel) :
        BaseLoaderCallbacks<SelectDirViewModel, PathLoadResult>(
            viewModel,
            viewModel.listLiveData
        ) {

        /**
         * Per-folder selection memory for shortcut-folder mode. It maps a folder path to (item
         * key, file) pairs and is filled by saveSelectedList and addSelected.
         */
        private val selectedMap = HashMap<String, ArrayList<Pair<Int, BaseFileBean>>>()
        private val viewModelRef: WeakReference<SelectDirViewModel> =
            WeakReference<SelectDirViewModel>(viewModel)

        /**
         * Records the keep flag of the most recent loadPath call.
         */
        var keepSelection = true
            private set

        fun addSelected(currentPath: String, selectPath: String) {
            FileLogger.debugWithTag(
                TAG,
                "addSelectedList $currentPath -> $selectPath",
            )
            // Appends rather than replaces, so repeated calls for one folder accumulate. Duplicate
            // paths are dropped later in getSelectedList.
            val list = selectedMap[currentPath] ?: ArrayList()
            val file = PathFileWrapper(selectPath)
            // The key becomes -1 when the loader is not a SelectPathLoader or returns no key. The
            // pair still contributes its file to getSelectedList.
            val key = (loader as? SelectPathLoader)?.getItemKey(file)
            list.add(Pair(key ?: -1, file))
            selectedMap[currentPath] = list
        }

        fun getSelectedList(): List<BaseFileBean> {
            val viewModel = viewModelRef.get() ?: return emptyList()
            val mode = viewModel.mode
            val lasSelect = ArrayList<BaseFileBean>()
            // Stored per-folder picks are added first, so a path that also appears in the current
            // selection keeps its stored entry after de-duplication.
            if (mode == SELECT_SHORTCUT_FOLDER) {
                selectedMap.values.forEach { map ->
                    lasSelect.addAll(map.map { it.second })
                }
            }
            lasSelect.addAll(viewModel.getSelectedItems())

            // Keeps the first file for each path. For example, stored [/a, /b] plus current [/b,
            // /c] gives lasSelect size 4 and result [/a, /b, /c].
            val keys = HashSet<String?>()
            val result = ArrayList<BaseFileBean>()
            lasSelect.forEach {
                if (keys.add(it.path)) {
                    result.add(it)
                }
            }
            FileLogger.debugWithTag(
                TAG,
                "getSelectedList $mode -> lasSelect:${lasSelect.size} result:${result.size}",
            )
            return result
        }

        /**
         * map is the key map of the freshly loaded listing. Outside shortcut mode it filters out
         * selected keys that no longer exist in the new listing.
         */
        private fun getSelectedIds(map: Map<out Any?, Any?>): List<Int> {
            val viewModel = viewModelRef.get() ?: return emptyList()
            val mode = viewModel.mode
            val result = ArrayList<Int>()
            if (mode == SELECT_SHORTCUT_FOLDER) {
                // In shortcut mode the stored keys of every folder are returned, not only keys
                // present in map.
                selectedMap.values.forEach { map ->
                    result.addAll(map.map { it.first })
                }
                // 切换文件夹key历史记录
                val positionModel = viewModel.pathLiveData.value
                // The entry for the folder now shown is dropped because its keys are being
                // restored into the live selection. saveSelectedList writes it again when loadPath
                // leaves this folder.
                selectedMap.remove(positionModel?.currentPath ?: "")
            } else {
                viewModel.getSelectedKeys().forEach {
                    if (map.containsKey(it)) {
                        result.add(it)
                    }
                }
            }
            FileLogger.debugWithTag(
                TAG,
                "getSelectedList $mode -> ${result.size}",
            )
            return result
        }

        /**
         * A null or empty path reloads the loader's current folder, which is how reloadData
         * refreshes.
         */
        fun loadPath(path: String? = null, keep: Boolean = false) {
            keepSelection = keep
            (loader as? SelectPathLoader)?.run {
                // Save before the path changes, so the outgoing selection is stored under the old
                // folder path.
                saveSelectedList(this.path)
                if (path?.isNotEmpty() == true) {
                    this.path = path
                }
                // forceLoad starts an asynchronous load whose result comes back through
                // deliverResult.
                forceLoad()
            }
        }

        // region loader相关
        override fun createLoader(viewModel: SelectDirViewModel?): SelectPathLoader? {
            // Reads mode and pathLiveData when the loader is created, so both must be set before
            // initLoader. Without a view model, no loader is made.
            return viewModel?.run {
                val context = MyApplication.getContext()
                val path = pathLiveData.value?.currentPath ?: ""
                if (mode == SELECT_SHORTCUT_FOLDER) {
                    return SelectShortcutFolderLoader(context, path)
                } else {
                    return SelectPathLoader(context, path)
                }
            }
        }

        override fun deliverResult(viewModel: SelectDirViewModel?, result: PathLoadResult?) {
            FileLogger.debugWithTag(
                TAG,
                "onLoadComplete in browser: size=${result?.resultList?.size}",
            )
            // A null result or null list ends the delivery with nothing posted, leaving the
            // previous listing in place.
            if (result == null) {
                return
            }
            val list = result.resultList ?: return
            if (viewModel == null) {
                FileLogger.debugWithTag(TAG, "onLoadComplete viewModel is null")
                return
            }
            viewModel.launchSafe {
                val selectedList: ArrayList<Int> = ArrayList()
                // Selection keys are computed on the IO dispatcher, then the result is built after
                // returning to the launchSafe context.
                withContext(Dispatchers.IO) {
                    selectedList.addAll(getSelectedIds(result.resultMap))
                }
                FileLogger.debugWithTag(
                    TAG,
                    "onLoadComplete selectedList: size=${selectedList.size}",
                )
                // pendingSelect holds the parent folder's position, set just before entering a
                // folder. It is pushed only once the new folder's load arrives, then cleared so a
                // later reload cannot push it twice.
                if (viewModel.pendingSelect != null) {
                    val positionModel = viewModel.pathLiveData.value
                    if (positionModel != null && positionModel.currentPath != null) {
                        viewModel.pathStack?.pushPathInfo(viewModel.pendingSelect)
                    }
                    viewModel.pendingSelect = null
                }
                val fileListModel = SelectDirResult(
                    fileList = list,
                    stateModel = viewModel.stateModel,
                    selectedList = selectedList,
                    keyMap = result.resultMap,
                    pathData = viewModel.pathLiveData,
                )
                viewModel.selectionState.postValue(fileListModel)
                if (viewModel.isNeedsRefresh) {
                    // Re-posting the same object notifies observers even though the navigation
                    // code only changed its fields.
                    viewModel.pathLiveData.postValue(viewModel.pathLiveData.value)
                }
            }
        }

        /**
         * 保存上个文件夹的选中情况
         */
        fun saveSelectedList(lastPath: String) {
            // Only shortcut-folder mode keeps per-folder history; in other modes this does
            // nothing.
            val viewModel = viewModelRef.get() ?: return
            if (viewModel.mode == SELECT_SHORTCUT_FOLDER) {
                val list = ArrayList<Pair<Int, BaseFileBean>>()
                viewModel.run {
                    // Rebuilds (key, file) pairs from the current selection. Keys missing from
                    // keyMap, or not mapping to a BaseFileBean, are skipped.
                    selectionLiveData.value?.run {
                        selectedList.forEach { key ->
                            (keyMap[key] as? BaseFileBean)?.let { file ->
                                list.add(Pair(key, file))
                            }
                        }
                    }
                }
                // Overwrites any earlier list for lastPath, including entries that addSelected
                // made before this save.
                selectedMap[lastPath] = list
                FileLogger.debugWithTag(
                    TAG,
                    "saveSelectedList $lastPath -> ${list.size}",
                )
            }
        }

    }

    /**
     * The loader lives inside this object, so loaderCallbacks.loader stays null until openPath
     * first calls initLoader.
     */
    val loaderCallbacks = SelectDirLoaderCallbacks(this)

    class PositionModel(
        var currentPath: String,
        var position: Int,
        var offset: Int
    ) {
        // Equality and hashCode cover all three mutable fields. Because navigation edits them in
        // place, a stored instance's hash changes after such edits.
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PositionModel) return false
            if (currentPath != other.currentPath) return false
            if (position != other.position) return false
            if (offset != other.offset) return false

            return true
        }

        override fun hashCode(): Int {
            var result = currentPath.hashCode()
            result = 31 * result + position
            result = 31 * result + offset
            return result
        }

        override fun toString(): String {
            return "PositionModel(mCurrentPath=$currentPath, mPosition=$position, mOffset=$offset)"
        }
    }

    var pendingSelect: FilePathHelper.PathInfo? = null

    // region loader相关

    override fun isItemSelectable(position: Int, item: BaseFileBean?): Boolean {
        // In shortcut-folder mode only folders can be selected, and a null item never can.
        if (mode != SELECT_SHORTCUT_FOLDER) {
            return super.isItemSelectable(position, item)
        }
        if (item == null) {
            return false
        }
        return item.isFolder()
    }

    override fun reloadData() {
        loaderCallbacks.loadPath()
    }

    fun clickPathBar(index: Int) {
        // Reverses the path-bar index against the stack depth: with depth 4 and index 1, position
        // is 4 - 1 - 1 = 2. Without pathStack, position is 0, but popTo is not called and nothing
        // loads.
        val pathSize = pathStack?.run { pathStack?.getStackDepth() } ?: (index + 1)
        val position = pathSize - index - 1
        val pathInfo = pathStack?.run { pathStack?.popTo(position) }
        FileLogger.debugWithTag(
            TAG,
            "clickPathBar pathInfo=$pathInfo",
        )
        if (pathInfo != null) {
            // Mutates the shown PositionModel directly. The load's delivery re-posts it because
            // isNeedsRefresh is set.
            pathLiveData.value?.currentPath = pathInfo.path
            rootFlag = false
            isNeedsRefresh = true
            // History navigation clears pendingSelect so that deliverResult pushes no new stack
            // entry.
            clearPendingSelect()
            loaderCallbacks.loadPath(path = pathInfo.path, keep = true)
        }
    }

    fun createDirectory(
        activity: BaseVMActivity,
        listener: SelectDirListener?,
        position: Int,
        offset: Int
    ) {
        val currentPath = pathLiveData.value?.currentPath
        if (currentPath != null) {
            val dialog = (listener as SelectPathDialogFragment).dialog as? e_2
            dialog?.x2(false)
            // The new directory is created inside the folder currently shown.
            FileActionCreateDir(activity, PathFileWrapper(currentPath)).execute(
                object : CreateDirBaseAction(activity) {
                    override fun onDialogResult(z: Boolean, o: Any?) {
                        super.onDialogResult(z, o)
                        dialog?.x2(true)
                        val result = o as? String
                        // On success the activity receives the parent path. o is the new folder's
                        // path when it is a String; otherwise nothing further happens.
                        if (z) {
                            (activity as? ActionCallback)?.onPathSelected(currentPath)
                            if (result != null) {
                                if (this@SelectDirViewModel.mode == SELECT_SHORTCUT_FOLDER) {
                                    // loadPath must come before addSelected, because its
                                    // saveSelectedList overwrites this folder's entry; the reverse
                                    // order would lose the new folder. The asynchronous load then
                                    // restores it through getSelectedIds.
                                    loaderCallbacks.loadPath(path = currentPath, keep = false)
                                    loaderCallbacks.addSelected(
                                        currentPath = currentPath,
                                        selectPath = result,
                                    )
                                } else {
                                    // Other modes step into the new folder and store the parent's
                                    // position and offset in pendingSelect, to be pushed once the
                                    // load arrives.
                                    this@SelectDirViewModel.pathLiveData.value?.currentPath = result
                                    rootFlag = true
                                    isNeedsRefresh = true
                                    clearPendingSelect()
                                    pendingSelect =
                                        FilePathHelper.PathInfo(result, position, offset)
                                    loaderCallbacks.loadPath(path = result, keep = true)
                                }
                            }
                        }
                    }
                }
            )
        }
    }

    fun getSelectedPath(): List<String> {
        // Entries with a null path are dropped.
        return loaderCallbacks.getSelectedList().mapNotNull { it.path }.toList()
    }

    fun openPath(loaderController: LoaderController?, path: String, openMode: Int) {
        this.mode = openMode
        val value = if (this@SelectDirViewModel.mode == SELECT_SHORTCUT_FOLDER) 2 else 1
        stateModel.listModel.value = value

        val loader = loaderCallbacks.loader
        // On first open, pathLiveData is set before initLoader because createLoader reads it.
        // Later opens reuse the existing loader and keep the selection.
        if (loader == null) {
            this.pathLiveData.value = PositionModel(path, 0, 0)
            pathStack?.pushTo(path)
            loaderController?.initLoader(
                99,
                loaderCallbacks
            )
        } else {
            pathStack?.pushTo(path)
            this.pathLiveData.value = PositionModel(path, 0, 0)
            loaderCallbacks.loadPath(path, true)
        }
    }

    fun initPath(currentPath: String) {
        if (pathStack == null) {
            pathStack = StorageRootPathHelper(currentPath)
        } else {
            val rootPath = pathStack?.getRootPath() ?: "*"
            // Case-insensitive prefix check: a path outside the current root replaces the root,
            // while a path under it leaves the stack unchanged.
            if (!currentPath.startsWith(rootPath, true)) {
                pathStack!!.updateRootPath(currentPath)
            }
        }
    }

    fun hasParentDir(): Boolean {
        return pathStack?.hasParent() ?: false
    }

    fun isSamePath(): Boolean {
        val rootPath = pathStack?.getDfmPath()
        return rootPath != null && rootPath == pathStack?.getCurrentPath()
    }

    fun containsPath(path: String): Boolean {
        val value = pathStack?.isRootPath(path)
        return value ?: false
    }

    override fun getRealFileSize(): Int {
        val fileListModel = selectionState.value
        var size = 0
        // Counts beans with no label value and subtracts those with view type 105. For example,
        // five beans where one has a label and another has type 105 give 4 - 1 = 3.
        fileListModel?.fileList?.filterIsInstance<BaseFileBean>()?.forEach {
            if (it.fileWrapperLabelValue == null) {
                size++
            }
            if (it.fileWrapperViewType == 105) {
                size--
            }
        }
        FileLogger.debugWithTag(TAG, "getRealFileSize $size")
        return size
    }

    fun onItemClick(activity: BaseVMActivity?, index: Int, position: Int, offset: Int) {
        // Clicks arriving too quickly, as judged by FeatureUtils.isClickTooFastAt, are ignored.
        if (FeatureUtils.isClickTooFastAt(101)) return
        val fileItems = selectionState.value?.fileList?.filterIsInstance<BaseFileBean>()
        // index is checked against the BaseFileBean-only list, so non-bean entries in fileList do
        // not count toward it.
        if (fileItems != null && index < fileItems.size && index >= 0) {
            val baseFile = fileItems[index]
            FileLogger.debugWithTag(TAG, "onItemClick baseFile=$baseFile")
            launchSafe {
                // The existence check runs inside launchSafe. A missing file shows a toast and
                // nothing loads.
                if (!baseFile.checkExists()) { // 判断文件是否存在
                    ToastUtils.showShortToast(FileManagerStringIds.toast_file_not_exist)
                    return@launchSafe
                }

                if (activity != null) {
                    // Only an item whose isSelected is true is entered; a null activity or null
                    // path does nothing.
                    if (baseFile.isSelected) {
                        val value = baseFile.path
                        if (value != null) {
                            this@SelectDirViewModel.pathLiveData.value?.currentPath = value
                            rootFlag = true
                            isNeedsRefresh = true
                            clearPendingSelect()
                            // position and offset describe the list being left, kept for the stack
                            // push in deliverResult.
                            pendingSelect =
                                FilePathHelper.PathInfo(value, position, offset)
                            loaderCallbacks.loadPath(path = value, keep = true)
                        }
                    }
                }
            }
        }
    }

    fun pressBack2(): Boolean {
        // The stack is popped first; the new top then supplies the path, position and scroll
        // offset to restore.
        if (pathStack?.popPath() != null) {
            val pathInfo = pathStack?.getCurrentInfo()
            FileLogger.debugWithTag(
                TAG,
                "pressBack() path=${pathInfo?.path}",
            )
            if (pathInfo != null) {
                pathInfo.path?.let {
                    this.pathLiveData.value?.run {
                        this.currentPath = it
                        this.position = pathInfo.position
                        this.offset = pathInfo.scrollOffset
                    }
                    rootFlag = false
                    isNeedsRefresh = true
                    clearPendingSelect()
                    loaderCallbacks.loadPath(path = it, keep = true)
                    // Returns true only when a previous folder was loaded; false means no
                    // navigation happened.
                    return true
                }
            }
        } else {
            FileLogger.debugWithTag(TAG, "pressBack() pop null")
        }
        return false
    }

    private fun clearPendingSelect() {
        pendingSelect = null
    }

    companion object {
        private const val TAG = "SelectDirViewModel"
        private const val SELECT_SHORTCUT_FOLDER = 77
    }
}
