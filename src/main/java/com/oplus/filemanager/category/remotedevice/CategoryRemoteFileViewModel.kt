/*
 * Drives browsing of a remote device's folder tree: getInitPathForRemote resolves a root path
 * through FileOperations, a RemotePathHelper keeps the stack of visited folders, and every
 * navigation (folder click, path bar, back press, a path set from outside) ends in
 * RemoteFileLoaderCallback.load, which configures a RemoteFileLoader and forces a load. Loaded
 * results come back through deliverResult into the companion handle, which keeps the selections
 * that still exist, pushes any pending path entry and publishes a new FileListState into
 * selectionState. positionModel, needPosition, needScroll and pendingPathInfo are shared between
 * the navigation methods and handle, and decide what goes on the stack and whether the list
 * scrolls after a load. Stack operations are skipped while pathHelper is null, so initPathHelper
 * has to run before navigation.
 */
package com.oplus.filemanager.category.remotedevice

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import app.backpress.DetailPathChecker
import app.backpress.PathChecker
import app.base.BaseFileBean
import app.base.BaseSelectionViewModel
import app.base.FileListModel
import app.base.InitStateModel
import app.base.RemoteFileBean
import app.browse.path.FilePathHelper
import app.filemanager.service.FileOperations
import app.loader.BaseLoaderCallbacks
import com.velvatra.common.MyApplication
import com.velvatra.common.back.PredictiveBackUtils
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.LoaderController
import com.velvatra.common.controller.PrivacyPolicyController
import com.velvatra.common.utils.FileDisableUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerConfig
import com.velvatra.common.utils.FolderPackageUtil
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.StatisticsUtils
import com.oplus.dropdrag.SelectionTracker
import com.oplus.filemanager.category.remotedevice.loader.RemoteFileLoader
import com.oplus.filemanager.category.remotedevice.loader.RemoteLoadResult
import com.oplus.filemanager.category.remotedevice.path.RemotePathHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException
import java.util.Locale

class CategoryRemoteFileViewModel : BaseSelectionViewModel() {
    /**
     * Only read when the loader callback is constructed, which copies it as its starting page, so
     * that callback starts on page 0.
     */
    var pageIndex = 0L
        private set
    /**
     * Maps a file path to a package value, filled by loadAliases; while it is null, deliverResult
     * leaves originPackage on loaded items untouched.
     */
    var aliasMap: HashMap<String, String>? = null

    /**
     * The list model starts at 1; pressBack, clickPathBar, setCurrentFromOtherSide and handle put
     * it back from 2 to 1.
     */
    val initStateModel = InitStateModel(MutableLiveData(1))
    var isDetail = false
    /**
     * Set by the caller; pressBack only walks up the path stack when this equals 2.
     */
    var deviceStatus = 0
    /**
     * Filled by getInitPathForRemote and compared with the last path segment in
     * checkNeedShowRootPathAlias; null makes that check return false.
     */
    var rootPathAlias: String? = null

    var needPosition = true
    /**
     * Read by handle: when true, positionModel is re-posted after the new list state so observers
     * can restore the scroll position.
     */
    var needScroll = false
    val positionModel = MutableLiveData<PositionModel>()
    /**
     * A stored value of 0 (nothing saved yet) is read as 1; getLayoutType shows 1 as a list and
     * any other value as a grid.
     */
    val scanModeLiveData: MutableLiveData<Int> by lazy {
        var mode = FileManagerConfig.getInt("remote_file_scan_mode", 0)
        if (mode == 0) {
            mode = 1
        }
        MutableLiveData(mode)
    }

    // 先于 currentPath / deviceId 初始化，构造时读取到的值为 null
    val loaderCallback = RemoteFileLoaderCallback(this)
    /**
     * Root path built by getInitPathForRemote, always starting with "/remote_mac"; the back
     * checker and checkNeedShowRootPathAlias read it, while the loader keeps its own copy in
     * loaderCallback.currentPath.
     */
    var currentPath = ""
    /**
     * Only stored by onPathChanged.
     */
    private var changedPath = ""
    /**
     * Carries the error code from getInitPathForRemote (0 on success); pressBack refuses to go up
     * while it is 14.
     */
    val extraScrollLiveData = MutableLiveData<Int>()
    val pathClickLiveData = MutableLiveData<String?>()

