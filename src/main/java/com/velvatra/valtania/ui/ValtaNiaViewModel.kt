/*
 * Browses the contents of an archive from a cached preview map, and extracts the entries the user
 * picks. previewMap is taken once from PreviewCacheHelper in initPreview. It maps a directory path
 * with no leading separator to that directory's entries. loadPath turns one such list into a
 * FileListState, keyed by path hash, and posts it through selectionLiveData. Folder clicks, back
 * presses and path-bar clicks each change the FilePathHelper stack and positionData, then call
 * loadPath; the navigating flag makes loadPath re-emit the saved scroll position. In list mode 2,
 * clicks toggle selection keys and startDecompress extracts the selected entries.
 */
package com.velvatra.valtania.ui

import androidx.lifecycle.MutableLiveData
import app.base.BaseFileBean
import app.base.BaseSelectionViewModel
import app.base.FileListModel
import app.base.InitStateModel
import app.browse.path.FilePathHelper
import app.browse.path.FilePathHelper.PathInfo
import app.decompress.cache.BaseDecompressPreviewObserver
import app.decompress.cache.OpenCompressFileAction
import app.decompress.cache.PreviewCacheHelper
import app.fileaction2.BaseFileAction
import com.velvatra.common.R
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.StorageUtils
import com.velvatra.common.utils.ToastUtils
import com.velvatra.fileoperate.decompress.BaseDecompressFile
import com.velvatra.fileoperate.decompress.FileActionDecompress
import com.velvatra.fileoperate.decompress.FileDecompressObserver
import com.velvatra.fileoperate.decompress.P7ZipDecompressHelper
import com.velvatra.fileoperate.open.FileActionOpen
import com.velvatra.fileoperate.open.FileOpenObserver
import com.oplus.dropdrag.SelectionTracker
import data.PathFileWrapper
import file.browser.FileBrowserLauncher
import java.io.File

class ValtaNiaViewModel: BaseSelectionViewModel() {

    companion object {

    }

    // Mode 1 is the normal mode, mode 2 is the selection mode
    @get:JvmName("stateModelField")
    val stateModel = InitStateModel(MutableLiveData(1))

    @get:JvmName("atRootField")
    var atRoot: Boolean = true
    /**
     * Navigation history of PathInfo entries, supplied from outside through setPathStack; while it
     * is null, pushes and pops are skipped, and initPreview and onPathBarClick fall back to the
     * root path.
     */
    private var pathStack: FilePathHelper? = null

    /**
     * Holds the current directory path plus list position and offset; handlers mutate it in place
     * and only notify observers when loadPath reassigns it during navigation.
     */
    @get:JvmName("positionDataField")
    val positionData: MutableLiveData<PositionModel> = MutableLiveData()
    /**
     * Set just before a navigation's loadPath call, so loadPath re-emits positionData once;
     * loadPath then clears it.
     */
    @get:JvmName("navigatingField")
    @set:JvmName("navigatingField")
    var navigating = false
    /**
     * Null until initPreview takes the cache; while null, loadPath returns false and nothing is
     * shown.
     */
    private var previewMap: MutableMap<String, MutableList<BaseDecompressFile>>? = null

    /**
     * Path of the archive itself, used by onItemClick to open a single entry.
     */
    private var currentPath: String? = null
    /**
     * Kept only so cancelDecompress can reach the running extraction.
     */
    private var decompressTask: BaseFileAction? = null

    /**
     * Returns 0 before any list has been posted.
     */
    fun getItemCount(): Int {
        return selectionLiveData.value?.fileList?.size ?: 0
    }

    override fun reloadData() {

    }

    override fun getLayoutType(): SelectionTracker.LAYOUT_TYPE {
        return SelectionTracker.LAYOUT_TYPE.LIST
    }

    fun getAtRoot(): Boolean {
        return atRoot
    }

    fun getStateModel(): InitStateModel {
        return stateModel
    }

    fun getNavigating(): Boolean {
        return navigating
    }

    fun getPathStack(): FilePathHelper? {
        return pathStack
    }

