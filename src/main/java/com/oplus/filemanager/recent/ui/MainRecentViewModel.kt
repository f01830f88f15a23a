/*
 * Backs a page that lists recently used files in date groups: it loads them through a
 * RecentFileObserver, publishes them as a RecentViewState in selectionLiveData, and starts file
 * actions on the selected items. Loads go from loadData or refreshRecentData into
 * recentUtils.startLoad, then back through MainRecentLoadCallback into setUiData, which hands the
 * group list to RecentDataLoadTask. The view state is one shared object whose lists and
 * selected-key list are changed in place and then reassigned or posted so observers see the
 * change. Each file action is created with an observer and kept in fileAction or actionHandle.
 * RenbeRoImpl turns numeric result codes into ActionCallback calls, and those calls drop or rename
 * the changed files in sourceList before the rows are rebuilt.
 */
package com.oplus.filemanager.recent.ui

import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Handler
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.animation.VolumeEnvironment
import app.base.BaseFileBean
import app.base.BaseSelectionViewModel
import app.base.FileListModel
import app.base.InitStateModel
import app.encrypt.EncryptAppChecker
import app.fileaction.FileActionProvider
import app.fileaction2.BaseFileAction
import app.loader.ActivityResultHandler
import app.refresh.RecentRefreshListener
import app.res.R
import app.result.BaseRecentEntity
import app.result.ExpandGroupItemEntity
import app.result.RecentFileEntity
import app.result.RecentGroupEntity
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.FileEncryptController
import com.velvatra.common.fileutils.ChildEntityHelper
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.utils.FeatureUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerConfig
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.PreferenceUtils
import com.velvatra.common.utils.StatisticsUtils
import com.velvatra.common.utils.StorageUtils
import com.velvatra.fileoperate.clouddriver.FileActionCloudDriver
import com.velvatra.fileoperate.compress.CompressConfirmDialog
import com.velvatra.fileoperate.compress.CompressConfirmType
import com.velvatra.fileoperate.compress.FileActionCompress
import com.velvatra.fileoperate.copy.FileActionCopy
import com.velvatra.fileoperate.cut.FileActionCut
import com.velvatra.fileoperate.decompress.FileActionDecompress
import com.velvatra.fileoperate.detail.FileDetailObserver
import com.velvatra.fileoperate.detail.FileDetailTask
import com.velvatra.fileoperate.encrypt.FileActionEncrypt
import com.velvatra.fileoperate.encrypt.FileSecurityEncryptObserver
import com.velvatra.fileoperate.rename.FileActionRename
import com.velvatra.fileoperate.share.FileActionShare
import com.oplus.dropdrag.SelectionTracker
import com.oplus.encrypt.EncryptActivity
import com.oplus.filemanager.recent.task.RecentLoadCallback
import com.oplus.filemanager.recent.utils.RecentFileObserver
import com.oplus.filemanager.recent.utils.RecentManager
import data.PathFileWrapper
import java.io.File
import java.lang.ref.WeakReference
import java.util.Locale
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.commons.io.FilenameUtils
import ui.hooks.ActionHandle
import ui.hooks.ActivityHook.ActivityInfoProvider
import ui.hooks.ActivityHook.ExtendedSelectionListener

/**
 * scanModes goes to the RecentFileObserver and decides the first list model; scanModeSPKey is the
 * config key under which the view mode is stored; defaultScanMode is used when nothing non-zero is
 * stored under that key.
 */