    /**
     * Passed to getCurrentLinkedUserPath and compared with the callback's device id in initLoader
     * to decide whether the loader needs the new id.
     */
    var deviceId = ""

    /**
     * Set by onDirClick and pushed onto the path stack by handle only after the next load
     * completes, so a folder enters the stack once its listing has arrived; other navigations
     * clear it so an older click is not pushed later.
     */
    var pendingPathInfo: FilePathHelper.PathInfo? = null

    private fun clearPendingPathInfo() {
        pendingPathInfo = null
    }

    var pathHelper: RemotePathHelper? = null
        private set
    /**
     * Created once by updateBackHandler and registered again on each later call.
     */
    private var pathChecker: PathChecker? = null

    /**
     * Returns true when the back press was consumed. Checks run in order: leave list model 2,
     * detail-mode guard, device status, wrong-password error, then pop the stack. The pop happens
     * before the root check, so a false result from that check still leaves the stack one entry
     * shorter.
     */
    fun pressBack(): Boolean {
        if (initStateModel.listModel.value == 2) {
            setSelectionMode(1)
            return true
        }
        // 详情模式下当前路径包含 positionModel 的路径时不处理返回
        if (this.isDetail && this.currentPath.isNotEmpty() && this.positionModel.value?.path?.let { it.isNotEmpty() && this.currentPath.contains(it) } == true) {
            return false
        } else {
            FileLogger.d(
                "CategoryRemoteFileViewModel",
                "pressBack deviceStatus $deviceStatus"
            )
            if (deviceStatus != 2) {
                return false
            }
            // Reads the error code of the last published list state; with no state yet it is null
            // and does not block.
            val errorCode = (selectionState.value as FileListState?)?.errorCode
            if (errorCode == 14 || extraScrollLiveData.value == 14) {
                //密码错误不可返回上级目录
                FileLogger.d(
                    "CategoryRemoteFileViewModel",
                    "pressBack password error, just return false"
                )
                return false
            }
            // A non-null pop means an entry was removed; getCurrentInfo then returns the new top,
            // the folder to go back to.
            if (this.pathHelper?.popPath() != null) {
                val info = this.pathHelper?.getCurrentInfo()
                val path = info?.path
                if (info != null && path != null) {
                    // A top ending in "/remote_mac" (any case) lies above the device root, so the
                    // press is passed on instead of loading it.
                    if (path.endsWith("/remote_mac", true)) {
                        FileLogger.d(
                            "CategoryRemoteFileViewModel",
                            "pressBack is below rootPath, backpress not change path"
                        )
                        return false
                    }
                    FileLogger.d(
                        "CategoryRemoteFileViewModel", "pressBack $path"
                    )
                    // The saved row and offset are written into the existing PositionModel in
                    // place; observers only hear of them when handle re-posts it because
                    // needScroll is true.
                    this.needPosition = false
                    this.positionModel.value?.path = path
                    this.positionModel.value?.position = info.position
                    this.positionModel.value?.offset = info.scrollOffset
                    this.needScroll = true
                    clearPendingPathInfo()
                    // Passing true resets the loader to page 0 for the parent folder.
                    this.loaderCallback.load(path, true)
                    this.updateBackHandler()
                    return true
                }
            }
            return false
        }
    }

    /**
     * set inner variables for loadPath operations
     */
    fun setCurrentFromOtherSide(path: String) {
        FileLogger.d(
            "CategoryRemoteFileViewModel",
            "setCurrentFromOtherSide path $path"
        )
        if (initStateModel.listModel.value == 2) {
            setSelectionMode(1)
        }
        // With a null pathHelper nothing is pushed, but the load still runs.
        this.pathHelper?.pushTo(path)
        this.positionModel.value?.path = path
        this.needPosition = true
        this.needScroll = true
        clearPendingPathInfo()
        this.loaderCallback.load(path, true)
    }