    fun getPositionData(): MutableLiveData<PositionModel> {
        return positionData
    }

    fun getPreviewMap(): MutableMap<String, MutableList<BaseDecompressFile>>? {
        return previewMap
    }

    /**
     * Returns false only when no preview map exists, in which case positionData and the list are
     * left untouched. Must run on the main thread, because it calls setValue on positionData.
     */
    fun loadPath(path: String): Boolean {
        val previewMap = previewMap ?: return false
        // Drops one leading separator to match the map keys: "/docs/" becomes "docs/", while ""
        // stays "" and is looked up as the root.
        val targetPath = if (path != "" && path.startsWith(File.separator)) {
            path.substring(1)
        } else {
            path
        }
        val fileItems =
            previewMap[targetPath]
        // On the first load, this marks init state and creates a PositionModel at position 0;
        // later loads only rewrite the path, with no notification.
        if (positionData.value == null) {
            stateModel.updateInitState(true)
            positionData.value = PositionModel(path, 0, 0)
        } else {
            positionData.value?.path = path
        }
        val keyMap: HashMap<Int, BaseDecompressFile> = HashMap()
        val fileList = ArrayList<BaseDecompressFile>()
        // Entries with a null or empty path get no key, so they are left out of both the key map
        // and the list; a directory missing from the map gives an empty list.
        fileItems?.forEach {
            val p = it.path
            if (!p.isNullOrEmpty()) {
                val key = keyOfFile(it) ?: return@forEach
                keyMap[key] = it
                fileList.add(it)
            }
        }
        // Puts entries whose isSelected is true ahead of the rest, each group keeping its order.
        val newList = if (fileList.isNotEmpty()) sortDirsFirst(fileList) else fileList
        // postValue delivers the list later on the main thread, while the positionData re-emit
        // below happens at once.
        selectionLiveData.postValue(
            FileListState(
                newList,
                stateModel,
                ArrayList(),
                keyMap,
                positionData
            )
        )
        // Reassigning the same object makes observers receive the restored path, position and
        // offset.
        if (navigating) {
            positionData.value = positionData.value
            navigating = false
        }
        return true
    }

    fun cancelDecompress() {
        decompressTask?.notifyRecycled()
    }

    class FileListState(
        fileList: List<BaseDecompressFile>,
        stateModel: InitStateModel,
        selectedList: ArrayList<Int>,
        keyMap: HashMap<Int, BaseDecompressFile>,
        val positionModel: MutableLiveData<PositionModel>
    ) : FileListModel(fileList, stateModel, selectedList, keyMap)

    /**
     * In selection mode, a click only toggles the key. Otherwise, a folder is entered by appending
     * its name, and a file is opened through the archive.
     */
    fun onItemClick(mActivity: BaseVMActivity?, key: Int, position: Int, offset: Int) {
        if (selectionLiveData.value?.stateModel?.listModel?.value == 2) {
            toggleSelection(key)
            return
        }
        if (FileManagerUtils.isClickTooFastAt(101)) {
            return
        }
        val file = selectionLiveData.value?.keyMap?.get(key) as? BaseDecompressFile
        if (mActivity != null && file != null) {
            // For example, inside "docs/" a click on folder "img" builds "docs/img/", the key
            // loadPath uses once the separator is stripped.
            if (file.isFolder()) {
                // dir
                val currentDirName = file.displayName
                if (currentDirName != null) {
                    val newPath = positionData.value?.path.orEmpty() + currentDirName + File.separator
                    atRoot = true
                    navigating = true
                    // The clicked row's position and offset are pushed only if the load succeeded,
                    // so back can restore where the user left this level.
                    if (loadPath(newPath)) {
                        pathStack?.pushPathInfo(PathInfo(newPath, position, offset))
                    }
                }
            } else {
                // Opening a single entry needs the archive path set by initPreview.
                val currentPath = currentPath
                if (currentPath == null) {
                    FileLogger.debugWithTag("ValtaNiaViewModel", "onItemClick mCurrentPath null")
                } else {
                    OpenCompressFileAction(
                        mActivity, PathFileWrapper(currentPath),
                        true, file
                    ).attachObserver(object : BaseDecompressPreviewObserver(mActivity) {
                        override fun onActionDone(success: Boolean, data: Any?) {
                            FileLogger.debugWithTag(
                                "ValtaNiaViewModel",
                                "onActionDone result=$success"
                            )
                            // Only a successful result carrying a BaseFileBean is handed on to
                            // FileActionOpen for viewing.
                            if (success && data is BaseFileBean) {
                                FileActionOpen.Companion.Builder(mActivity, data)
                                    .build().attachObserver(FileOpenObserver(mActivity))
                            }
                        }
                    })
                }
            }
        }
    }

