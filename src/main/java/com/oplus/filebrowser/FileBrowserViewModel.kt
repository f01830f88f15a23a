/*
 * Holds the state of a folder-browsing list page: the current path and scroll spot, the path
 * history, list or grid layout, the selection, and an optional phone-use suggestion row. Each
 * navigation call (open a folder, create one, back, a path-bar click, a path set from the other
 * side) updates positionData and the scroll flags, then asks BrowserLoaderManager to reload
 * through a SelectFileBrowserLoader. The result comes back in deliverResult, which tags beans with
 * their package from keyMap and passes them to handleLoadComplete. That step rebuilds the
 * selection, pushes any pending path info onto the path helper and publishes a PickerState into
 * state. positionData must hold a path before the loader is first created, because createLoader
 * reads its start path from there.
 */
package com.oplus.filebrowser

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.garberex.appcompat.panel.e_2
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.back.PredictiveBackUtils
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.LoaderController
import com.velvatra.common.controller.PrivacyPolicyController
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerConfig
import com.velvatra.common.utils.FolderPackageUtil
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.PhoneSuggestCloudConfig
import com.velvatra.common.utils.PreferenceUtils
import com.velvatra.common.utils.StatisticsUtils
import com.velvatra.common.utils.ToastUtils
import com.velvatra.fileoperate.createdir.CreateDirBaseAction
import com.velvatra.fileoperate.createdir.FileActionCreateDir
import com.oplus.dropdrag.SelectionTracker
import com.oplus.filemanager.suggest.ScanResult
import com.oplus.selectdir.filebrowser.SelectFileBrowserLoader
import app.backpress.DetailPathChecker
import app.backpress.PathChecker
import app.base.BaseFileBean
import app.base.BaseSelectionViewModel
import app.base.FileListModel
import app.base.InitStateModel
import app.base.PathLoadResult
import data.PathFileWrapper
import app.loader.BaseLoaderCallbacks
import app.browse.path.StorageRootPathHelper as BrowsePathHelper
import app.browse.path.FilePathHelper
import app.suggest.PhoneUseSuggestUtil
import suggest.SuggestService
import app.animation.VolumeEnvironment
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class FileBrowserViewModel : BaseSelectionViewModel() {

    /** The list, its selection and its state, as the page reads them. */
    val state: MutableLiveData<FileListModel>
        get() = selectionLiveData

    /** The listed beans (the list holds only beans). */
    private fun listedFiles(): List<BaseFileBean> = state.value?.fileList?.filterIsInstance<BaseFileBean>() ?: emptyList()


    /**
     * listModel starts at 1. When it is 2, back, path-bar clicks and paths from the other side
     * call setSelectionMode(1) first. An empty load also resets it to 1.
     */
    private val filterState = InitStateModel(MutableLiveData(1))

    /**
     * Read by the page through isInitialLoad. Opening a folder, creating one and a path from the
     * other side set it to true. Back and path-bar clicks set it to false.
     */
    private var initialLoad = true

    private val positionData = MutableLiveData<PositionModel>()

    /**
     * Built on first access, so setPickerMode must run before the first getLayoutModeData call or
     * the wrong stored key is read. A stored 0, which is also the default when nothing is saved,
     * becomes 1, the list layout in getLayoutType. toggleSdcardSwitch writes back under the same
     * two keys.
     */
    private val layoutModeData = lazy {
        val scanMode = FileManagerConfig.getInt(
            if (isPickerMode()) "picker_file_browser_scan_mode" else "file_browser_scan_mode",
            0
        )
        val effectiveMode = if (scanMode == 0) {
            1
        } else {
            scanMode
        }
        MutableLiveData(effectiveMode)
    }

    /**
     * The loader callbacks. The loader itself exists only after initLoader or navigateToPath has
     * handed this object to a LoaderController under id 1.
     */
    private val loaderManager = BrowserLoaderManager(this)

    private var searchKeyword = ""
    private var startPath = ""

    /**
     * Root of the shortcut-folder history. It stays empty until computeShortcutRootPath first runs
     * for a shortcut folder.
     */
    private var shortcutRootPath = ""

    /**
     * Path of the row to scroll to once a load contains it. onPathChanged sets it, and
     * restoreScrollPosition clears it after a match.
     */
    private var pendingScrollPath = ""

    /**
     * Row index for the page to scroll to. -1 means none, and onPathBarClick resets it to that.
     */
    private val pendingScrollLive = MutableLiveData(-1)

    private var scrollPosition = -1

    private val phoneSuggestData = MutableLiveData<ScanResult?>()

    /**
     * Maps a file path to a package name. loadKeyMap and deliverResult copy matches into each
     * bean's originPackage.
     */
    private var keyMap: HashMap<String, String>? = null

    private var pickerSelectedKeys: List<Int>? = null

    private var pickerMode = false

    private var selectedPaths: Array<String>? = null

    private var backHandler: PathChecker? = null

    private var pathHelper: BrowsePathHelper? = null

    private var needScroll = false

    /**
     * Path and scroll info for a folder just entered. It is pushed onto pathHelper only after the
     * next load completes in handleLoadComplete, then cleared.
     */
    private var pendingPathInfo: FilePathHelper.PathInfo? = null

    private var searchMode = false

    private var fromShortcutFolder = false

    fun getPhoneSuggestData(): MutableLiveData<ScanResult?> = phoneSuggestData

    fun getPickerSelectedKeys(): List<Int>? = pickerSelectedKeys

    /**
     * If no loader exists yet, it seeds positionData before initLoader so createLoader starts at
     * path. Otherwise the same path only reloads, with needLoading false. A new path is recorded,
     * pushed onto the history and loaded with needLoading true.
     */
    fun navigateToPath(g_: LoaderController?, path: String) {
        if (loaderManager.loader == null) {
            positionData.value = PositionModel(path, 0, 0)
            pathHelper?.pushPath(path)
            g_?.initLoader(1, loaderManager)
        } else {
            if (path == positionData.value?.getCurrentPath()) {
                loaderManager.loadPath()
            } else {
                positionData.value = PositionModel(path, 0, 0)
                pathHelper?.pushPath(path)
                loaderManager.loadPath(path, true)
            }
        }
    }

    fun updateNavigationPath(currentPath: String) {
        // Null unless the page was opened from a shortcut folder with a non-empty path.
        val scrollRootPath = computeShortcutRootPath(currentPath)
        pathHelper.let {
            if (it == null) {
                // The folders between the root and the opened one are its history, so back goes to the parent.
                pathHelper = BrowsePathHelper(currentPath, fromShortcutFolder, scrollRootPath).apply { pushTo(currentPath) }
            } else {
                // A null root becomes "*", which an ordinary path never starts with, so the root
                // gets updated.
                val rootPath = it.getRootPath() ?: "*"
                if (!currentPath.startsWith(rootPath, ignoreCase = true)) {
                    it.updateRootPath(currentPath, scrollRootPath)
                }
            }
        }
    }

    fun isSearchMode(): Boolean = searchMode

    fun isFromShortcutFolder(): Boolean = fromShortcutFolder

    fun isPickerMode(): Boolean = pickerMode

    /**
     * Nothing happens until the privacy policy is agreed. The map is built on the IO dispatcher,
     * and the beans are updated on Main. Beans loaded later get the map applied in deliverResult.
     */
    fun loadKeyMap() {
        if (PrivacyPolicyController.hasAgreed()) {
            launchInScope {
                withContext(Dispatchers.IO) {
                    keyMap = FolderPackageUtil.buildPackagePathMap()
                    listedFiles().let { list ->
                        withContext(Dispatchers.Main) {
                            keyMap?.let { map ->
                                for (fileBean in list) {
                                    val pkg = map[fileBean.path]
                                    if (!pkg.isNullOrEmpty()) {
                                        fileBean.originPackage = pkg
                                    }
                                }
                            }
                            // Cleared so the re-post below only refreshes the rows and does not
                            // make the page scroll again.
                            needScroll = false
                            // Assigning the same model again makes observers redraw with the new
                            // originPackage values.
                            state.value = state.value
                        }
                    }
                }
            }
        }
    }

    /**
     * When the suggestion may not be shown for the current path, the value is cleared. Otherwise a
     * SuggestService callback is registered for the lifecycle, and each new result is filtered and
     * published on Main.
     */
    fun loadPhoneSuggestData(context: Context, lifecycle: Lifecycle) {
        if (PhoneUseSuggestUtil.canShowPhoneSuggest(context, "home_page", positionData.value?.getCurrentPath())) {
            viewModelScope.launch(Dispatchers.Main) {
                val suggestService = LazyResolver.injectFactory<SuggestService>()

                if (suggestService != null) { // 不为空才注册observer
                    suggestService.getSuggest(MyApplication.getContext(), lifecycle, "home_page") { scanResult ->
                        if (scanResult == phoneSuggestData.value) {
                            FileLogger.d(TAG, "big screen home data is same , scanResult: $scanResult")
                        } else {
                            viewModelScope.launch(Dispatchers.Main) {
                                runCatching {
                                    var needShow = true
                                    if (scanResult is ScanResult) {
                                        if (scanResult.type.typeName == "unused_app") {
                                            // 上一次点击关闭的时间
                                            val closeTime = PreferenceUtils.getLong("pref_phone_suggest", "main_close_time_trash", 0L)
                                            val days = PhoneSuggestCloudConfig.readConfig().delayDays
                                            FileLogger.i(TAG, "ignore time: TRASH : $closeTime")
                                            // 上次点击时间不等于0，且在配置的天数内，不弹窗，否则，弹窗
                                            if (closeTime != 0L && abs(System.currentTimeMillis() - closeTime) <= days * 86400000) {
                                                needShow = false
                                                FileLogger.i(
                                                    "FileBrowserViewModelPhoneSuggest",
                                                    "current ${PhoneUseSuggestUtil.formatTime(System.currentTimeMillis())}, " +
                                                        "closeTime ${PhoneUseSuggestUtil.formatTime(closeTime)} less than ${PhoneSuggestCloudConfig.readConfig().delayDays} days, not show unused app suggestion."
                                                )
                                            } else {
                                                FileLogger.i(
                                                    "FileBrowserViewModelPhoneSuggest",
                                                    "current ${PhoneUseSuggestUtil.formatTime(System.currentTimeMillis())} , " +
                                                        "closeTime ${if (closeTime == 0L) "0" else PhoneUseSuggestUtil.formatTime(closeTime)} " +
                                                        "more than ${PhoneSuggestCloudConfig.readConfig().delayDays} days, show unused app suggestion."
                                                )
                                            }
                                        }
                                    }

                                    // Results that are not ScanResult become null, which hides the
                                    // row as a suppressed one does.
                                    phoneSuggestData.value = if (needShow) scanResult as? ScanResult else null
                                    FileLogger.d("FileBrowserViewModelPhoneSuggest", "phoneSuggest fileBrowser $scanResult")
                                    // The daily request is counted once, then recording is turned
                                    // off for the page, so later callbacks do not count again.
                                    if (PhoneSuggestCloudConfig.shouldRecordPage("home_page")) {
                                        PhoneSuggestCloudConfig.recordDailyRequest("home_page")
                                        PhoneSuggestCloudConfig.disablePageRecording("home_page")
                                    }
                                }.onFailure {
                                    FileLogger.e(TAG, "Error in loadPhoneSuggestData: ${it.message}", it)
                                }
                            }
                        }
                    }
                }
            }
        } else {
            phoneSuggestData.postValue(null)
        }
    }

    /**
     * Runs in the view-model scope. A missing file shows a toast and stops. The folder is entered
     * only when the activity is non-null and the bean is marked selected.
     */
    fun openFile(activity: BaseVMActivity?, baseFile: BaseFileBean, i1: Int, i2: Int) {
        launchInScope {
            if (baseFile.checkExists().not()) {
                ToastUtils.showShortToast(FileManagerStringIds.toast_file_not_exist)
                return@launchInScope
            }
            activity?.let {
                if (baseFile.isSelected) {
                    baseFile.path?.let {
                        positionData.value?.setCurrentPath(it)
                        setInitialLoad(true)
                        setNeedScroll(true)
                        clearPendingNavigation()
                        // The i1 and i2 values travel in the PathInfo that handleLoadComplete
                        // pushes onto the history after this load.
                        setPendingPathInfo(FilePathHelper.PathInfo(it, i1, i2))
                        registerBackHandler(it)
                        // The event is reported only for the external android/data root, compared
                        // without case.
                        if (getAndroidDataRoot().equals(it, ignoreCase = true)) {
                            StatisticsUtils.reportSimpleEvent(MyApplication.appContext, "android_data")
                        }
                        loaderManager.loadPath(it, true)
                        OptimizeStatisticsUtil.reportClickStorageFolderFile(it, "folder")
                        OptimizeStatisticsUtil.reportClickAppFileLogo(it, baseFile)
                    }
                }
            }
        }
    }

    /**
     * Works only when a current path exists. The new folder is created inside it through a dialog.
     * e_ gets x2(false) before the dialog and x2(true) when it returns.
     */
    fun createDirectory(activity: BaseVMActivity, e_: e_2?, i1: Int, i2: Int) {
        positionData.value?.getCurrentPath()?.let { path ->
            e_?.x2(false)
            FileActionCreateDir(activity, PathFileWrapper(path)).execute(object : CreateDirBaseAction(activity) {
                override fun onDialogResult(result: Boolean, data: Any?) {
                    super.onDialogResult(result, data)
                    e_?.x2(true)
                    val mPath = data as? String
                    // Only a successful result whose data is the new folder's path String enters
                    // that folder, in the same steps as openFile.
                    if (result && mPath != null) {
                        positionData.value?.setCurrentPath(mPath)
                        setInitialLoad(true)
                        setNeedScroll(true)
                        clearPendingNavigation()
                        setPendingPathInfo(FilePathHelper.PathInfo(mPath, i1, i2))
                        loaderManager.loadPath(mPath, true)
                    }
                }
            })
        }
    }

    /**
     * The checks run in order. Selection mode 2 is left first. In search mode, a current path
     * inside the keyword returns false so the caller handles back. Otherwise a parent in the
     * history is restored with its position and offset. False means nothing was consumed.
     */
    fun pressBack(): Boolean {
        if (filterState.listModel.value == 2) {
            setSelectionMode(1)
            return true
        }
        if (searchMode && searchKeyword.isNotEmpty()) {
            val currentPath = positionData.value?.getCurrentPath()
            if (!currentPath.isNullOrEmpty() && searchKeyword.contains(currentPath)) {
                return false
            }
        }
        if (pathHelper?.hasParent() == true) {
            pathHelper?.popPath()
            val pathInfo = pathHelper?.getCurrentInfo()
            pathInfo?.path?.let { path ->
                initialLoad = false
                positionData.value?.setCurrentPath(path)
                positionData.value?.setPosition(pathInfo.position)
                positionData.value?.setOffset(pathInfo.scrollOffset)
                needScroll = true
                clearPendingNavigation()
                loaderManager.loadPath(path, true)
                registerBackHandler(path)
                return true
            }
        }
        return false
    }

    fun clearPendingNavigation() {
        pendingPathInfo = null
    }

    fun setPendingScrollPath(s: String) {
        pendingScrollPath = s
    }

    /**
     * Unlike pressBack, this sets initialLoad to true and keeps the stored position.
     */
    fun setCurrentPathFromOtherSide(path: String) {
        FileLogger.d(TAG, "setCurrentFromOtherSide path $path")
        if (filterState.listModel.value == 2) {
            setSelectionMode(1)
        }
        pathHelper?.pushPath(path)
        positionData.value?.setCurrentPath(path)
        initialLoad = true
        needScroll = true
        clearPendingNavigation()
        loaderManager.loadPath(path, true)
    }

    fun setSearchMode(q: Boolean) {
        searchMode = q
    }

    fun setFromShortcutFolder(w: Boolean) {
        fromShortcutFolder = w
    }

    /** 列表中真实文件的数量，不计 label 及 105、109 类型的条目 */
    override fun getRealFileSize(): Int {
        var result = 0
        listedFiles().let { l ->
            l.forEach {
                if (it.fileWrapperLabelValue == null) {
                    result++
                }
                if (it.fileWrapperViewType == 105) result--
                if (it.fileWrapperViewType == 109) result--
            }
        }
        FileLogger.d(TAG, "getRealFileSize $result")
        return result
    }

    fun setScrollPosition(i1: Int) {
        scrollPosition = i1
    }

    /**
     * Only layout mode 1 gives a list. Any other value, including a null before the value is set,
     * gives a grid.
     */
    override fun getLayoutType(): SelectionTracker.LAYOUT_TYPE =
        when (getLayoutModeData().value) {
            1 -> SelectionTracker.LAYOUT_TYPE.LIST
            else -> SelectionTracker.LAYOUT_TYPE.GRID
        }

    fun setStartPath(v1: String) {
        startPath = v1
    }

    fun setSearchKeyword(v1: String) {
        searchKeyword = v1
    }

    fun setInitialLoad(l: Boolean) {
        initialLoad = l
    }

    fun setNeedScroll(k1: Boolean) {
        needScroll = k1
    }

    fun setSelectedPaths(ss: Array<String>?) {
        selectedPaths = ss
    }

    fun setPendingPathInfo(n: FilePathHelper.PathInfo?) {
        pendingPathInfo = n
    }

    fun setKeyMap(map: HashMap<String, String>?) {
        keyMap = map
    }

    /**
     * Reloads the current path without changing it. needLoading is false, so isAutoLoad becomes
     * false.
     */
    override fun reloadData() {
        loaderManager.loadPath()
    }

    /**
     * The first call creates loader 1 at path; later calls reload the current path.
     */
    fun initLoader(controller: LoaderController?, path: String) {
        if (loaderManager.loader == null) {
            positionData.value = PositionModel(path, 0, 0)
            setStartPath(path)
            controller?.initLoader(1, loaderManager)
        } else {
            loaderManager.loadPath()
        }
    }

    fun setPickerMode(z: Boolean) {
        pickerMode = z
    }

    /**
     * The new path becomes the scroll target for the next completed load.
     */
    override fun onPathChanged(path: String) {
        pendingScrollPath = path
    }

    fun setPickerSelectedKeys(list: List<Int>?) {
        pickerSelectedKeys = list
    }

    fun reloadFileList() {
        loaderManager.loadPath()
    }

    /**
     * Does nothing outside search mode. The checker is made once, from pathHelper and the keyword
     * at that time. If pathHelper is null, nothing is made or registered. Once made, the checker
     * is added to PredictiveBackUtils on every call.
     */
    fun registerBackHandler(s: String?) {
        if (!searchMode) return
        if (backHandler == null) {
            pathHelper?.let {
                backHandler = DetailPathChecker(it, searchKeyword, true)
            } ?: return
        }
        backHandler?.let {
            PredictiveBackUtils.addBackChecker(it)
        }
    }

    /**
     * Example: with root /storage/emulated/0/Download and current /storage/emulated/10/Download/x,
     * the segments differ only at index 2. The root becomes /storage/emulated/10/Download. A
     * current path with fewer segments than the root leaves the root unchanged.
     */
    open fun computeShortcutRootPath(s: String?): String? {
        var retPath: String? = null
        FileLogger.d(TAG, "mShortcutFolderRootPath=$shortcutRootPath currentPath=$s isFromShortcutFolder=$fromShortcutFolder")
        if (!s.isNullOrEmpty() && fromShortcutFolder) {
            val rootPath = if (shortcutRootPath.isEmpty()) {
                // 如果为空，当做是首次进入
                var result = File(s).parentFile?.absolutePath ?: ""
                shortcutRootPath = result
                FileLogger.d(TAG, "init mShortcutFolderRootPath=$result")
                result
            } else {
                // 再次返回时比较两个文件路径片段中是否有不相同的，若有不一致，以当前片段为准；若都是一致不需要update数据
                val rootSplit = shortcutRootPath.split(File.separator.toRegex()).dropWhile { it.isEmpty() }.toTypedArray()
                val curSplit = s.split(File.separator.toRegex()).dropWhile { it.isEmpty() }.toTypedArray()
                var isChangeStartIndex: Boolean = false
                if (rootSplit.size <= curSplit.size) {
                    for (index in rootSplit.indices) {
                        var rootPathPart = rootSplit[index]
                        var curPathPart = curSplit[index]
                        if (rootPathPart != curPathPart) {
                            rootSplit[index] = curPathPart
                            isChangeStartIndex = true
                        }
                    }
                    if (isChangeStartIndex) {
                        shortcutRootPath = File.separator + rootSplit.joinToString(separator = File.separator)
                        FileLogger.d(TAG, "change after mShortcutFolderRootPath=$shortcutRootPath")
                    }
                }
                shortcutRootPath
            }
            retPath = rootPath
        }
        return retPath
    }

    /**
     * i1 is the index of the clicked path segment. With a depth of 4 and i1 of 1, popTo gets 2.
     * Without a helper nothing is popped, and no navigation happens.
     */
    fun onPathBarClick(i1: Int) {
        if (filterState.listModel.value == 2) {
            setSelectionMode(1)
        }
        val k = pathHelper?.getStackDepth() ?: (i1 + 1)
        val pathInfo = pathHelper?.popTo(k - i1 - 1)
        FileLogger.d(TAG, "clickPathBar pathInfo=$pathInfo")
        pathInfo?.let {
            initialLoad = false
            positionData.value?.setCurrentPath(pathInfo.path)
            pendingScrollLive.value = -1
            needScroll = true
            clearPendingNavigation()
            loaderManager.loadPath(pathInfo.path, true)
            registerBackHandler(pathInfo.path)
        }
    }

    /**
     * Switches between layout 1 (list) and 2 (grid). Any value other than 1 counts as grid and
     * switches to list. The result is saved under the picker or normal key that layoutModeData
     * reads.
     */
    fun toggleSdcardSwitch(context: Context?) {
        if (getLayoutModeData().value != 1) {
            getLayoutModeData().value = 1
            StatisticsUtils.reportMapEvent(context, "sdcard_switch", mapOf("sdcard_switch" to "1"))
        } else {
            getLayoutModeData().value = 2
            StatisticsUtils.reportMapEvent(context, "sdcard_switch", mapOf("sdcard_switch" to "0"))
        }

        getLayoutModeData().value?.let {
            FileManagerConfig.putInt(
                if (pickerMode) {
                    "picker_file_browser_scan_mode"
                } else {
                    "file_browser_scan_mode"
                },
                it
            )
        }
    }

    /**
     * Works as select-all: if every real file is already selected the selection is cleared;
     * otherwise it is refilled. A key is the hashCode of the lower-cased path of each bean without
     * a label. Reassigning state makes observers redraw.
     */
    fun refreshSelectionHashes() {
        if (state.value?.run {
                getRealFileSize() == selectedList.size
            } == true) {
            state.value?.selectedList?.clear()
            state.value = state.value
        } else {
            state.value?.selectedList?.clear()
            listedFiles().forEach {
                if (it.fileWrapperLabelValue == null) {
                    it.path?.lowercase(Locale.getDefault())?.hashCode()?.let { hash -> state.value?.selectedList?.add(hash) }
                }
            }
            state.value = state.value
        }
    }

    fun getPendingScrollPath(): String = pendingScrollPath

    fun getPendingScrollLive(): MutableLiveData<Int> = pendingScrollLive

    fun getScrollPosition(): Int = scrollPosition

    open fun getLayoutModeData(): MutableLiveData<Int> = layoutModeData.value

    fun getStartPath(): String = startPath

    fun getSearchKeyword(): String = searchKeyword

    fun getLoaderManager(): BrowserLoaderManager = loaderManager

    fun isInitialLoad(): Boolean = initialLoad

    fun getFilterState(): InitStateModel = filterState

    fun isNeedScroll(): Boolean = needScroll

    fun getPathHelper(): BrowsePathHelper? = pathHelper

    fun getSelectedPaths(): Array<String>? = selectedPaths

    fun getPositionData(): MutableLiveData<PositionModel> = positionData

    fun getPendingPathInfo(): FilePathHelper.PathInfo? = pendingPathInfo

    fun getShortcutRootPath(): String = shortcutRootPath

    fun getKeyMap(): HashMap<String, String>? = keyMap

    /**
     * Feeds loader results into listLiveData from the base class. It also records whether the last
     * load was requested with needLoading.
     */
    class BrowserLoaderManager(viewModel: FileBrowserViewModel) :
        BaseLoaderCallbacks<FileBrowserViewModel, PathLoadResult>(viewModel, viewModel.listLiveData) {

        private var autoLoad: Boolean = true

        val isAutoLoad: Boolean
            get() = autoLoad

        /**
         * Before the loader exists this only records needLoading. A null or empty path reloads the
         * loader's current path. Otherwise the loader switches to the new path before forceLoad.
         */
        fun loadPath(path: String? = null, needLoading: Boolean = false) {
            autoLoad = needLoading
            val snapshotLoader = loader as SelectFileBrowserLoader?
            if (snapshotLoader != null) {
                if (!path.isNullOrEmpty()) {
                    snapshotLoader.updateCurrentPath(path)
                }
                snapshotLoader.forceLoad()
            }
        }

        /**
         * Reads the start path from positionData, or an empty string if it is not set yet. It also
         * passes the picker flag and selectedPaths as they are at creation.
         */
        override fun createLoader(viewModel: FileBrowserViewModel?): SelectFileBrowserLoader? {
            return viewModel?.let {
                SelectFileBrowserLoader(
                    MyApplication.appContext,
                    it.getPositionData().value?.getCurrentPath() ?: "",
                    it.isPickerMode(),
                    it.getSelectedPaths()
                )
            }
        }

        /**
         * Null results are only logged. Beans get their originPackage from keyMap before
         * handleLoadComplete, and resultMap becomes the key map that checks selections.
         */
        override fun deliverResult(viewModel: FileBrowserViewModel?, l0_: PathLoadResult?) {
            with(l0_?.resultList) { FileLogger.d(TAG, "onLoadComplete in browser: size=${this?.size}") }
            if (l0_ != null) {
                if (viewModel != null) {
                    viewModel.getKeyMap()?.let { map ->
                        for (fileBean in l0_.resultList.filterIsInstance<BaseFileBean>()) {
                            val pkg = map[fileBean.path]
                            if (!pkg.isNullOrEmpty()) {
                                fileBean.originPackage = map[fileBean.path]
                            }
                        }
                    }
                    handleLoadComplete(viewModel, l0_.resultList.filterIsInstance<BaseFileBean>(), l0_.resultMap, viewModel.isPickerMode())
                } else {
                    FileLogger.d(TAG, "onLoadComplete viewModel is null")
                }
            }
        }
    }

    /**
     * A FileListModel that also carries the position LiveData, so an observer of state can reach
     * the current path.
     */
    class PickerState(
        mList: List<BaseFileBean>,
        mLoadState: InitStateModel,
        selectedKeyList: ArrayList<Int>,
        var positionModel: MutableLiveData<PositionModel>?,
        mKeyMap: Map<out Any?, Any?>
    ) : FileListModel(
        mList, mLoadState, selectedKeyList, mKeyMap
    )

    /**
     * Its fields are changed in place through the setters, which does not notify positionData
     * observers. handleLoadComplete re-posts the same object when a scroll is needed.
     */
    data class PositionModel(
        private var mCurrentPath: String,
        private var mPosition: Int,
        private var mOffset: Int
    ) {
        fun getCurrentPath(): String {
            return mCurrentPath
        }

        fun setCurrentPath(a1: String) {
            mCurrentPath = a1
        }

        fun getPosition(): Int {
            return mPosition
        }

        fun setPosition(b1: Int) {
            mPosition = b1
        }

        fun getOffset(): Int {
            return mOffset
        }

        fun setOffset(c1: Int) {
            mOffset = c1
        }
    }

    companion object {
        private const val TAG = "FileBrowserViewModel"

        /**
         * Built once, on first use, from the external storage root plus android/data. openFile
         * compares it without case.
         */
        private val androidDataPath by lazy { VolumeEnvironment.resolveExternalSdDir(MyApplication.appContext) + File.separator + "android" + File.separator + "data" }

        private val obbPath by lazy { VolumeEnvironment.resolveExternalSdDir(MyApplication.appContext) + File.separator + "android" + File.separator + "obb" }

        fun getAndroidDataRoot(): String = androidDataPath

        /**
         * Marks the filter state as loaded before the coroutine starts. Inside it, old selection
         * keys that are still in keyMap are kept, checked on IO against a copy of the list. Picker
         * keys found in keyMap are added, and the pending path info is pushed onto the history.
         */
        fun handleLoadComplete(
            viewModel: FileBrowserViewModel,
            loadData: List<BaseFileBean>,
            keyMap: Map<out Any?, Any?>,
            isPickerMode: Boolean
        ) {
            var resultList = loadData
            viewModel.getFilterState().updateInitState(true)
            viewModel.launchInScope {
                val selectedList = ArrayList<Int>()
                val oldSelected = viewModel.state.value?.selectedList
                if (oldSelected != null && oldSelected.size > 0) {
                    val selectedSnapshot = ArrayList(oldSelected)
                    withContext(Dispatchers.IO) {
                        for (key in selectedSnapshot) {
                            if (keyMap.containsKey(key)) {
                                selectedList.add(key)
                            }
                        }
                    }
                }
                viewModel.getPickerSelectedKeys()?.let { keys ->
                    FileLogger.d(TAG, "onLoadComplete pickerSelectedKeyList ${keys.size}")
                    for (key in keys) {
                        if (keyMap.containsKey(key)) {
                            selectedList.add(key)
                        }
                    }
                }
                if (viewModel.getPendingPathInfo() != null) {
                    viewModel.getPositionData().value?.getCurrentPath()?.let {
                        viewModel.getPathHelper()?.let { helper ->
                            helper.pushPathInfo(viewModel.getPendingPathInfo())
                        }
                    }
                    viewModel.setPendingPathInfo(null)
                }
                // Selection mode 2 makes no sense for an empty folder, so the list goes back to
                // mode 1.
                if (loadData.isEmpty() && viewModel.getFilterState().listModel.value == 2) {
                    FileLogger.d(TAG, "onLoadComplete mResultList is empty change to normal mode")
                    viewModel.getFilterState().listModel.value = 1
                }
                if (viewModel.getPhoneSuggestData().value != null) {
                    if (PhoneUseSuggestUtil.canShowPhoneSuggest(
                            MyApplication.getContext(),
                            "home_page",
                            viewModel.getPositionData().value?.getCurrentPath()
                        )
                    ) {
                        FileLogger.d(TAG, "phoneSuggestData is not null, load from local")
                        // A bean of view type 109 goes first when a suggestion is held and
                        // allowed. It is added only to a non-empty list that does not already
                        // start with one, and only when the list can be changed in place.
                        // getRealFileSize leaves this row out of the count.
                        if (resultList.isNotEmpty() && resultList[0].fileWrapperViewType != 109) {
                            (resultList as? MutableList<BaseFileBean>)?.add(0, BaseFileBean().apply {
                                fileWrapperViewType = 109
                            })
                        }
                    }
                }
                viewModel.state.value = PickerState(
                    resultList,
                    viewModel.getFilterState(),
                    selectedList,
                    viewModel.getPositionData(),
                    keyMap
                )
                FileLogger.d(
                    TAG,
                    "handleLoadComplete mNeedScroll=${viewModel.isNeedScroll()},mPositionModel=${viewModel.getPositionData().value}"
                )
                // Posting the same PositionModel again tells observers to scroll to the position
                // and offset it now holds.
                if (viewModel.isNeedScroll()) {
                    viewModel.getPositionData().postValue(viewModel.getPositionData().value)
                }
                restoreScrollPosition(viewModel, resultList)
            }
        }

        /**
         * Example: for paths [/a, /b, /c] and a pending /b, it posts 1 and clears the pending
         * path. A path not in the list stays pending for a later load.
         */
        private fun restoreScrollPosition(
            viewModel: FileBrowserViewModel,
            list: List<BaseFileBean>
        ) {
            if (viewModel.getPendingScrollPath().isEmpty()) {
                return
            }
            val listFiles = list.map { it.path }
            val position = listFiles.indexOf(viewModel.getPendingScrollPath())
            if (position != -1) {
                viewModel.getPendingScrollLive().postValue(position)
                viewModel.setPendingScrollPath("")
                return
            } else {
                return
            }
        }
    }
}