    /**
     * The index counts from the left of the path bar, while popTo takes a depth from the top of
     * the stack. Example: stack size 4 and index 1 give pathIndex 2. With a null pathHelper,
     * pathLeft falls back to index + 1, popTo is never called and nothing loads.
     */
    fun clickPathBar(index: Int) {
        if (initStateModel.listModel.value == 2) {
            setSelectionMode(1)
        }
        val pathLeft = pathHelper?.getStackSize() ?: (index + 1)
        val pathIndex = pathLeft - index - 1
        val pathInfo = pathHelper?.popTo(pathIndex)
        FileLogger.d(
            "CategoryRemoteFileViewModel",
            "clickPathBar pathInfo=$pathInfo, index $pathIndex, pathLeft $pathLeft"
        )
        if (pathInfo != null) {
            this.needPosition = false
            this.positionModel.value?.path = pathInfo.path
            pathClickLiveData.value = null
            this.needScroll = true
            clearPendingPathInfo()
            this.loaderCallback.load(pathInfo.path, true)
            this.updateBackHandler()
        }
    }

    /**
     * Any mode other than 1 switches to 1 and is reported as "1"; mode 1 switches to 2 and is
     * reported as "0". The new mode is saved so the lazy read restores it next time.
     */
    fun switchScanMode(context: Context?) {
        if (scanModeLiveData.value != 1) {
            scanModeLiveData.value = 1
            StatisticsUtils.onCommon(context, "sdcard_switch", mapOf("sdcard_switch" to "1"))
        } else {
            scanModeLiveData.value = 2
            StatisticsUtils.onCommon(context, "sdcard_switch", mapOf("sdcard_switch" to "0"))
        }
        scanModeLiveData.value?.let {
            FileManagerConfig.putInt("remote_file_scan_mode", it)
        }
    }

    /**
     * Toggles: when every selectable item is already selected, the selection is cleared; otherwise
     * it is rebuilt from all selectable items. Example: 3 selectable items with 3 selected keys
     * clears the selection.
     */
    fun clickToolbarSelectAll() {
        val selectedList = (selectionState.value as FileListState?)?.selectedList
        if (selectedList != null && getCanSelectSize() == selectedList.size) {
            (selectionState.value as FileListState?)?.selectedList?.clear()
            // The selected list is changed in place, so the value is set to itself to make
            // LiveData notify observers.
            selectionState.value = selectionState.value
            return
        }
        (selectionState.value as FileListState?)?.selectedList?.clear()
        val fileItems = (selectionState.value as FileListState?)?.fileItems
        if (fileItems != null) {
            for (item in fileItems) {
                val isDisabled = FileDisableUtils.isDisabledType(item.localType) || FileDisableUtils.isDisabled(item)
                if (item.fileWrapperLabelValue == null && !isDisabled) {
                    // Selection keys are the hash of the path lowercased with Locale.ROOT, so
                    // paths that differ only in case share a key; items without a path are
                    // skipped.
                    val key = item.path?.lowercase(Locale.ROOT)?.hashCode()
                    if (key != null) {
                        (selectionState.value as FileListState?)?.selectedList?.add(key)
                    }
                }
            }
        }
        selectionState.value = selectionState.value
    }

    /**
     * Counts items that have no wrapper label and are disabled neither by type nor by item; the
     * same test select-all uses.
     */
    fun getCanSelectSize(): Int {
        var size = 0
        val fileItems = (selectionState.value as FileListState?)?.fileItems
        if (fileItems != null) {
            for (item in fileItems) {
                if (item.fileWrapperLabelValue == null && !FileDisableUtils.isDisabledType(item.localType) && !FileDisableUtils.isDisabled(item)) {
                    size++
                }
            }
        }
        FileLogger.d("CategoryRemoteFileViewModel", "getCanSelectSize $size")
        return size
    }