    /**
     * Returns true when the press was consumed, either by leaving selection mode or by loading the
     * parent level; false when the stack has nothing to pop or the reload could not happen.
     */
    fun handleBack(): Boolean {
        if (stateModel.listModel.value == 2) {
            setSelectionMode(1)
            return true
        } else {
            // After the pop, the stack top is the level to return to. Its saved position and
            // offset are written into positionData before loadPath, so the navigating re-emit
            // carries them.
            if (pathStack?.popPath() != null) {
                val pathInfo = pathStack?.getCurrentInfo()
                if (pathInfo != null) {
                    val path = pathInfo.path
                    if (path != null) {
                        atRoot = false
                        navigating = true
                        positionData.value?.path = path
                        positionData.value?.position = pathInfo.position
                        positionData.value?.offset = pathInfo.scrollOffset
                        if (loadPath(path)) {
                            return true
                        }
                    }
                }
            } else {
                FileLogger.debugWithTag("ValtaNiaViewModel", "pressBack pop null")
            }
            return false
        }
    }

    /**
     * Clicking segment i keeps the first i+1 stack entries; for example, depth 4 and i = 1 pop 2
     * entries. Without a stack, size falls back to i+1, giving a pop count of 0.
     */
    fun onPathBarClick(i: Int) {
        if (stateModel.listModel.value == 2) {
            setSelectionMode(1)
        }
        val size: Int = pathStack?.getStackDepth()?:(i+1)
        val popCount = size - i - 1
        val pathInfo = pathStack?.popTo(popCount)
        FileLogger.debugWithTag(
            "ValtaNiaViewModel",
            "clickPathBar pathLeft=${size},pathLeft=${popCount},pathInfo $pathInfo"
        )
        if (pathInfo != null) {
            atRoot = false
            navigating = true
            loadPath(pathInfo.path)
        }
    }

    /**
     * Takes the cache only once per ViewModel, so later calls reuse the same map. A multi-preview
     * with no cache closes the activity; otherwise it loads the stack top, or the root "" when the
     * stack is empty.
     */
    fun initPreview(mActivity: BaseVMActivity?, currentPath: String, isMultiPreview: Boolean) {
        this.currentPath = currentPath
        if (previewMap == null) {
            FileLogger.debugWithTag("ValtaNiaViewModel", "previewData mPreviewMap init")
            previewMap = PreviewCacheHelper.takeCache() as MutableMap<String, MutableList<BaseDecompressFile>>?
            if (isMultiPreview && previewMap == null) {
                FileLogger.debugWithTag(
                    "ValtaNiaViewModel",
                    "previewData mPreviewMap null finish"
                )
                mActivity?.finish()
                return
            }
        }
        FileLogger.debugWithTag(
            "ValtaNiaViewModel",
            "previewData mPreviewMap size ${previewMap?.size}"
        )
        val currentPath1: String = pathStack?.getCurrentInfo()?.path ?: ""
        loadPath(currentPath1)
    }

    fun setNavigating(navigating: Boolean) {
        this.navigating = navigating
    }

    fun setPathStack(pathStack: FilePathHelper?) {
        this.pathStack = pathStack
    }