class MainRecentViewModel(
    private var scanModes: Array<String>? = null,
    private var scanModeSPKey: String = "recent_scan_mode_sp_key",
    private var defaultScanMode: Int = 2
) : BaseSelectionViewModel() {
    /**
     * The type of the last load started or reported: loadData and refreshRecentData set it, and
     * MainRecentLoadCallback overwrites it with the type the loader reports.
     */
    private var loadType: Int = 0
    /**
     * Set to true only by loadData with type 0; it is cleared by resetViewModel or by setLoading
     * from outside.
     */
    private var loading: Boolean = false
    /**
     * A one-shot flag read from preferences by loadChangeToSelectMode and spent by
     * checkChangeToSelectMode.
     */
    private var changeToSelectMode: Boolean = false
    private var needRefresh: Boolean = false
    /**
     * Set when a rename or removal drops a file from sourceList; the load callbacks reset it, and
     * consumeDataChanged reads it and clears it.
     */
    private var dataChanged: Boolean = false
    /**
     * The file that decompressFiles and showDecompressDialog fall back to when the selection is
     * not a single item of localType 128; it is cleared after a decompress starts and when the
     * dialog is dismissed.
     */
    private var selectedFile: BaseFileBean? = null

    private var uiHandler: Handler? = null
    /**
     * Starts at -120000, and resetViewModel puts that value back; in the code shown it is read
     * only through getLastLoadTime.
     */
    private var lastLoadTimeValue: Long = -120000L
    /**
     * The elapsedRealtime of the last pull refresh; checkNeedShowDelay measures from it. At 0, the
     * first delayed show normally runs at once.
     */
    private var lastRefreshTime: Long = 0
    private var loadEnabled: Boolean = true
    /**
     * Written from outside through setLoadState; resetViewModel and both load callbacks put it
     * back to 0.
     */
    private var loadState: Int = 0

    /**
     * Built on first access, so loadEnabled and scanModes as they are at that moment choose the
     * start value: 2 when loading is on and scan modes exist, else 1. resetViewModel applies the
     * same rule again to the same LiveData.
     */
    val scanModeState: InitStateModel by lazy {
        if (loadEnabled && !scanModes.isNullOrEmpty()) {
            InitStateModel(MutableLiveData(2))
        } else {
            InitStateModel(MutableLiveData(1))
        }
    }

    val actionCallback = ActionCallback()

    /**
     * Created on first use with the scan modes held at that time; setScanModes later passes new
     * ones in through setMimeTypes.
     */
    val recentUtils: RecentFileObserver by lazy {
        RecentFileObserver(getScanModes())
    }

    /**
     * A single callback instance is shared by every load started from loadData and
     * refreshRecentData.
     */
    val loadCallback: MainRecentLoadCallback by lazy {
        MainRecentLoadCallback(this)
    }

    /**
     * Reads the stored mode under scanModeSPKey; a stored 0 (or nothing stored) falls back to
     * defaultScanMode, so with the default 2 a missing value gives 2 and a stored 1 stays 1.
     */
    val viewModeLiveData: MutableLiveData<Int> by lazy {
        MutableLiveData(
            FileManagerConfig.getInt(scanModeSPKey, 0)
                .takeIf { it != 0 } ?: defaultScanMode)
    }

    /**
     * The decompress sheet now on screen; showDecompressDialog replaces it, and setCurrentPath
     * moves its location.
     */
    private var bottomSheetDialog: CompressConfirmDialog? = null

    private var fileAction: BaseFileAction? = null

    private var actionHandle: ActionHandle? = null

    /**
     * Kept so that onDetailPaused and onConfigurationChanged can reach the detail task started
     * last by showDetail.
     */
    private var detailObserver: FileDetailObserver? = null

    /**
     * Counts the flat file list (fileList2), not the displayed rows, so group headers are not
     * counted.
     */
    fun getItemCount(): Int {
        return (selectionLiveData.value as? RecentViewState)?.fileList2?.size ?: 0
    }

    /**
     * Only view mode 2 gives a grid; 1, any other value or no value gives a list.
     */
    override fun getLayoutType(): SelectionTracker.LAYOUT_TYPE {
        return if (viewModeLiveData.value == 2) {
            SelectionTracker.LAYOUT_TYPE.GRID
        } else {
            SelectionTracker.LAYOUT_TYPE.LIST
        }
    }

    /**
     * This only logs; reloading goes through loadData and refreshRecentData.
     */
    override fun reloadData() {
        FileLogger.d(TAG, "Selection View Model loadData")
    }

    /**
     * Adds keys in bulk and returns false when the list model is not 2, or when loading is off and
     * exactly one item is already selected. Otherwise the result is loadEnabled while the selected
     * count is non-zero (or unknown), and true when it is zero.
     */
    override fun selectItems(keys: List<Number>): Boolean {
        if ((selectionLiveData.value as? RecentViewState)?.modelState?.listModel?.value != 2) {
            return false
        } else {
            // With loading off, a selection of exactly one item blocks further bulk adds.
            if (!loadEnabled && (selectionLiveData.value as? RecentViewState)?.selectedItems?.size == 1) {
                return false
            } else {
                (selectionLiveData.value as? RecentViewState)?.apply {
                    keys.forEach { number ->
                        val it = number.toInt()
                        // A key is added only once, and only if isItemSelectable accepts it
                        // together with the bean found for it in keyMap.
                        if (!selectedItems.contains(it) && isItemSelectable(it, keyMap[it] as? BaseFileBean)) {
                            FileLogger.i(TAG, "selectItems ADD key $it")
                            selectedItems.add(it)
                        }
                    }
                }
                FileLogger.d(TAG, "selectItems mode end, selectSize=${(selectionLiveData.value as? RecentViewState)?.selectedItems?.size}")
                // The state object was changed in place; assigning it again makes LiveData send it
                // to observers.
                selectionLiveData.value = selectionLiveData.value
                val selectSize = (selectionLiveData.value as? RecentViewState)?.selectedItems?.size
                // A null size also counts as non-zero here, so it returns loadEnabled.
                if (selectSize != 0) {
                    return loadEnabled
                } else {
                    return true
                }
            }
        }
    }

    /**
     * True while any of the three operation UIs is showing: the file action, the action handle or
     * the bottom sheet.
     */
    fun isOperationRunning(): Boolean {
        return fileAction?.isShowing() == true || actionHandle?.isShowing() == true || bottomSheetDialog?.isShowing == true
    }

    fun resetRecentUtils() {
        recentUtils.cancelLoad()
    }

    fun dismissBottomSheet() {
        bottomSheetDialog?.dismiss()
        bottomSheetDialog = null
    }

    /**
     * Loads the one-shot flag that checkChangeToSelectMode uses after the next delayed show.
     */
    fun loadChangeToSelectMode() {
        changeToSelectMode = PreferenceUtils.getBoolean(key = "change_to_select_mode")
    }

    fun onDetailPaused() {
        detailObserver?.cancelPendingUpdate()
    }

    fun addSelectedItems(entries: List<BaseRecentEntity>, selectedList: ArrayList<Int>) {
        for (entity in entries) {
            if (entity is RecentFileEntity) {
                isSelected(entity, selectedList)
            }
        }
    }

    /**
     * Drops every child whose absolutePath equals the file's path, fixes each group's itemCount,
     * then removes groups left empty. A group of two with one deleted ends at itemCount 1; with
     * both deleted it is removed.
     */
    fun removeDeletedItems(file: BaseFileBean) {
        val sourceEntities = (selectionLiveData.value as? RecentViewState)?.sourceList ?: return

        for (sourceGroup in sourceEntities) {
            sourceGroup.getChildren().removeIf { sourceFile ->
                if (sourceFile.absolutePath == file.path) {
                    dataChanged = true
                    true
                } else {
                    false
                }
            }
            // The group header's count is kept equal to the children still present.
            sourceGroup.group?.itemCount = sourceGroup.getChildren().size
        }

        // Empty groups are removed only after every group has been trimmed.
        sourceEntities.removeIf { it.getChildren().isEmpty() }
    }

    /**
     * If the flag is set, it is cleared in memory and in preferences before selection mode 2 is
     * set, so it acts only once.
     */
    fun checkChangeToSelectMode() {
        FileLogger.d(TAG, "checkChangeToSelectMode")
        if (changeToSelectMode) {
            exitChangeSelectMode()
            setSelectionMode(2)
        }
    }

    /**
     * Keys come from getItemKey, so the match ignores case in the path.
     */
    fun isSelected(file: RecentFileEntity, selectedKeys: ArrayList<Int>): Boolean {
        return selectedKeys.contains(getItemKey(file))
    }

    /**
     * Finds the first child whose absolutePath is oldPath, moves it to newPath and takes the file
     * name part as its display name. It returns true on that match and false when no child
     * matches. Example: "/sdcard/a.txt" renamed to "/sdcard/b.txt" gets displayName "b.txt".
     */
    fun renameSelectedItem(sourceList: MutableList<ExpandGroupItemEntity>, oldPath: String, newPath: String): Boolean {
        for (sourceGroup in sourceList) {
            sourceGroup.getChildren().forEach { sourceChild ->
                if (sourceChild.absolutePath == oldPath) {
                    sourceChild.apply {
                        this.absolutePath = newPath
                        displayName = FilenameUtils.getName(newPath)
                    }
                    FileLogger.i(TAG, "renameSelectData ")
                    // A new name that FileVisibility.isDotName accepts makes the file leave the
                    // list, and an emptied group goes with it.
                    if (FileVisibility.isDotName(sourceChild.displayName)) {
                        sourceGroup.getChildren().remove(sourceChild)
                        dataChanged = true
                        sourceList.removeIf { it.getChildren().isEmpty() }
                    }
                    // It returns right after the change, so the loop never continues over a list
                    // it has just altered.
                    return true
                }
            }
        }
        sourceList.removeIf { it.getChildren().isEmpty() }
        return false
    }

    /**
     * Shows the refreshed data no sooner than 800 ms after the last pull refresh. A call 300 ms
     * after it waits 500 ms; a call 900 ms after it runs at once. Nothing is posted when no
     * handler is set.
     */
    fun checkNeedShowDelay(data: List<*>?) {
        var delay: Long = 0
        val curTime = SystemClock.elapsedRealtime()
        // Past the 800 ms window the data is shown at once; inside it, the remaining time is
        // waited out.
        if (curTime - lastRefreshTime > 800) {
            delay = 0
        } else {
            delay = 800 - (curTime - lastRefreshTime)
        }
        FileLogger.d(TAG, "checkNeedShowDelay : data size=${data?.size}  data = $data mUiHandler = $uiHandler")
        // Runs on the handler's thread: it sets the rows, then spends or clears the
        // change-to-select flag according to whether the data is empty.
        uiHandler?.postDelayed(
            {
                setUiData(data)
                if (!data.isNullOrEmpty()) {
                    checkChangeToSelectMode()
                } else {
                    exitChangeSelectMode()
                }
                // Message 3 goes to the page's handler after the rows have been handed on.
                uiHandler?.sendEmptyMessage(3)
            },
            delay
        )
    }

    /**
     * Returns to a blank state with no loading and load state 0. It publishes a new
     * RecentViewState with empty lists and keys that shares the existing scanModeState.
     */
    fun resetViewModel() {
        FileLogger.d(TAG, "reset ViewModel")
        loading = false
        loadState = 0
        lastLoadTimeValue = -120000L
        // The same rule as the lazy start value of scanModeState, applied again because
        // loadEnabled or scanModes may have changed since.
        scanModeState.listModel.value = if (loadEnabled && !scanModes.isNullOrEmpty()) {
            2
        } else {
            1
        }
        selectionLiveData.value = RecentViewState(
            ArrayList(),
            ArrayList(),
            ArrayList(),
            scanModeState,
            ArrayList(),
            HashMap()
        )
    }

    /**
     * Flips the view mode between 1 and 2; any value that is not 1, including none, switches to 1.
     */
    fun switchSelectMode(isPersist: Boolean = true) {
        if (viewModeLiveData.value != 1) {
            setViewMode(1, isPersist)
        } else {
            setViewMode(2, isPersist)
        }
    }

    fun exitChangeSelectMode() {
        changeToSelectMode = false
        PreferenceUtils.putValue(key = "change_to_select_mode", value = false)
    }

    /**
     * Only in select mode: it clears the selected keys and rebuilds them from the given beans,
     * with no duplicates. A null list clears the keys without posting the state again.
     */
    fun setSelectedItems(selectItems: List<BaseFileBean>?) {
        (selectionLiveData.value as? RecentViewState)?.let {
            if (isSelectMode()) {
                it.selectedItems.clear()
                if (selectItems != null) {
                    for (item in selectItems) {
                        val key = getItemKey(item)
                        if (!it.selectedItems.contains(key)) {
                            it.selectedItems.add(key)
                        }
                    }
                    selectionLiveData.value = selectionLiveData.value
                }
            }
        }
    }

    /**
     * If the selected count equals the file count, all keys are cleared; otherwise the selection
     * is rebuilt with every file's key. With 3 of 5 selected you end with 5; with 5 of 5 you end
     * with 0.
     */
    fun toggleSelectAll() {
        if ((selectionLiveData.value as? RecentViewState)?.selectedItems?.size == (selectionLiveData.value as? RecentViewState)?.fileList2?.size) {
            (selectionLiveData.value as? RecentViewState)?.selectedItems?.clear()
        } else {
            (selectionLiveData.value as? RecentViewState)?.selectedItems?.clear()
            (selectionLiveData.value as? RecentViewState)?.fileList2?.forEach {
                (selectionLiveData.value as? RecentViewState)?.selectedItems?.add(getItemKey(it))
            }
        }
        // The state is assigned again so observers see the change made in place.
        selectionLiveData.value = selectionLiveData.value
    }

    fun selectItem(item: RecentFileEntity) {
        selectFile(item, false)
    }

    /**
     * Starts a copy of the selection to path; nothing happens if the fragment has no activity or
     * there is no view state.
     */
    fun copyFiles(fragment: Fragment, path: String) {
        fragment.activity?.let { activity ->
            (selectionLiveData.value as? RecentViewState)?.takeIf { it.selectedItems != null }?.let {
                val selectedList = getSelectedItems()
                val actionCopy = FileActionCopy(fragment, selectedList, PathFileWrapper(path))
                // The action returned by attachObserver is kept so that isOperationRunning and
                // releaseRecentOperation can reach it.
                fileAction = actionCopy.attachObserver(
                    CopyFileObserver(activity, this, path, selectedList)
                )
            }
        }
    }

    fun setFileAction(action: BaseFileAction?) {
        fileAction = action
    }

    fun setSelectedFile(file: BaseFileBean?) {
        selectedFile = file
    }

    fun getLoadState(): Int {
        return loadState
    }

    fun setLoadState(loadState: Int) {
        this.loadState = loadState
    }

    /**
     * Like copyFiles, but it moves the selection; isCutAll is set on the action and also given to
     * the observer.
     */
    fun cutFiles(fragment: Fragment, path: String, isCutAll: Boolean) {
        fragment.activity?.let { activity ->
            (selectionLiveData.value as? RecentViewState)?.takeIf { it.selectedItems != null }?.let {
                val selectedList = getSelectedItems()
                val actionCut =
                    FileActionCut(fragment, selectedList, PathFileWrapper(path), 1003)
                // Set before attachObserver, so the move-all flag is in place when the observer is
                // attached.
                actionCut.mIsMoveAll = isCutAll
                fileAction = actionCut.attachObserver(
                    CutFileObserver(activity, this, selectedList, isCutAll, path)
                )
            }
        }
    }

    fun setLastLoadTime(lastLoadTime: Long) {
        this.lastLoadTimeValue = lastLoadTime
    }

    /**
     * Asks an injected FileActionProvider for a delete action and runs it with a
     * DeleteFileCallback; with no provider, actionHandle becomes null and the failure is only
     * logged.
     */
    fun deleteFiles(activity: BaseVMActivity) {
        (selectionLiveData.value as? RecentViewState)?.takeIf { it.selectedItems != null }?.let {
            val selectedList = getSelectedItems()
            val fileActionProvider = Injector.injectFactory<FileActionProvider>()
            actionHandle = fileActionProvider?.let { provider ->
                val isAllSelected =
                    selectedList.size == (selectionLiveData.value as? RecentViewState)?.fileList2?.size
                provider.getFileActionDelete(
                    activity,
                    selectedList,
                    isAllSelected,
                    1003
                )
            }
            // A null result covers both a missing provider and a missing action handle.
            if (actionHandle?.execute(DeleteFileCallback(activity, this, selectedList)) == null) {
                FileLogger.w(TAG, "onDelete failed: action get null")
            }
        }
    }

    fun setLoadType(loadType: Int) {
        this.loadType = loadType
    }

    /**
     * Starts an upload of the selection with the activity given twice, as the action's context and
     * as its second argument.
     */
    fun uploadToCloud(mActivity: ComponentActivity) {
        (selectionLiveData.value as? RecentViewState)?.takeIf { it.selectedItems != null }?.let {
            val selectedList = getSelectedItems()
            fileAction = FileActionCloudDriver(mActivity, selectedList, mActivity).attachObserver(
                CloudDriverObserver(mActivity, this, selectedList)
            )
        }
    }

    fun setDataChanged(changed: Boolean) {
        dataChanged = changed
    }

    /**
     * Compresses the selection into destPath, or next to the first selected file when destPath is
     * empty. An empty selection returns true and does nothing; false means no folder could be
     * found. Example: empty destPath with first item "/sdcard/Docs/a.txt" compresses into
     * "/sdcard/Docs".
     */
    fun compressFiles(
        activity: ComponentActivity,
        destPath: String,
        fileName: String
    ): Boolean {
        val selectedList = getSelectedItems()
        // Nothing to compress still counts as handled.
        if (selectedList.isEmpty()) {
            return true
        }
        var compressDir = destPath
        if (compressDir.isEmpty()) {
            val firstPath = (selectedList[0] as BaseRecentEntity).path
            if (!firstPath.isNullOrEmpty()) {
                compressDir = firstPath.let { File(it).parent }
            }
        }
        // Fails only when neither destPath nor the first item's path gives a folder.
        if (compressDir.isEmpty()) {
            FileLogger.d(TAG, "onCompress failed: dir is null or empty.")
            return false
        }
        val actionCompress = FileActionCompress(activity, selectedList, PathFileWrapper(compressDir), fileName)
        fileAction = actionCompress.attachObserver(CompressFileObserver(activity, this))
        return true
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    /**
     * Two ways in: a single selected item of localType 128 is decompressed with
     * DecompressFileObserver. Otherwise selectedFile, when set, is decompressed with
     * DecompressFileRetryObserver. An empty dir means the file's parent folder, so
     * "/sdcard/Download/f" goes into "/sdcard/Download". The result is false only when no folder
     * can be found.
     */
    fun decompressFiles(activity: ComponentActivity, dir: String?, fileName: String?): Boolean {
        val selectedList = getSelectedItems()
        // The first case requires exactly one selected item whose localType is 128.
        if (selectedList.size == 1 && (selectedList[0] as BaseRecentEntity).localType == 128) {
            val decompressDir = if (dir.isNullOrEmpty()) {
                (selectedList[0] as BaseRecentEntity).path?.let { File(it).parent }
            } else {
                dir
            }
            if (decompressDir.isNullOrEmpty()) {
                FileLogger.d(TAG, "onDecompress failed: dir is null or empty.")
                return false
            }
            val pathFileWrapper = PathFileWrapper(decompressDir)
            val actionDecompress = FileActionDecompress(
                activity,
                selectedList[0] as BaseFileBean,
                pathFileWrapper,
                true,
                null,
                null,
                fileName
            )
            fileAction = actionDecompress.attachObserver(DecompressFileObserver(activity, this))
            // Clearing selectedFile here stops the second case from running a second decompress in
            // the same call.
            selectedFile = null
        }
        // Only reached for a file set through setSelectedFile or the sheet, when the first case
        // did not apply or did not clear it.
        selectedFile?.let { file ->
            val decompressDir = if (dir.isNullOrEmpty()) {
                file.path?.let { File(it).parent }
            } else {
                dir
            }
            if (decompressDir.isNullOrEmpty()) {
                FileLogger.d(TAG, "onDecompress failed: dir is null or empty.")
                return false
            }
            val pathFileWrapper = PathFileWrapper(decompressDir)
            val actionDecompress = FileActionDecompress(
                activity,
                file,
                pathFileWrapper,
                true,
                null,
                null,
                fileName
            )
            fileAction = actionDecompress.attachObserver(DecompressFileRetryObserver(activity, this))
            selectedFile = null
        }
        // True also when neither case applied and nothing was started.
        return true
    }

    /**
     * Keeps the new modes and passes them to the loader; this creates recentUtils if it did not
     * yet exist.
     */
    fun setScanModes(scanModes: Array<String>?) {
        this.scanModes = scanModes
        recentUtils.setMimeTypes(scanModes)
    }

    /**
     * Goes on only when EncryptAppChecker.tryOpenEncryptApp returns true. A callback is registered
     * only if the activity is an EncryptActivity whose controller is not null.
     */
    fun startEncryptFlow(
        mActivity: ComponentActivity
    ) {
        if (!EncryptAppChecker.tryOpenEncryptApp(mActivity)) {
            return
        }
        val activity = mActivity
        if (activity is EncryptActivity) {
            val controller = activity.fileEncryptController
            if (controller != null) {
                controller.registerCallback(
                    EncryptControllerCallback(mActivity, this)
                )
            }
        } else {
            FileLogger.d(TAG, "onClickEncryption not EncryptActivity")
        }
    }

    fun setNeedRefresh(needRefresh: Boolean) {
        this.needRefresh = needRefresh
    }

    /**
     * Encrypts the current selection over the given remote interface. Its observer reports the
     * outcome to actionCallback, or refreshes the list, depending on how the dialog ends.
     */
    fun onClickEncryption(
        activity: ComponentActivity,
        encryptActivity: EncryptActivity,
        serviceInterface: FileEncryptController.RemoteFileOps,
    ) {
        val selectedList = (selectionLiveData.value as? RecentViewState)?.selectedItems ?: return
        FileLogger.d(TAG, "onClickEncryption selectedList.size=${selectedList.size}")
        val selectBaseFileBean = getSelectedItems()
        FileLogger.d(TAG, "onClickEncryption selectBaseFileBean.size=${selectBaseFileBean.size} ")
        val actionEncrypt =
            FileActionEncrypt(
                encryptActivity,
                serviceInterface,
                selectBaseFileBean
            )

        // The selected beans are captured once here, so later changes to the selection do not
        // affect what the result handlers refresh.
        val mActionCallback = object : FileSecurityEncryptObserver(activity) {
            override fun onDialogResult(yesOrNo: Boolean, param: Any?) {
                super.onDialogResult(yesOrNo, param)
                val result = yesOrNo
                val data = param
                FileLogger.d(TAG, "recent page onEncrypt result $result")
                if (result)
                    actionCallback.onEncryptDone(activity, result, data, selectBaseFileBean)
                else {
                    FileLogger.d(TAG, "onActionDone result=false refresh data")
                    // On "no" the list is refreshed 200 ms later, with the selected files removed
                    // from the source groups.
                    uiHandler?.postDelayed(
                        { refreshSelectedData(selectBaseFileBean, true) },
                        200
                    )
                }
            }

            // Dismissal is treated as a cancel: onEncryptCancelled removes the selected files and
            // rebuilds the rows.
            override fun onDismissed() {
                super.onDismissed()
                actionCallback.onEncryptCancelled(selectBaseFileBean)
            }
        }
        fileAction = actionEncrypt.attachObserver(mActionCallback)
    }

    fun setCurrentPath(path: String) {
        bottomSheetDialog?.setLocation(path)
    }

    /**
     * Only a selection of exactly one key opens a file. Its child entities are worked out on IO,
     * then the open runs on Main.
     */
    fun openSelectedFile(mActivity: ComponentActivity) {
        val selectedItems = (selectionLiveData.value as? RecentViewState)?.selectedItems
        if (selectedItems != null && selectedItems.size == 1) {
            val file = getSelectedItems()[0] as BaseRecentEntity
            // getChildEntities may scan the whole file list, so it runs off the main thread.
            viewModelScope.launch(Dispatchers.IO) {
                val childEntities = getChildEntities(file)
                withContext(Dispatchers.Main) {
                    // A null child list is passed as an empty one.
                    OpenFileCoroutine(this@MainRecentViewModel, mActivity, file, ArrayList<Any?>(childEntities ?: emptyList())).run()
                }
            }
        }
    }

    /**
     * The view mode is stored under scanModeSPKey only when isPersist is true, so a switch that is
     * not persisted lasts only as long as this view model.
     */
    fun setViewMode(viewMode: Int, isPersist: Boolean = true) {
        viewModeLiveData.value = viewMode
        if (isPersist) {
            FileManagerConfig.putInt(scanModeSPKey, viewMode)
        }
    }

    /**
     * Renames only when exactly one item is selected.
     */
    fun renameSelected(mActivity: ComponentActivity) {
        val selectedList = getSelectedItems()
        if (selectedList.size == 1) {
            val actionRename = FileActionRename(mActivity, selectedList[0] as BaseFileBean)
            fileAction = actionRename.attachObserver(RenameCallback(mActivity, this, selectedList))
        }
    }

    /**
     * The detail observer is created before the state check, so onDetailPaused and
     * onConfigurationChanged have a target even when no task starts. The event is reported in both
     * cases.
     */
    fun showDetail(
        mActivity: ComponentActivity,
    ) {
        detailObserver = FileDetailObserver(mActivity)
        (selectionLiveData.value as? RecentViewState)?.takeIf { it.selectedItems != null }?.let {
            fileAction = FileDetailTask(
                mActivity,
                getSelectedItems()
            ).attachObserver(
                detailObserver!!
            )
        }
        StatisticsUtils.reportEvent(mActivity, "detail_action")
    }

    /**
     * Passes the sort order and list or grid flag to the loader; nothing is reloaded here.
     */
    fun updateRecentState(sortOrder: Int, isSortListView: Boolean) {
        recentUtils.setSort(sortOrder, isSortListView)
    }

    /**
     * Selection keys are the hash of the path in lower case, using the default locale, so
     * "/sdcard/A.txt" and "/sdcard/a.TXT" get the same key. A null or empty path gets one fixed
     * key shared by all such items.
     */
    fun getItemKey(item: BaseFileBean): Int {
        if (!item.path.isNullOrEmpty()) {
            return item.path!!.lowercase(Locale.getDefault()).hashCode()
        }
        // hash code of the string "null"
        return 3392903
    }

    fun setLoadEnabled(enabled: Boolean) {
        loadEnabled = enabled
    }

    fun getLastLoadTime(): Long {
        return lastLoadTimeValue
    }

    fun getLoadType(): Int {
        return loadType
    }

    /**
     * Runs inside launchSafe; only ExpandGroupItemEntity items from data are kept, and a null list
     * stays null. The dispatcher defaults to IO, while callbacks that already run on Main pass
     * Dispatchers.Main.
     */
    internal fun setUiData(data: List<*>?, dispatcher: CoroutineDispatcher = Dispatchers.IO) {
        FileLogger.d(TAG, "setUiData : data size=${data?.size}")
        launchSafe {
            // The rows carry each group's header before its files, and each group keeps the
            // expand state GroupDateCache holds for its date.
            RecentDataLoadTask(dispatcher, data?.filterIsInstance<ExpandGroupItemEntity>(), this@MainRecentViewModel)()
        }
    }

    fun setUiHandler(handler: Handler?) {
        uiHandler = handler
    }

    /**
     * Compares by reference, letting the page check whether its handler is the one this view model
     * posts to.
     */
    fun isOperationHandler(handler: Handler?): Boolean {
        return uiHandler == handler
    }

    fun isRecentLoading(): Boolean {
        return recentUtils.isLoading()
    }

    fun isLoading(): Boolean {
        return loading
    }

    fun isNeedRefresh(): Boolean {
        return needRefresh
    }

    fun getScanModes(): Array<String>? {
        return scanModes
    }

    fun shareFiles(fragment: Fragment, rect: Rect?) {
        val activity = fragment.activity
        if (activity != null) {
            val actionShareBean = FileActionShare.FileActionShareBean(
                fragment, getSelectedItems(), activity, rect
            )
            fileAction = FileActionShare(
                actionShareBean
            ).attachObserver(
                RecentShareObserver(
                    activity
                )
            )
        }
    }

    /**
     * Reads the changed flag and clears it, so a second call right after returns false.
     */
    fun consumeDataChanged(): Boolean {
        val value = dataChanged
        FileLogger.d(TAG, "get mDataHasChanged: $value")
        dataChanged = false
        return value
    }

    /**
     * Releases the loader when the view model is destroyed; file actions are not cancelled here,
     * as releaseRecentOperation does that.
     */
    override fun onCleared() {
        super.onCleared()
        FileLogger.e(TAG, "onCleared")
        recentUtils.release()
    }

    fun onConfigurationChanged(newConfig: Configuration) {
        detailObserver?.handleConfigChange(newConfig)
    }

    /**
     * Shows a new decompress sheet, dismissing any earlier one, with a folder and base name taken
     * from the selection or from selectedFile. Confirming it runs the callback and then
     * decompressFiles with the chosen path and name.
     */
    fun showDecompressDialog(
        baseVMActivity: ComponentActivity,
        callback: ((String?, String?) -> Unit)? = null,
    ) {
        val selectedList = getSelectedItems()
        // Only one sheet exists at a time; the old one is dismissed before the new one is stored.
        bottomSheetDialog?.dismiss()
        val dialog = CompressConfirmDialog(
            baseVMActivity,
            R.style.COUIFitContentBottomSheetDialog,
            CompressConfirmType.DECOMPRESS
        )
        // Location order: the parent of a single selected localType 128 item, then the parent of
        // selectedFile, then the external SD folder plus "/MyFiles".
        if (selectedList.size == 1 && (selectedList[0] as BaseRecentEntity).localType == 128) {
            val parent = (selectedList[0] as BaseRecentEntity).path?.let { File(it).parent }
            dialog.setLocation(parent ?: (VolumeEnvironment.resolveExternalSdDir(MyApplication.SRC_CONTEXT) + PATH_MY_FILE))
        } else {
            val file = selectedFile
            if (file != null) {
                // A null path of selectedFile is passed as an empty string.
                dialog.setLocation(StorageUtils.getParentPath(file.path ?: ""))
            } else {
                dialog.setLocation(VolumeEnvironment.resolveExternalSdDir(MyApplication.SRC_CONTEXT) + PATH_MY_FILE)
            }
        }
        // The modify button lets the activity switch fragments, but only when it is an
        // ActivityResultHandler.
        dialog.setModifyClickListener { view -> onSheetButtonClick(baseVMActivity, view) }
        if (selectedList.size == 1) {
            // The name is the display name without its last extension: "report.tar.gz" gives
            // "report.tar", and a name with no dot stays as it is.
            dialog.setFileName((selectedList[0] as BaseRecentEntity).displayName?.substringBeforeLast(".") ?: "")
        } else {
            val file = selectedFile
            if (file != null) {
                dialog.setFileName((file.displayName ?: "").substringBeforeLast("."))
            } else {
                FileLogger.e(TAG, "file name is exception")
            }
        }
        // The callback sees the values first, then the decompress starts with the same path and
        // name.
        dialog.setPositiveClickListener { path, fileName ->
            callback?.invoke(path, fileName)
            decompressFiles(
                baseVMActivity,
                path,
                fileName
            )
        }
        // Dismissing the sheet forgets selectedFile, so a later sheet will not use it.
        dialog.setOnDismissListener { onDialogDismiss(it) }
        dialog.show()
        bottomSheetDialog = dialog
    }

    /**
     * Any other activity type ignores the click.
     */
    private fun onSheetButtonClick(activity: ComponentActivity, view: View) {
        if (activity is ActivityResultHandler) {
            activity.transformToNextFragment(10)
        }
    }

    private fun onDialogDismiss(dialog: DialogInterface) {
        selectedFile = null
    }

    /**
     * The bridge gets this view model's actionCallback, so results reported through it rebuild
     * this page's list.
     */
    fun createBridgeImpl(recentOperateBridge: ActivityInfoProvider): ExtendedSelectionListener {
        return RenbeRoImpl(recentOperateBridge, actionCallback)
    }

    /**
     * Cancels both kinds of running action; the bottom sheet is not closed here.
     */
    fun releaseRecentOperation() {
        fileAction?.cancel()
        actionHandle?.cancel()
    }

    /**
     * Only in select mode: it adds the file's key, or removes a key already present when
     * allowDeselect is true. selectItem passes false, so a long press only ever adds.
     */
    fun selectFile(file: BaseFileBean, allowDeselect: Boolean = true) {
        (selectionLiveData.value as? RecentViewState)?.apply {
            if (!isSelectMode()) return
            val itemKey = getItemKey(file)
            if (!selectedItems.contains(itemKey)) {
                selectedItems.add(itemKey)
            } else if (allowDeselect) {
                selectedItems.remove(itemKey)
            }
            selectionLiveData.value = selectionLiveData.value
        }
    }

    /**
     * Only items of localType 4 get child entities, taken from fileList2 by ChildEntityHelper;
     * every other type returns null.
     */
    fun getChildEntities(expItem: BaseFileBean): ArrayList<BaseRecentEntity>? {
        val fileType = expItem.localType
        var childEntities: ArrayList<BaseRecentEntity>? = null
        if (fileType == 4) {
            val allEntityList = (selectionLiveData.value as? RecentViewState)?.fileList2
            FileLogger.d(TAG, "mAllEntityList size=${allEntityList?.size}")
            childEntities = ChildEntityHelper.getChildEntities(expItem, allEntityList)
        }
        return childEntities
    }

    /**
     * Adds a group's children to childList, marked with type 902 and the grid index, but only when
     * the group entity is checked. It returns the file count raised by the number added: a checked
     * group of 4 turns 10 into 14, and an unchecked one leaves 10.
     */
    fun addFilesToList(childList: MutableList<BaseRecentEntity>, expItem: ExpandGroupItemEntity?, itemIndex: RecentGroupEntity?, gridIndex: Int, fileCount: Int): Int {
        var fileCount = fileCount
        if (expItem != null && itemIndex != null && itemIndex.isChecked) {
            for (index in expItem.getChildren().indices) {
                val current: BaseRecentEntity = expItem.getChildren()[index]
                current.run {
                    type = 902
                    position = gridIndex
                }
                childList.add(current)
                fileCount++
            }
        }
        return fileCount
    }

    /**
     * Adds or removes a batch of keys without duplicates, but only in select mode with a non-null
     * list; then it posts the state again.
     */
    fun updateSelectedItems(isAdd: Boolean, localKeyList: ArrayList<Int>?) {
        (selectionLiveData.value as? RecentViewState)?.apply {
            if (localKeyList != null && isSelectMode()) {
                if (isAdd) {
                    for (key in localKeyList) {
                        if (!selectedItems.contains(key)) {
                            selectedItems.add(key)
                        }
                    }
                } else {
                    for (key in localKeyList) {
                        if (selectedItems.contains(key)) {
                            selectedItems.remove(key)
                        }
                    }
                }
                selectionLiveData.value = selectionLiveData.value
            }
        }
    }

    /**
     * Starts a load of the given type from the current source groups. Only type 0 sets the loading
     * flag, and the result arrives in MainRecentLoadCallback.
     */
    fun loadData(type: Int = 0) {
        FileLogger.d(TAG, "loadRecentData: type= $type")
        recentUtils.startLoad(type, (selectionLiveData.value as? RecentViewState)?.sourceList, loadCallback)
        loadType = type
        if (type == 0) {
            loading = true
        }
    }

    /**
     * Rebuilds the rows from sourceList; with isMoveOut false, no files are removed first.
     */
    fun setListAsync(dataList: List<Any>?) {
        refreshSelectedData(dataList, false)
    }

    /**
     * Rebuilds the selected keys from the current selection on Main and posts the same state
     * instance, marked as changed.
     */
    fun refreshSelectedFiles(mActivity: ComponentActivity) {
        (selectionLiveData.value as? RecentViewState)?.takeIf { it.selectedItems != null }?.let {
            val selectedList = getSelectedItems()
            if (selectedList.isEmpty()) return
            mActivity.lifecycleScope.launch(Dispatchers.Main) {
                val selectedKeys = arrayListOf<Int>()
                selectedList.forEach { fileBean ->
                    selectedKeys.add(getItemKey(fileBean))
                }
                (selectionLiveData.value as? RecentViewState)?.let { state ->
                    state.selectedItems.clear()
                    state.selectedItems.addAll(selectedKeys)
                    state.isChangedFlag = true
                    selectionLiveData.postValue(state)
                }
            }
        }
    }

    /**
     * With isMoveOut, each BaseFileBean in dataList is removed from the source groups on the
     * dispatcher given; then the rows are rebuilt from sourceList on that same dispatcher. Items
     * that are not BaseFileBean are skipped.
     */
    fun refreshSelectedData(
        dataList: List<Any>?,
        isMoveOut: Boolean = false,
        dispatcher: CoroutineDispatcher = Dispatchers.IO
    ) {
        launchSafe {
            // The removal is finished before setUiData reads sourceList.
            withContext(dispatcher) {
                if (isMoveOut) {
                    dataList?.forEach { item ->
                        (item as? BaseFileBean)?.let { file -> removeDeletedItems(file) }
                    }
                }
            }
            setUiData((selectionLiveData.value as? RecentViewState)?.sourceList, dispatcher)
        }
    }

    /**
     * The same as setListAsync, but the rebuild runs on Main.
     */
    fun updateListData(dataList: List<Any>?) {
        refreshSelectedData(dataList, false, Dispatchers.Main)
    }

    /**
     * In select mode, a tap on an item that is not flagged as selected toggles it. Otherwise the
     * tap is dropped if FeatureUtils.isClickTooFastAt(101) reports it as too fast, and the
     * four-argument handleItemClick runs inside launchSafe.
     */
    fun handleItemClick(
        activity: BaseVMActivity?,
        baseFile: RecentFileEntity,
        event: MotionEvent?,
        isSelectedItem: Boolean = false,
    ) {
        if (isSelectMode() && !isSelectedItem) {
            selectFile(baseFile)
        } else {
            if (FeatureUtils.isClickTooFastAt(101))
                return
            launchSafe {
                handleItemClick(baseFile, event, activity, this@MainRecentViewModel)
            }
        }
    }

    /**
     * A long press first switches selection mode to 2 when not already in select mode, then adds
     * the item without being able to remove it.
     */
    fun onItemLongClick(activity: BaseVMActivity?, file: RecentFileEntity) {
        if (!isSelectMode()) {
            setSelectionMode(2)
        }
        selectItem(file)
    }

    /**
     * Marks every child of the group with type 902, the group position, its index within the
     * group, the group size and visibility set by isLargeScreen. For 3 children at position 5,
     * count runs 0, 1, 2 and flags is 3 for each.
     */
    fun setItemState(expItem: ExpandGroupItemEntity, position: Int, isLargeScreen: Boolean) {
        val children = expItem.getChildren()
        var index = 0
        val size = children.size
        for (child in children) {
            val localIndex = index
            child.run {
                type = 902
                this.position = position
                // The index is copied into a local first because the lambda is given the child as
                // receiver, not the index.
                count = localIndex
                flags = size
                this.isVisible = isLargeScreen
            }
            index++
        }
    }

    /**
     * When in select mode, it sets selection mode 1 and returns true; otherwise it changes nothing
     * and returns false.
     */
    fun enableSelectMode(): Boolean {
        if (isSelectMode()) {
            setSelectionMode(1)
            return true
        }
        return false
    }

    /**
     * A pull refresh: it records the time for checkNeedShowDelay, then loads type 1 from the
     * current groups. Unlike loadData, it does not set the loading flag.
     */
    fun refreshRecentData() {
        FileLogger.d(TAG, "pullRefreshLoadData")
        lastRefreshTime = SystemClock.elapsedRealtime()
        recentUtils.startLoad(
            1,
            (selectionLiveData.value as? RecentViewState)?.sourceList, loadCallback
        )
        loadType = 1
    }

    /**
     * Rebuilds the rows on IO from the current groups without changing them.
     */
    fun refreshUiData() {
        setUiData((selectionLiveData.value as? RecentViewState)?.sourceList)
    }

    /**
     * Treats a finished drag like the matching action: a recycle-bin delete goes to onDeleteDone,
     * a cut to onCutDone and an encrypt to onEncryptDone. Each one gets the current selection.
     * Encrypt needs a context, and any other operation does nothing.
     */
    fun refreshAfterDragOut(context: Context?, dragOperate: String?) {
        FileLogger.d(TAG, "refreshAfterDragOut dragOperate $dragOperate")
        if (dragOperate == "DRAG_OP_DELETE_TO_RECYCLE_BIN") {
            (selectionLiveData.value as? RecentViewState)?.takeIf { it.selectedItems != null }
                ?.let {
                    val dragFiles = getSelectedItems()
                    actionCallback.onDeleteDone(true, null, dragFiles)
                }
        } else if (dragOperate == "DRAG_OP_CUT") {
            (selectionLiveData.value as? RecentViewState)?.takeIf { it.selectedItems != null }
                ?.let {
                    val dragFiles = getSelectedItems()
                    actionCallback.onCutDone(true, null, dragFiles, true)
                }
        } else if (dragOperate == "DRAG_OP_ENCRYPT") {
            (selectionLiveData.value as? RecentViewState)?.takeIf { it.selectedItems != null }
                ?.let {
                    val dragFiles = getSelectedItems()
                    if (context != null) {
                        actionCallback.onEncryptDone(context, true, null, dragFiles)
                    }
                }
        }
    }

    /**
     * Publishes a new state built from the given lists, marked as changed. postValue lets it be
     * called off the main thread, and the value reaches observers on the main thread.
     */
    fun setAllData(
        sourceList: MutableList<ExpandGroupItemEntity>,
        fileList: MutableList<BaseRecentEntity>,
        allEntityList: MutableList<RecentFileEntity>,
        stateModel: InitStateModel,
        selectedList: ArrayList<Int> = ArrayList(),
        keyMap: HashMap<Int, BaseFileBean> = HashMap()
    ) {
        val r = RecentViewState(
            sourceList, fileList, allEntityList, stateModel, selectedList, keyMap
        )
        // Marked so observers can tell a full data update from a plain selection update.
        r.isChangedFlag = true
        selectionLiveData.postValue(r)
    }

    /**
     * Receives load results and turns them into UI updates according to the load type. It holds
     * the view model weakly, so a load still running cannot keep it alive, and results that arrive
     * after it is gone are dropped.
     */
    class MainRecentLoadCallback(viewModel: MainRecentViewModel) : RecentLoadCallback {
        private val viewModelRef = WeakReference(viewModel)

        /**
         * Type 0 removes pending message 4 and sends message 1. Type 1 resets the load state and
         * goes through the delayed show with null data, which clears the rows and the
         * change-to-select flag. Other types only record the type.
         */
        override fun loadFail(type: Int, obj: Any?) {
            val viewModel = viewModelRef.get() ?: return
            viewModel.setLoadType(type)
            viewModel.setDataChanged(false)
            if (type == 0) {
                viewModel.uiHandler?.removeMessages(4)
                viewModel.uiHandler?.sendEmptyMessage(1)
            } else if (type == 1) {
                viewModel.setLoadState(0)
                viewModel.checkNeedShowDelay(null)
            }
        }

        /**
         * Only logs the last load type; nothing in the UI changes.
         */
        override fun loadInvalid() {
            val viewModel = viewModelRef.get()
            FileLogger.i(TAG, "loadInvalid ${viewModel?.getLoadType()}")
        }

        /**
         * Type 0 shows the list at once and sends message 1. Type 1 stores the refresh time,
         * notifies any injected RecentRefreshListener and shows the list through the 800 ms delay.
         * Type 2 only shows the list. The load type is recorded and the changed flag cleared first
         * in each case.
         */
        override fun loadSucc(type: Int, list: List<*>?) {
            val viewModel = viewModelRef.get()
            if (viewModel == null) {
                FileLogger.d(TAG, "loadSucc viewModel is null")
                return
            }
            viewModel.setLoadType(type)
            viewModel.setDataChanged(false)
            when (type) {
                0 -> {
                    viewModel.uiHandler?.removeMessages(4)
                    viewModel.setLoadState(0)
                    viewModel.setUiData(list)
                    viewModel.uiHandler?.sendEmptyMessage(1)
                }

                1 -> {
                    // Wall-clock time is stored here, while the delay check uses elapsedRealtime.
                    PreferenceUtils.putValue(key = "key_new_files_refresh_last_time", value = System.currentTimeMillis())
                    Injector.injectFactory<RecentRefreshListener>()?.onRefreshed()
                    viewModel.setLoadState(0)
                    viewModel.checkNeedShowDelay(list)
                }

                2 -> viewModel.setUiData(list)
            }
        }
    }

    /**
     * The shared page state: the source groups, the displayed rows, the flat file list, the list
     * model, the selected keys and the key map. Methods of the view model change these lists in
     * place.
     */
    class RecentViewState(
        sourceList: MutableList<ExpandGroupItemEntity>,
        fileList: MutableList<BaseRecentEntity>,
        allEntityList: MutableList<RecentFileEntity>,
        stateModel: InitStateModel,
        selectedList: ArrayList<Int>,
        keyMap: HashMap<Int, BaseFileBean>
    ) : FileListModel(fileList, stateModel, selectedList, keyMap) {

        /**
         * Set to true by setAllData and refreshSelectedFiles; it is never set back to false in
         * this class.
         */
        var isChangedFlag: Boolean = false

        val sourceList: MutableList<ExpandGroupItemEntity> = sourceList

        /**
         * The flat list of every file. Selection counts, select-all and child lookups are measured
         * against it.
         */
        val fileList2: MutableList<RecentFileEntity> = allEntityList

        /**
         * The rows shown: each expanded group's header followed by its files.
         */
        val displayList: MutableList<BaseRecentEntity> = fileList
    }

    /**
     * Inner, so each handler can reach this view model's state, launchSafe and refresh methods;
     * most handlers report statistics built from the count of affected files and the current time.
     */
    inner class ActionCallback {
        fun onUploadCloudDone(context: Context, selectBaseFileBean: List<BaseFileBean>) {
            OptimizeStatisticsUtil.reportOperation(
                OptimizeStatisticsUtil.OperationInfo(
                    selectBaseFileBean.size.toString(),
                    "upload_cloud",
                    FeatureUtils.getDateAndTimeFormat(context, System.currentTimeMillis()),
                    "", selectBaseFileBean
                )
            )
        }

        /**
         * Leaves select mode (mode 1) after the detail page unless a refresh is pending.
         */
        fun onDetailBack() {
            if (!isNeedRefresh()) {
                setSelectionMode(1)
            }
        }

        /**
         * A cancelled delete may have removed some files already: those are dropped from the list.
         */
        fun onDeleteCancelled(selectBaseFileBean: List<BaseFileBean>) {
            launchSafe {
                moveDeleteRefresh(false, this@MainRecentViewModel, selectBaseFileBean, Dispatchers.Main)
            }
        }

        fun onDeleteDone(result: Boolean, data: Any?, selectBaseFileBean: List<BaseFileBean>) {
            FileLogger.d(TAG, "deleteFile onActionDone $result;$data ")
            // The deleted files leave the list and the page leaves selection mode, as after a cancel.
            launchSafe {
                moveDeleteRefresh(false, this@MainRecentViewModel, selectBaseFileBean, Dispatchers.Main)
            }
        }

        /**
         * Only a successful rename that returns a Pair, with a source list present, updates the
         * list. The old path comes from the first selected entity and the new one from the pair's
         * first item. The statistics are reported in every case.
         */
        fun onRenameDone(context: Context, result: Boolean, renameData: Any?, selectBaseFileBean: List<BaseFileBean>) {
            FileLogger.d(TAG, "onClickRename onActionDone $result;$renameData")
            if (result && renameData is Pair<*, *> && (selectionLiveData.value as? RecentViewState)?.sourceList != null) {
                launchSafe {
                    // The source list is changed off Main; the rows are then rebuilt on Main.
                    withContext(Dispatchers.Default) {
                        (selectionLiveData.value as? RecentViewState)?.apply {
                            renameSelectedItem(sourceList, (selectBaseFileBean[0] as? RecentFileEntity)?.absolutePath ?: "",
                                (renameData as Pair<RecentFileEntity, BaseRecentEntity>).first.absolutePath)
                        }
                    }
                    setUiData((selectionLiveData.value as? RecentViewState)?.sourceList, Dispatchers.Main)
                }
            }
            OptimizeStatisticsUtil.reportOperation(
                OptimizeStatisticsUtil.OperationInfo(
                    selectBaseFileBean.size.toString(),
                    "rename",
                    FeatureUtils.getDateAndTimeFormat(context, System.currentTimeMillis()),
                    "", selectBaseFileBean
                )
            )
        }

        /**
         * Rebuilds the rows without removing anything, then reports an "encrypt" statistic.
         */
        fun onEncryptDone(context: Context, result: Boolean, data: Any?, selectBaseFileBean: List<BaseFileBean>) {
            FileLogger.d(TAG, "onClickEncryption onActionDone $result;$data")
            setListAsync(selectBaseFileBean)
            OptimizeStatisticsUtil.reportOperation(
                OptimizeStatisticsUtil.OperationInfo(
                    selectBaseFileBean.size.toString(),
                    "encrypt",
                    FeatureUtils.getDateAndTimeFormat(context, System.currentTimeMillis()),
                    "", selectBaseFileBean
                )
            )
        }

        /**
         * Removes the selected files from the source groups and rebuilds the rows.
         */
        fun onEncryptDoneRefresh(selectBaseFileBean: List<BaseFileBean>) {
            refreshSelectedData(selectBaseFileBean, true)
        }

        /**
         * A cancelled encrypt also removes the selected files from the source groups before the
         * rows are rebuilt.
         */
        fun onEncryptCancelled(selectBaseFileBean: List<BaseFileBean>) {
            FileLogger.d(TAG, "onClickEncryption onActionCancelled")
            refreshSelectedData(selectBaseFileBean, true)
        }

        /**
         * A successful open stores the file as RecentManager's delegate.
         */
        fun onOpenWithDone(context: Context, result: Boolean, baseFile: BaseFileBean, selectBaseFileBean: List<BaseFileBean>) {
            if (result) {
                RecentManager.getInstance().delegate = baseFile
            }
            OptimizeStatisticsUtil.reportOperation(
                OptimizeStatisticsUtil.OperationInfo(
                    selectBaseFileBean.size.toString(),
                    "open_with",
                    FeatureUtils.getDateAndTimeFormat(context, System.currentTimeMillis()),
                    "", selectBaseFileBean
                )
            )
        }

        /**
         * Makes a target path for each copied file under path; files with a null or empty name are
         * skipped. "a.txt" copied to "/sdcard/Dst" gives "/sdcard/Dst/a.txt".
         */
        fun onCopyPathsDone(path: String, selectBaseFileBean: List<BaseFileBean>) {
            val result = mutableListOf<Any>()

            selectBaseFileBean.forEach { fileItem ->
                fileItem.displayName.also {
                    if (!it.isNullOrEmpty()) {
                        File(path, it).absolutePath.let { absolutePath ->
                            result.add(PathFileWrapper(absolutePath))
                        }
                    }
                }
            }
            setListAsync(result)
        }

        /**
         * Like onCopyPathsDone, except that the list also starts with the source beans themselves.
         */
        fun onCopyPathsCancelled(path: String, selectBaseFileBean: List<BaseFileBean>) {
            val result = mutableListOf<Any>()
            result.addAll(selectBaseFileBean)
            selectBaseFileBean.forEach { fileItem ->
                fileItem.displayName.also {
                    if (!it.isNullOrEmpty()) {
                        File(path, it).absolutePath.let { absolutePath ->
                            result.add(PathFileWrapper(absolutePath))
                        }
                    }
                }
            }
            setListAsync(result)
        }

        /**
         * Leaves select mode after the compress flow unless a refresh is pending.
         */
        fun onCompressBack() {
            if (!isNeedRefresh()) {
                setSelectionMode(1)
            }
        }

        /**
         * The files that moved away leave the list; the selection was already ended where the
         * cut started.
         */
        fun onCutDone(result: Boolean, refreshData: Any?, selectBaseFileBean: List<BaseFileBean>, isCopyAction: Boolean = false) {
            FileLogger.d(TAG, "cutFile onActionDone $result;$refreshData")
            launchSafe { moveDeleteRefresh(true, this@MainRecentViewModel, selectBaseFileBean, Dispatchers.Main) }
        }

        /**
         * Always leaves select mode after a decompress, whatever the result.
         */
        fun onDecompressDone(result: Boolean) {
            FileLogger.d(TAG, "onDecompress onActionDone $result")
            setSelectionMode(1)
        }
    }

    /**
     * Turns numeric codes from the bridge into ActionCallback calls. The current selection is
     * fetched from the bridge each time it is needed, and unknown codes are ignored.
     */
    class RenbeRoImpl(
        private val bridge: ActivityInfoProvider,
        private val actionImpl: ActionCallback,
    ) : ExtendedSelectionListener {
        /**
         * Keeps only the BaseFileBean items of the bridge's selection.
         */
        private fun selected(): List<BaseFileBean> = bridge.getSelectedItems().filterIsInstance<BaseFileBean>()

        /**
         * Only action type 12 leads to a refresh that removes the files.
         */
        override fun onItemRemoved(actionType: Int) {
            if (actionType == 12) {
                actionImpl.onEncryptDoneRefresh(selected())
            }
        }

        /**
         * Codes: 3 decompress, 4 rename, 5 encrypt, 7 open with, 8 upload, 11 cut and 12 delete.
         */
        override fun onItemChecked(type: Int, success: Boolean, sourceFile: Any?) {
            when (type) {
                3 ->
                    actionImpl.onDecompressDone(success)
                4 ->
                    actionImpl.onRenameDone(bridge.getAppContext(), success, sourceFile, selected())
                5 ->
                    actionImpl.onEncryptDone(bridge.getAppContext(), success, sourceFile, selected())
                // Expects at least one selected item, because it takes the first element of the
                // selection.
                7 ->
                    actionImpl.onOpenWithDone(bridge.getAppContext(), success, selected()[0], selected())
                8 ->
                    actionImpl.onUploadCloudDone(bridge.getAppContext(), selected())
                11 ->
                    actionImpl.onCutDone(success, sourceFile, selected())
                12 ->
                    actionImpl.onDeleteDone(success, sourceFile, selected())
            }
        }

        /**
         * Codes: 4 back from detail, 5 encrypt cancelled, 10 copy done to the display path, 11
         * copy cancelled in the current directory, and 19 back from compress.
         */
        override fun onSelectionChanged(eventCode: Int) {
            when (eventCode) {
                4 ->
                    actionImpl.onDetailBack()
                5 ->
                    actionImpl.onEncryptCancelled(selected())
                10 ->
                    actionImpl.onCopyPathsDone(bridge.getDisplayPath(), selected())
                11 ->
                    actionImpl.onCopyPathsCancelled(bridge.getCurrentDirectory(), selected())
                19 ->
                    actionImpl.onCompressBack()
            }
        }
    }

    /**
     * TAG is shared with the nested classes for logging; PATH_MY_FILE is added to the external SD
     * folder as the decompress sheet's last fallback location.
     */
    companion object {
        internal const val TAG = "MainRecentViewModel"
        private const val PATH_MY_FILE = "/MyFiles"
    }
}