    /**
     * List state published into selectionState, adding the load's error code and the position
     * LiveData to the base model.
     */
    class FileListState(
        fileList: List<BaseFileBean>,
        stateModel: InitStateModel,
        selectedList: ArrayList<Int>,
        @JvmField
        var positionLive: MutableLiveData<PositionModel>?,
        keyMap: HashMap<Int, Any>,
        errorCode: Int,
    ) : FileListModel(fileList, stateModel, selectedList, keyMap) {
        val errorCode: Int? = errorCode

        /**
         * Computed again on each access as a new filtered list.
         */
        val fileItems: List<BaseFileBean>
            get() = fileList.filterIsInstance<BaseFileBean>()
    }

    /**
     * Unlike getCanSelectSize, disabled items are counted; only wrapper-labelled items are left
     * out. Returns 0 when no state has been published.
     */
    override fun getRealFileSize(): Int {
        var size = (selectionState.value as FileListState?)?.fileItems?.filter {
            it.fileWrapperLabelValue == null
        }?.size ?: 0
        FileLogger.d("CategoryRemoteFileViewModel", "getRealFileSize $size")
        return size
    }

    override fun getLayoutType(): SelectionTracker.LAYOUT_TYPE {
        return if (scanModeLiveData.value == 1) {
            SelectionTracker.LAYOUT_TYPE.LIST
        } else {
            SelectionTracker.LAYOUT_TYPE.GRID
        }
    }

    override fun onPathChanged(path: String) {
        this.changedPath = path
    }

    /**
     * A load with no path keeps the loader's path, device and page and only forces a new load.
     */
    override fun reloadData() {
        FileLogger.d("CategoryRemoteFileViewModel", "loadData")
        this.loaderCallback.load()
    }

    /**
     * reload current
     */
    fun reloadCurrent() {
        this.loaderCallback.load()
    }

    /**
     * The checker is built once with the pathHelper and the currentPath of that moment; later
     * calls register the same instance again. With no pathHelper nothing is registered.
     */
    private fun updateBackHandler() {
        if (pathChecker == null) {
            val helper = pathHelper ?: return
            pathChecker = DetailPathChecker(helper, currentPath, true)
        }
        pathChecker?.let {
            PredictiveBackUtils.addBackChecker(it)
        }
    }

    /**
     * Deletion runs on Dispatchers.Default inside the owner's lifecycleScope, so it is cancelled
     * if that lifecycle ends first; a null context does nothing.
     */
    fun releaseDir(lifeOwner: LifecycleOwner, context: Context?) {
        if (context == null) {
            return
        }
        FileLogger.i("CategoryRemoteFileViewModel", "releaseDir")
        val remoteDirPath = File(context.cacheDir, "remotePic").absolutePath
        lifeOwner.lifecycleScope.launch(Dispatchers.Default) {
            deleteDir(remoteDirPath)
        }
    }

    /**
     * Depth-first: files and subfolders are removed before their parent, because File.delete does
     * not remove a folder that still has entries. Only the result for the top folder is returned;
     * a missing path returns false.
     */
    private fun deleteDir(path: String): Boolean {
        try {
            val file = File(path)
            if (file.exists()) {
                val files = file.listFiles()
                if (files != null) {
                    for (child in files) {
                        if (child.isDirectory) {
                            deleteDir(child.absolutePath)
                        } else {
                            child.delete()
                        }
                    }
                }
            }
            return file.delete()
        } catch (e: IOException) {
            FileLogger.e("CategoryRemoteFileViewModel", "write error", e)
            return false
        }
    }

    /**
     * 加载指定路径，load 为 true 时从第一页开始加载
     */
    fun loadPath(path: String, load: Boolean) {
        this.loaderCallback.load(path, load)
    }