    /**
     * Extracts the selected entries from sourcePath into path under fileName, storing the task for
     * cancelDecompress.
     */
    fun startDecompress(mActivity: BaseVMActivity, sourcePath: String, path: String, fileName: String) {
        val isDecompressInAppDir = StorageUtils.isInAppDir(mActivity, sourcePath)
        val observer = object : FileDecompressObserver(mActivity) {
            override fun onActionDone(success: Boolean, data: Any?) {
                // When the source lies in the app directory and the result is a path string, the
                // extracted path is opened in the file browser and this activity closes; in every
                // case the list returns to normal mode.
                if (isDecompressInAppDir) {
                    (mActivity as? ValtaNiaActivity)?.let {
                        val mDecompressFileTemp = data
                        if (mDecompressFileTemp is String) {
                            P7ZipDecompressHelper.cancelDecompress()
                            val fileBrowserLauncher: FileBrowserLauncher? = LazyResolver.injectFactory()
                            fileBrowserLauncher?.startOtgBrowserActivity(
                                mActivity,
                                listOf(mDecompressFileTemp)
                            )
                            ToastUtils.showShortToast(R.string.decompress_success)
                            it.finishWithAnimation(true)
                        }
                    }
                }
                setSelectionMode(1)
            }
        }
        if (isDecompressInAppDir) {
            observer.setShowSuccessToast(true)
        }
        decompressTask = FileActionDecompress(
            mActivity,
            PathFileWrapper(sourcePath),
            PathFileWrapper(path),
            true,
            getSelectedItems().filterIsInstance<BaseDecompressFile>(),
            customFileName = fileName
        ).attachObserver(observer)
    }

    /**
     * Acts as select-all or clear-all. If every listed entry is already selected, equal sizes
     * clear the selection, and two empty lists count as equal. Otherwise every keyed entry is
     * selected. Reassigning the value notifies observers.
     */
    fun syncSelection() {
        if (selectionLiveData.value?.fileList?.size == selectionLiveData.value?.selectedList?.size) {
            selectionLiveData.value?.selectedList?.clear()
            selectionLiveData.value = selectionLiveData.value
        } else {
            selectionLiveData.value?.selectedList?.clear()
            selectionLiveData.value?.fileList?.forEach { file ->
                keyOfFile(file as? BaseDecompressFile)?.let { key -> selectionLiveData.value?.selectedList?.add(key) }
            }
            selectionLiveData.value = selectionLiveData.value
        }
    }

    // 创建目录优先排序的列表（保持原始顺序）
    fun sortDirsFirst(items: List<BaseDecompressFile>): ArrayList<BaseDecompressFile> {
        val dirs = ArrayList<BaseDecompressFile>()
        val files = ArrayList<BaseDecompressFile>()
        val sorted = items.partition { it.isSelected }
        dirs.addAll(sorted.first)
        files.addAll(sorted.second)
        val sortedList = ArrayList<BaseDecompressFile>(items.size)
        sortedList.addAll(dirs)
        sortedList.addAll(files)
        return sortedList
    }

    /**
     * Does nothing outside selection mode; it adds the key if absent and removes it if present.
     */
    fun toggleSelection(key: Int) {
        if (selectionLiveData.value?.stateModel?.listModel?.value == 2) {
            val mutableIdList = selectionLiveData.value?.selectedList
            if (mutableIdList != null) {
                if (mutableIdList.contains(key)) {
                    mutableIdList.remove(key)
                } else {
                    mutableIdList.add(key)
                }
            }
            selectionLiveData.value = selectionLiveData.value
        }
    }

    /**
     * The key is the path's hashCode. Two entries whose paths hash equal share a key, and the
     * later one replaces the earlier in the key map.
     */
    private fun keyOfFile(file: BaseDecompressFile?): Int? {
        if (file != null) {
            val fPath = file.path
            if (!fPath.isNullOrEmpty()) {
                // 使用文件路径作为稳定ID，确保同一目录下的文件ID唯一
                return file.path.hashCode()
            }
        }
        return null
    }

    /**
     * Fields are var so navigation code can update the shared instance in place.
     */
    data class PositionModel(
        var path: String,
        var position: Int,
        var offset: Int
    )
}