    /**
     * Posts listLiveData 0 before querying and 2 on failure, using postValue because the work runs
     * on Dispatchers.Default. When no FileOperations is available it returns without posting
     * anything.
     */
    fun getInitPathForRemote() {
        launchSafe {
            withContext(Dispatchers.Default) {
                val fileOperations = Injector.injectFactory<FileOperations>() ?: return@withContext
                this@CategoryRemoteFileViewModel.listLiveData.postValue(0)
                val currentLinkedUserPath =
                    fileOperations.getCurrentLinkedUserPath(deviceId, false)
                val rootPath = currentLinkedUserPath.rootPath
                val errorCode = currentLinkedUserPath.errorCode
                // Succeeds only with a non-empty root and error code 0; otherwise the error code
                // is posted to extraScrollLiveData.
                if (!rootPath.isNullOrEmpty() && errorCode == 0) {
                    // A root such as "Users/a" or "/Users/a" becomes "/remote_mac/Users/a". A root
                    // that already starts with "/remote_mac" is used as currentPath as it is.
                    if (!rootPath.startsWith("/remote_mac")) {
                        this@CategoryRemoteFileViewModel.currentPath = if (rootPath.startsWith(File.separator)) {
                            "/remote_mac${rootPath}"
                        } else {
                            "/remote_mac${File.separator}${rootPath}"
                        }
                    } else {
                        this@CategoryRemoteFileViewModel.currentPath = rootPath
                    }
                    rootPathAlias = currentLinkedUserPath.rootPathAlias
                    FileLogger.d(
                        "CategoryRemoteFileViewModel",
                        "getInitPathForRemote $currentPath, rootPathAlias $rootPathAlias isDetail:$isDetail"
                    )
                    extraScrollLiveData.postValue(0)
                } else {
                    FileLogger.w(
                        "CategoryRemoteFileViewModel",
                        "getInitPathForRemote path from sdk is null, get initPath failed"
                    )
                    extraScrollLiveData.postValue(errorCode)
                    this@CategoryRemoteFileViewModel.listLiveData.postValue(2)
                }
            }
        }
    }

    /**
     * Does nothing when there is no FileOperations or no activity.
     */
    fun jumpToNewDevicePage(activity: BaseVMActivity?, macAddress: String?) {
        val fileOperations = Injector.injectFactory<FileOperations>() ?: return
        if (activity != null) {
            fileOperations.grantPermission(activity, macAddress)
        }
    }

    /**
     * Both branches push the path on the stack before loading. On the first call there is no
     * loader yet: positionModel is seeded at row 0, offset 0, and the loader is created with id
     * 10. Later calls reuse the loader and only reload when the path or device differs.
     */
    fun initLoader(loaderController: LoaderController?, inputPath: String, pathAlias: String?) {
        FileLogger.d(
            "CategoryRemoteFileViewModel",
            "initLoader inputPath $inputPath, pathAlias $pathAlias, loaderController: $loaderController"
        )
        if (loaderCallback.loader == null) {
            // 首次加载
            positionModel.value = PositionModel(inputPath, 0, 0)
            this.pathHelper?.pushTo(inputPath, pathAlias ?: "")
            FileLogger.d(
                "CategoryRemoteFileViewModel",
                "initLoader loader null, init"
            )
            loaderController?.initLoader(
                10,
                loaderCallback
            )
        } else {
            val loaderDeviceId = loaderCallback.deviceId
            val loaderPath = loaderCallback.currentPath
            // The device id is only handed to the loader when it is non-empty and differs from the
            // one the loader already has.
            val updateDeviceId = deviceId.isNotEmpty() && loaderDeviceId != deviceId
            val updatePath = inputPath.isNotEmpty() && inputPath != loaderPath
            val pathFromPositionModel = positionModel.value
            FileLogger.d(
                "CategoryRemoteFileViewModel",
                "initLoader loader not null, just load pathFromPositionModel ${pathFromPositionModel?.path}" +
                        ", mDeviceId $deviceId,, loaderDivceId $loaderDeviceId" +
                        ", loaderPath $loaderPath, updateId $updateDeviceId" +
                        ", updatePath $updatePath"
            )
            // A new path resets the position, pushes the path and loads from page 0.
            if (inputPath != positionModel.value?.path) {
                positionModel.value = PositionModel(inputPath, 0, 0)
                pathHelper?.pushTo(inputPath, pathAlias ?: "")
                loaderCallback.updateIdentity(
                    null,
                    if (updateDeviceId) deviceId else null
                )
                loaderCallback.load(inputPath, true)
            } else {
                loaderCallback.updateIdentity(
                    if (updatePath) pathAlias else null,
                    if (updateDeviceId) deviceId else null
                )
                // For the same path, a page-0 reload happens only when the input differs from the
                // loader's path; otherwise load keeps the callback's current page.
                if (updatePath) {
                    loaderCallback.load(inputPath, true)
                } else {
                    loaderCallback.load(inputPath)
                }
            }
        }
    }

    /**
     * Creates the helper rooted at currentPath once. Later calls change the root only when
     * currentPath does not contain the present root, ignoring case. Example: root
     * "/remote_mac/Users/a" and path "/remote_mac/Users/b" lead to updateRootPath. The "*"
     * fallback covers a null root.
     */
    fun initPathHelper(currentPath: String) {
        FileLogger.d(
            "CategoryRemoteFileViewModel",
            "initPathHelper currentPath $currentPath, mPathHelp $pathHelper"
        )
        if (pathHelper == null) {
            FileLogger.d(
                "CategoryRemoteFileViewModel", "initPathHelper new mPathHelper"
            )
            pathHelper = RemotePathHelper(currentPath)
        } else if (!currentPath.contains(pathHelper?.getRootPath() ?: "*", true)) {
            FileLogger.d(
                "CategoryRemoteFileViewModel",
                "initPathHelper mPathHelper not contain root, updateRoot"
            )
            pathHelper!!.updateRootPath(currentPath)
        }
    }

    /**
     * Holds the loader's identity (path, device id, page) apart from the view model's own fields
     * and hands viewModel.listLiveData to the base class.
     */
    class RemoteFileLoaderCallback(viewModel: CategoryRemoteFileViewModel) :
        BaseLoaderCallbacks<CategoryRemoteFileViewModel, RemoteLoadResult>(
            viewModel,
            viewModel.listLiveData
        ) {
        /**
         * Set to the needLoad flag on every load call, even when no loader exists yet.
         */
        var needReload = true
            private set
        private var pageIndex = viewModel.pageIndex
        var deviceId: String? = viewModel.deviceId
            private set
        var currentPath: String? = viewModel.currentPath
            private set

        init {
            FileLogger.d(
                "CategoryRemoteFileViewModel",
                "RemoteFileLoaderCallBack INIT mDeviceId $deviceId, mCurrentPath $currentPath, mCurrentPathIndex $pageIndex"
            )
        }

        override fun createLoader(model: CategoryRemoteFileViewModel?): RemoteFileLoader? {
            FileLogger.d(
                "CategoryRemoteFileViewModel",
                "onCreateLoader"
            )
            if (model != null) {
                // Built with the application context, so the loader holds no reference to an
                // activity.
                return RemoteFileLoader(MyApplication.getAppContext())
            }
            return null
        }

        /**
         * Aliases are applied to the loaded items before handle publishes them, and loadingState
         * is set to 1 afterwards. A null result changes nothing, including the loading state.
         */
        override fun deliverResult(model: CategoryRemoteFileViewModel?, result: RemoteLoadResult?) {
            FileLogger.d(
                "CategoryRemoteFileViewModel",
                "onLoadComplete in browser: size=${result?.fileList?.size}, mapSize : ${result?.fileMap?.size}"
            )
            if (result != null) {
                if (model != null) {
                    val aliasMapDeliver = model.aliasMap
                    if (aliasMapDeliver != null) {
                        for (item in result.fileList) {
                            item.originPackage = aliasMapDeliver[item.path]
                        }
                    }
                    CategoryRemoteFileViewModel.handle(
                        model,
                        result.fileList,
                        @Suppress("UNCHECKED_CAST") (result.fileMap as HashMap<Int, Any>),
                        result.errorCode
                    )
                    loadingState.value = 1
                } else {
                    FileLogger.d(
                        "CategoryRemoteFileViewModel",
                        "onLoadComplete viewModel is null"
                    )
                }
            }

        }

        override fun onLoadComplete(data: Any?) {
            // The cast throws ClassCastException if the data is anything other than a
            // RemoteLoadResult or null.
            deliverResult(viewModel, data as RemoteLoadResult?)
        }

        /**
         * Null arguments leave the fields as they are, so this can replace the path or device id
         * but never clear them.
         */
        fun updateIdentity(path: String? = null, deviceId: String? = null) {
            if (path != null) {
                this.currentPath = path
            }
            if (deviceId != null) {
                this.deviceId = deviceId
            }
        }

        /**
         * Without a loader the call only records needReload. An empty or null path reloads
         * whatever the loader already has. A non-empty path becomes the new identity, and needLoad
         * resets the page to 0 before the path, device id and page are passed to the loader.
         */
        fun load(path: String? = null, needLoad: Boolean = false) {
            this.needReload = needLoad
            val loader = this.loader as RemoteFileLoader?
            if (loader != null) {
                if (!path.isNullOrEmpty()) {
                    updateIdentity(path)
                    if (needLoad) {
                        this.pageIndex = 0L
                    }
                    loader.setPath(path)
                    this.deviceId?.let { loader.setDeviceId(it) }
                    loader.setCurrentPage(this.pageIndex)
                }
                loader.forceLoad()
            }
        }
    }

    /**
     * Scroll target: folder path, row and pixel offset. Its fields are changed in place by
     * navigation, which LiveData does not see until the value is set or posted again.
     */
    class PositionModel(
        var path: String,
        var position: Int,
        var offset: Int
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PositionModel) return false
            if (path != other.path) return false
            if (position != other.position) return false
            if (offset != other.offset) return false
            return true
        }

        /**
         * Standard 31-based combination of the three fields; it changes whenever a field is
         * changed in place.
         */
        override fun hashCode(): Int {
            var result = path.hashCode()
            result = 31 * result + position
            result = 31 * result + offset
            return result
        }

        override fun toString(): String {
            return "PositionModel(mCurrentPath=$path, mPosition=$position, mOffset=$offset)"
        }
    }

    companion object {
        /**
         * load loader callback, on data load complete, update
         * state
         */
        fun handle(
            viewModel: CategoryRemoteFileViewModel,
            data: List<BaseFileBean>,
            indexMap: HashMap<Int, Any>,
            errorCode: Int
        ) {
            viewModel.initStateModel.updateInitState(true)
            viewModel.launchSafe {
                val keyList = ArrayList<Int>()
                val selectedList = (viewModel.selectionState.value as FileListState?)?.selectedList
                if (selectedList != null && selectedList.size > 0) {
                    // The key filtering runs on Dispatchers.Default; the state is published after
                    // withContext returns.
                    withContext(Dispatchers.Default) {
                        for (index in (viewModel.selectionState.value as FileListState).selectedList) {
                            if (indexMap.containsKey(index)) {
                                keyList.add(index)
                            }
                        }
                    }
                }
                val pending = viewModel.pendingPathInfo
                // The pending entry is pushed only when positionModel has a value, but it is
                // cleared in both cases so it is never pushed twice.
                if (pending != null) {
                    val posMod = viewModel.positionModel.value
                    if (posMod != null) {
                        FileLogger.d(
                            "CategoryRemoteFileViewModel",
                            "handleLoadComplete push $pending"
                        )
                        viewModel.pathHelper?.pushPathInfo(pending)
                    }
                    viewModel.pendingPathInfo = null
                }
                // An empty result cannot keep list model 2, so it goes back to 1 (normal mode, as
                // the log says).
                if (data.isEmpty()) {
                    if (viewModel.initStateModel.listModel.value == 2) {
                        FileLogger.d(
                            "CategoryRemoteFileViewModel",
                            "onLoadComplete mResultList is empty change to normal mode"
                        )
                        viewModel.initStateModel.listModel.value = 1
                    }
                }
                viewModel.selectionState.value = FileListState(
                    data,
                    viewModel.initStateModel,
                    keyList,
                    viewModel.positionModel,
                    indexMap,
                    errorCode
                )
                FileLogger.d(
                    "CategoryRemoteFileViewModel",
                    "handleLoadComplete mNeedScroll=${viewModel.needScroll},mPositionModel=${viewModel.positionModel.value}"
                )
                // Re-posting the same PositionModel makes observers read the path, row and offset
                // that navigation wrote into it.
                if (viewModel.needScroll) {
                    viewModel.positionModel.postValue(viewModel.positionModel.value)
                }
            }
        }
    }

    /**
     * Does nothing until the privacy policy is agreed. The map is built on Dispatchers.Default,
     * and items are updated on Main. When no list state exists yet, the map is kept for
     * deliverResult but nothing is republished.
     */
    fun loadAliases() {
        if (PrivacyPolicyController.isAgreed()) {
            launchSafe {
                withContext(Dispatchers.Default) {
                    aliasMap = FolderPackageUtil.buildPackagePathMap()
                    val infoLists = (selectionState.value as FileListState?)?.fileItems ?: return@withContext

                    withContext(Dispatchers.Main) {
                        aliasMap?.let {
                            for (info in infoLists) {
                                info.originPackage = it[info.path]
                            }
                        }
                        // Cleared so that the next handle does not re-post positionModel unless a
                        // navigation sets it again.
                        needScroll = false
                        selectionState.value = selectionState.value
                    }
                }
            }
        }
    }

    /**
     * 当前路径最后一级目录名与 rootPathAlias 不同时返回 true
     */
    fun checkNeedShowRootPathAlias(): Boolean {
        // Leading empty pieces (those before the first non-empty one) are dropped and the last
        // piece is the folder name. Example: "/remote_mac/Users/a" gives "a", so an alias "a"
        // returns false and "Home" returns true. A trailing separator leaves an empty last piece,
        // which only matches an empty alias.
        val pathSplitArr = currentPath.split(File.separator.toRegex())
        val resStringArr = pathSplitArr.let { splitArr ->
            //第一个空字符串过滤掉
            var isFirstEmptyStr = false
            splitArr.filter { str ->
                if (isFirstEmptyStr) {
                    true
                } else {
                    if (str.isEmpty()) {
                        false
                    } else {
                        isFirstEmptyStr = true
                        true
                    }
                }
            }
        }

        val curFolderName = resStringArr[resStringArr.size - 1]
        val result = when {
            rootPathAlias == null || (curFolderName == rootPathAlias) -> false
            else -> true
        }
        FileLogger.d(
            "CategoryRemoteFileViewModel",
            "checkNeedShowRootPathAlias rootPathAlias $rootPathAlias, mCurrentPath $currentPath, result $result"
        )
        return result
    }

    /**
     * Does nothing unless the activity is non-null, the bean is marked selected and is a
     * RemoteFileBean with a path. The folder is not pushed here: pendingPathInfo stores its path,
     * row and depth, and the bean's alias (or "") as extra, and handle pushes it after the page-0
     * load completes.
     */
    fun onDirClick(activity: BaseVMActivity?, fileBean: BaseFileBean, targetIndex: Int, depth: Int) {
        launchSafe {
            activity ?: return@launchSafe
            if (!fileBean.isSelected) {
                return@launchSafe
            }
            if (fileBean is RemoteFileBean) {
                val path = fileBean.path
                FileLogger.d(
                    "CategoryRemoteFileViewModel",
                    "onDirClick $fileBean, path $path"
                )
                if (path != null) {
                    val posModel = this@CategoryRemoteFileViewModel.positionModel.value
                    if (posModel != null) {
                        // The target path is written into the current PositionModel in place;
                        // handle re-posts it because needScroll is set just below.
                        posModel.path = path
                    }
                    this@CategoryRemoteFileViewModel.needPosition = true
                    this@CategoryRemoteFileViewModel.needScroll = true
                    clearPendingPathInfo()
                    // 记录待入栈的路径信息，加载完成后推入路径栈
                    this@CategoryRemoteFileViewModel.pendingPathInfo = FilePathHelper.PathInfo(
                        path,
                        targetIndex,
                        depth
                    )
                    this@CategoryRemoteFileViewModel.updateBackHandler()
                    pendingPathInfo?.extra = fileBean.alias ?: ""
                    loaderCallback.load(path, true)
                }
            }
        }
    }
}
