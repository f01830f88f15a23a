/*
 * Shows labels as a grid and lets the user select them and act on the selection. Loading runs on
 * IO: it reads every label, builds one header item per label followed by file items and
 * placeholder items, and posts a LabelState into the selection LiveData. Selection is kept twice:
 * as name-hash keys in the state's selectedList and as each item's selected flag. Actions on the
 * selection (rename, pin, delete, share, upload, decompress) snapshot selectedItems() first, then
 * do database or file work and usually return to selection mode 1 and reload. Call setMaxSubCount
 * before loading, because createLabelWrappers reads it to size each label's cells.
 */
package com.oplus.filemanager.filelabel.ui

import android.app.Dialog
import android.database.sqlite.SQLiteException
import android.graphics.Rect
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.velvatra.common.MyApplication as AppContextHolder
import app.base.BaseFileBean
import app.base.BaseSelectionViewModel
import app.base.FileListModel
import app.base.InitStateModel
import com.velvatra.common.base.BaseVMActivity
import app.sort.SortPrefs
import app.sort.SortRecordModeFactory
import com.velvatra.common.utils.ClickUtils
import com.velvatra.common.utils.Logger
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.SettingsUtils
import com.velvatra.common.utils.ToastUtil
import com.velvatra.common.view.DialogUtils as DialogFactory
import com.velvatra.fileoperate.decompress.FileDecompressObserver as DecompressObserver
import com.velvatra.fileoperate.decompress.FileActionDecompress
import com.velvatra.fileoperate.open.FileActionOpen
import com.velvatra.fileoperate.open.FileOpenObserver
import com.oplus.dropdrag.SelectionTracker
import com.oplus.filemanager.action.ValtaNiaAction
import com.oplus.filemanager.action.DocumentExtensionTypeAction
import com.oplus.filemanager.action.FileBrowserAction
import com.oplus.ota.upgrade.OtaUtils
import app.decompress.cache.PreviewCacheHelper as ValtaNiaCache
import app.decompress.cache.PasswordDecompressObserver as ValtaNiaObserver
import app.decompress.cache.ValtaNiaTask as FileActionPreviewCompress
import data.PathFileWrapper as LocalFileBean
import request.helper.RequestHelper
import app.fileaction2.BaseFileActionObserver as DeleteObserver
import com.velvatra.recyclebin.operation.action.FileActionDelete
import com.velvatra.fileoperate.share.FileActionShare
import com.velvatra.fileoperate.clouddriver.CloudUploadResultHandler
import com.velvatra.fileoperate.clouddriver.FileActionCloudDriver
import com.velvatra.fileoperate.share.FileShareObserver as ShareObserver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.db.entity.FileLabelEntity as LabelEntity
import com.oplus.filemanager.provider.FileLabelDbHelper as LabelRepository
import com.oplus.filemanager.provider.FileLabelMappingDBHelper as FileLabelRepository
import labelres.R
import app.loader.ActivityResultHandler as SelectPathHost
import java.io.File

class MainLabelViewMode : BaseSelectionViewModel() {

    /**
     * The decompress-destination dialog from showErrorMessage; an older one is dismissed before it
     * is replaced, and it is cleared when its activity is destroyed, unless a newer dialog has
     * taken its place.
     */
    private var dialog: Dialog? = null
    /**
     * An archive that is waiting for a destination folder; set by showErrorMessage, then used and
     * cleared by decompressSelected.
     */
    private var pendingFile: BaseFileBean? = null
    /**
     * Number of file cells per label in the grid; with the default 0, no file or placeholder items
     * are built.
     */
    private var maxSubCount = 0

    /**
     * 0 means no current label; refreshLabelList fills it with the first label's id, deleteLabel
     * resets it, and addLabel sets it to the new id.
     */
    private var currentLabelId: Long = 0

    /**
     * Shared by every LabelState that postUiState creates; it starts with the value 1.
     */
    private val stateModel = InitStateModel(MutableLiveData<Any>(1))
    /**
     * Receives ERROR_ADD_LABEL_FAILED when a label insert returns no id.
     */
    private val errorLiveData = MutableLiveData<Int>()

    /**
     * Only logs; actual loading goes through loadLabels.
     */
    override fun reloadData() {
        Logger.d(TAG, "Selection View Model loadData")
    }

    /**
     * fileList is always empty when built by postUiState; allEntityList holds every grid item:
     * headers, file items and placeholders.
     */
    class LabelState(
        fileList: List<FileLabelItem>,
        val allEntityList: List<FileLabelItem>,
        stateModel: InitStateModel,
        selectedList: ArrayList<Int>,
        keyMap: HashMap<Int, FileLabelItem>
    ) : FileListModel(
        fileList,
        stateModel,
        selectedList,
        keyMap
    ) {
        /**
         * Counts keys, not items, so it matches the number of labels picked, not cells.
         */
        val selectedCount: Int
            get() = selectedList.size

        /**
         * Only types 0, 1 and 4 can be selected by toggleSelectAll. createLabelWrappers makes
         * types 0 to 3, so here only headers count. Example: 3 labels, each with 2 files,
         * maxSubCount 4 gives 15 items but a count of 3.
         */
        fun countEligible(): Int = allEntityList.count {
            it.getItemType() == 0 || it.getItemType() == 1 || it.getItemType() == 4
        }
    }

    /**
     * Labels are laid out in a grid.
     */
    override fun getLayoutType(): SelectionTracker.LAYOUT_TYPE = SelectionTracker.LAYOUT_TYPE.GRID

    /**
     * Counts every grid item, including file and placeholder cells; 0 before any state is posted.
     */
    override fun getRealFileSize(): Int = stateLiveData().value?.allEntityList?.size ?: 0

    /** The posted label state. */
    @Suppress("UNCHECKED_CAST")
    fun stateLiveData(): MutableLiveData<LabelState> = selectionLiveData as MutableLiveData<LabelState>

    /**
     * Returns a fresh list, so the coroutines below work on a snapshot even if the selection
     * changes later.
     */
    private fun selectedItems(): ArrayList<FileLabelItem> = getSelectedItems().filterIsInstanceTo(ArrayList())

    /**
     * Every item of a label (header, file, placeholder) gets the same key. In the map built by
     * applyLabelData, the last item added for a label is therefore the one kept. Labels whose
     * names hash the same also share a key.
     */
    fun getLabelKey(fileLabelEntityWrapper: FileLabelItem): Int =
        fileLabelEntityWrapper.getLabelEntity().getName().hashCode()

    fun getErrorLiveData(): MutableLiveData<Int> = errorLiveData

    /**
     * Posts 0 to listLiveData before reading; applyLabelData later posts 1, which brackets the
     * load.
     */
    fun loadLabels(isNeedRefreshDB: Boolean = false) {

        viewModelScope.launch(Dispatchers.IO) {
            if (isNeedRefreshDB) {
                // Pruning runs before the list is read, so the counts shown leave out the removed
                // mappings.
                deleteAllUnExistFile()
            }
            listLiveData.postValue(0)
            refreshLabelList()
        }
    }

    /**
     * Walks every mapping of every label. Each path for which RequestHelper.execute returns false
     * is collected, and all of them are removed in one call. A path mapped to two labels is
     * collected twice, and the remove call is skipped when nothing is collected.
     */
    private suspend fun deleteAllUnExistFile() {
        val unExistPaths = ArrayList<String>()
        LabelRepository.getAllLabels().forEach { label ->
            FileLabelRepository.getFileListByLabelId(label.getId())?.forEach { fileEntity ->
                if (!RequestHelper.execute(fileEntity)) {
                    unExistPaths.add(fileEntity.filePath)
                }
            }
        }
        Logger.d(TAG, "deleteAllUnExistFile ${unExistPaths.size}")
        if (unExistPaths.size > 0) {
            FileLabelRepository.removeMappingFileByPaths(unExistPaths)
        }
    }

    /**
     * In selection mode any cell toggles. Otherwise only type 2 file cells react, so header and
     * placeholder taps do nothing, and quick repeat taps are dropped.
     */
    fun onItemClick(activity: BaseVMActivity?, labelWrapper: FileLabelItem) {

        if (isSelectMode()) {
            toggleSelection(labelWrapper)
            return
        } else {
            if (ClickUtils.isFastClick(101)) return
            if (labelWrapper.getItemType() == 2) {
                executeItemClickOnIO(labelWrapper, activity)
            }
        }
    }

    /**
     * Entering mode 2 first clears the item flags left over from before. selectLabel only adds, so
     * long-pressing an item that is already selected keeps it selected.
     */
    fun onItemLongPress(labelWrapper: FileLabelItem) {
        if (!isSelectMode()) {
            setAllSelected(false)
            setSelectionMode(2)
        }

        selectLabel(labelWrapper)
    }

    /**
     * Returns true only when it actually left selection mode, so the caller can tell whether the
     * event was used.
     */
    fun exitSelectionMode(): Boolean {

        if (isSelectMode()) {
            setAllSelected(false)
            setSelectionMode(1)
            return true
        }

        return false
    }

    /**
     * Only the first selected label is renamed. The mode switch and reload happen even when
     * nothing was selected.
     */
    fun renameLabel(newName: String) {
        val labelEntityList = selectedItems()

        viewModelScope.launch(Dispatchers.IO) {
            if (labelEntityList.isNotEmpty()) {
                LabelRepository.renameLabel(labelEntityList[0].getLabelEntity(), newName)
            }

            changeListModeOnMain(1)
            loadLabels()
        }
    }

    /**
     * Pins all selected labels if any of them is unpinned, otherwise unpins them all. Each label
     * gets a distinct time that falls with its index: with 3 labels and base T, they get T+3, T+2
     * and T+1, which keeps their selection order.
     */
    fun pinLabel() {
        val labelEntityList = selectedItems()
        viewModelScope.launch(Dispatchers.IO) {
            val value = hasUnpinnedItem(labelEntityList)
            val baseTime = System.currentTimeMillis()
            labelEntityList.forEachIndexed { index, labelWrapper ->
                try {
                    LabelRepository.updatePin(
                        labelWrapper.getLabelEntity(),
                        value,
                        baseTime + labelEntityList.size - index
                    )
                } catch (e: SQLiteException) {
                    // A failed update is logged and the loop goes on with the remaining labels.
                    Logger.e(TAG, "pinLabel:$e")
                }
            }
            // "1" reports a pin and "2" an unpin.
            val report_value = if (value) "1" else "2"
            SettingsUtils.onEventWithParams(
                AppContextHolder.getAppContext(),
                "label_file_select_operation",
                mapOf("label_operation" to report_value)
            )
            withContext(Dispatchers.Main) {
                setSelectionMode(1)
                // loadLabels starts its own IO coroutine, so calling it from Main does not block.
                loadLabels()
            }
        }
    }

    /**
     * Changes only the item flags; the caller must keep selectedList in line, as toggleSelectAll
     * does.
     */
    fun setAllSelected(selected: Boolean) {
        stateLiveData().value?.let { state ->
            state.allEntityList.forEach { it.selected = selected }
        }
    }

    /**
     * If the number of selected keys equals the number of eligible items, everything is cleared.
     * Otherwise the list is rebuilt from the keys of the eligible items. With no state both sides
     * are null and equal, so the clear branch runs and does nothing.
     */
    fun toggleSelectAll() {
        val selectedSize = stateLiveData().value?.selectedList?.size
        if (selectedSize == stateLiveData().value?.countEligible()) {
            stateLiveData().value?.selectedList?.clear()
            setAllSelected(false)
        } else {
            stateLiveData().value?.selectedList?.clear()
            stateLiveData().value?.allEntityList?.forEach { item ->
                if (item.getItemType() == 0 || item.getItemType() == 1 || item.getItemType() == 4) {
                    stateLiveData().value?.selectedList?.add(getLabelKey(item))
                }
            }
            // Sets the flag on every item, file and placeholder cells included, not only the
            // eligible ones.
            setAllSelected(true)
        }
        // Setting the same object again makes observers fire; setValue requires the main thread.
        stateLiveData().value = stateLiveData().value
    }

    /**
     * Does nothing without a state or outside selection mode. Only the item that was passed gets
     * its flag changed, even though it shares its key with the other items of its label.
     */
    fun toggleSelection(labelEntityWrapper: FileLabelItem, canDeselect: Boolean = true) {
        val state = stateLiveData().value
        if (state != null && isSelectMode()) {
            val key = getLabelKey(labelEntityWrapper)
            if (!state.selectedList.contains(key)) {
                state.selectedList.add(key)
                labelEntityWrapper.selected = true
            } else if (canDeselect) {
                state.selectedList.remove(key)
                labelEntityWrapper.selected = false
            }
            stateLiveData().value = stateLiveData().value
        }
    }

    /**
     * Usually already on IO through loadLabels; this starts a further IO coroutine to build the
     * state.
     */
    fun setUiData(data: List<LabelEntity>?) {
        Logger.d(TAG, "setUiData : data size=${data?.size}")

        viewModelScope.launch(Dispatchers.IO) {
            applyLabelData(data)
        }
    }

    /**
     * Rebuilds all items and keeps only the previously selected keys whose label still exists.
     * Example: keys {A, B} with label B deleted leave {A}. An empty or null list posts an empty
     * state, which drops the selection.
     */
    fun applyLabelData(dataList: List<LabelEntity>?) {
        if (dataList.isNullOrEmpty()) {
            postUiState(
                ArrayList(),
                ArrayList(),
                HashMap()
            )
        } else {
            val newEntityMap = HashMap<Int, FileLabelItem>()
            val newWrapperList = createLabelWrappers(dataList)

            newWrapperList.forEach { entity ->
                newEntityMap[getLabelKey(entity)] = entity
            }

            val selectedKeys = ArrayList<Int>()
            val currentSelectedSize = stateLiveData().value?.selectedList?.size ?: 0

            if (currentSelectedSize > 0) {
                val existingKeys = stateLiveData().value!!.selectedList
                existingKeys.filterTo(selectedKeys) { newEntityMap.containsKey(it) }
            }
            postUiState(newWrapperList, selectedKeys, newEntityMap)
        }
        // Posted on both paths, which marks the loading as finished.
        listLiveData.postValue(1)
    }

    /**
     * Uses postValue, so it can be called from IO threads.
     */
    fun postUiState(
        wrapperList: List<FileLabelItem>,
        selectedKeyList: ArrayList<Int>,
        keyMap: HashMap<Int, FileLabelItem>
    ) {
        val state = LabelState(ArrayList(), wrapperList, stateModel, selectedKeyList, keyMap)
        stateLiveData().postValue(state)
    }

    /**
     * A blocking database read that runs on the caller's thread. The first label becomes current
     * only when none is set yet.
     */
    fun refreshLabelList() {

        val allLabels = LabelRepository.getAllLabels()
        if (currentLabelId == 0L && allLabels.isNotEmpty()) {
            currentLabelId = allLabels.firstOrNull()?.getId() ?: 0L
        }

        setUiData(allLabels.toMutableList())

        OptimizeStatisticsUtil.reportCategoryFileCount(
            1012,
            allLabels.size.toString()
        )
    }

    /**
     * For each label: read its mappings, keep the paths that exist on disk, and sort them with the
     * stored label sort settings. It then adds a header (type 0 with files, type 1 without), up to
     * maxSubCount type 2 file items, and type 3 placeholders to fill the row. With maxSubCount 4:
     * 6 files give a header and 4 files; 2 files give a header, 2 files and 2 placeholders; 0
     * files give a header only.
     */
    fun createLabelWrappers(data: List<LabelEntity>): List<FileLabelItem> {

        val wrapperList = ArrayList<FileLabelItem>()
        val context = AppContextHolder.getAppContext()
        // Sort settings are read once per call and used for every label.
        val supportFeatureValue = SortPrefs.getSortType(context, SortRecordModeFactory.getLabelSortKey())
        val fileTypeCacheKey = SortPrefs.getSortOrder(SortRecordModeFactory.getLabelSortKey())
        val browserType =
            SortPrefs.getSortType(AppContextHolder.getAppContext(), "browser_last")

        for (entity in data) {
            val fileEntities = FileLabelRepository.getFileListByLabelId(entity.getId())
            // A null mapping list stays null, which gives a type 1 header and no file cells.
            val validFileEntities =
                fileEntities?.filterTo(arrayListOf()) { File(it.filePath).exists() }

            val labelFileList = ArrayList<BaseFileBean>()
            // Inside this lambda, entity is the mapping row and shadows the label.
            validFileEntities?.forEach { entity ->
                labelFileList.add(LocalFileBean(entity.filePath))
            }
            DocumentExtensionTypeAction.sortFiles(
                labelFileList,
                supportFeatureValue,
                browserType,
                isDesc = fileTypeCacheKey,
                ignoreHeadLabel = false
            )

            // Beans without a path are left out, so file.data!! below is never reached with null.
            val sortList = ArrayList<BaseFileBean>()
            labelFileList.forEach { file ->
                if (file.data != null) {
                    sortList.add(file)
                }
            }

            // Item types: 0 label with files, 1 empty label, 2 file entry, 3 placeholder slot
            wrapperList.add(
                FileLabelItem(entity).apply {
                    // Each item carries only the mapping rows whose file existed when this list
                    // was built; the share, delete and upload actions use this list.
                    this.setFileEntities(validFileEntities)
                    this.setItemType(if ((validFileEntities?.size ?: 0) > 0) 0 else 1)
                }
            )
            if (sortList.isNotEmpty()) {
                val displayFiles = if (sortList.size <= maxSubCount) {
                    sortList
                } else {
                    sortList.subList(0, maxSubCount)
                }
                displayFiles.forEach { file ->
                    wrapperList.add(
                        FileLabelItem(entity).apply {
                            this.setFileEntities(validFileEntities)
                            this.setItemType(2)
                            // This adds one database lookup per file shown.
                            this.setFileEntity(
                                FileLabelRepository.getFileByLabelIdAndPath(
                                    entity.getId(),
                                    file.data!!
                                )
                            )
                        }
                    )
                }
                // Placeholders keep each label that has files at header plus maxSubCount cells.
                if (displayFiles.size < maxSubCount) {
                    val emptySlots = maxSubCount - displayFiles.size
                    for (i in 0 until emptySlots) {
                        wrapperList.add(
                            FileLabelItem(entity).apply {
                                this.setFileEntities(validFileEntities)
                                this.setItemType(3)
                            }
                        )
                    }
                }
            }
        }
        return wrapperList
    }

    /**
     * Deleting the current label resets currentLabelId, so the next refresh picks the first
     * remaining label. Each delete has its own try, so one failure does not stop the others.
     */
    fun deleteLabel() {

        val labelEntityList = selectedItems()

        viewModelScope.launch(Dispatchers.IO) {

            labelEntityList.forEach { wrapper ->
                if (wrapper.getLabelEntity().getId() == getCurrentLabelId()) {
                    setCurrentLabelId(0)
                }

                try {
                    LabelRepository.deleteLabel(wrapper.getLabelEntity())
                } catch (e: SQLiteException) {
                    Logger.e(TAG, "deleteLabel:$e")
                }
            }

            changeListModeOnMain(1)
            loadLabels()
        }
    }

    /**
     * setSelectionMode must run on the main thread, even when called from IO coroutines.
     */
    suspend fun changeListModeOnMain(model: Int) {
        withContext(Dispatchers.Main) {
            setSelectionMode(model)
        }
    }

    /**
     * Builds a bean from the item's mapping, with localType 1 when no mapping exists, and checks
     * on IO whether it exists. Special files go to FileBrowserAction.openFileLabel and other files
     * to executeFileActionOrOpen; a missing file shows a toast. With a null activity, only the
     * existence check runs.
     */
    fun executeItemClickOnIO(labelWrapper: FileLabelItem, activity: BaseVMActivity?) {
        viewModelScope.launch(Dispatchers.IO) {
            val fileExist = BaseFileBean().apply {
                this.data = labelWrapper.getFileEntity()?.filePath
                localType = labelWrapper.getFileEntity()?.localType ?: 1
            }
            if (!fileExist.isSpecialFile) {
                if (fileExist.checkExist()) {
                    activity?.let { executeFileActionOrOpen(fileExist, it) }
                } else {
                    ToastUtil.show(R.string.toast_file_not_exist)
                }
            } else {
                if (fileExist.checkExist()) {
                    activity?.let { FileBrowserAction.openFileLabel(it, fileExist.data) }
                } else {
                    ToastUtil.show(R.string.toast_file_not_exist)
                }
            }
        }
    }

    /**
     * Shares every mapped file of the selected labels, not only the cells shown. Nothing happens
     * when the fragment is detached, and the selection mode is left unchanged.
     */
    fun shareLabel(fragment: Fragment, rect: Rect?) {
        val context = fragment.activity ?: return
        val fileList = collectSelectedFiles()
        FileActionShare(FileActionShare.FileActionShareBean(fragment, fileList, context, rect))
            .execute(object : ShareObserver(context) {
                override fun onActionDone(isSuccess: Boolean, receiver: Any?) {
                    Logger.d(
                        TAG,
                        "shareLabel onActionDone:$isSuccess ; $receiver"
                    )
                }
            })
    }

    /**
     * Files whose localType is not 128 open through FileActionOpen, marked as coming from a file
     * label. Archives are previewed only when OtaUtils.checkOzipFile returns false; when it
     * returns true, this method does nothing further.
     */
    private suspend fun executeFileActionOrOpen(bean: BaseFileBean, activity: BaseVMActivity) {

        SettingsUtils.onEvent(
            AppContextHolder.getAppContext(),
            "recent_file_open"
        )
        // 128 marks a compressed archive
        if (bean.localType != 128) {
            FileActionOpen.Companion
                .Builder(activity, bean)
                .setFromFileLabel(true)
                .build()
                .execute(object : FileOpenObserver(activity) {
                    override fun onActionDone(isSuccess: Boolean, receiver: Any?) {
                        Logger.d(TAG, "FileActionOpen onActionDone $isSuccess")
                    }
                })
        } else if (!OtaUtils.checkOzipFile(
                activity,
                bean
            )
        ) {
            val fileActionListener = object : DecompressObserver(activity) {
                override fun onActionDone(isSuccess: Boolean, receiver: Any?) {
                    Logger.d(TAG, "FileActionOpen onActionDone $isSuccess")
                }

                override fun onDialogClosed() {
                    Logger.d(TAG, "FileActionOpen onActionCancelled")
                }

                override fun onDismissed() {
                    Logger.d(TAG, "FileActionOpen onActionReloadData")
                }
            }
            FileActionPreviewCompress(activity, bean, fileActionListener)
                .execute(object : ValtaNiaObserver(activity) {
                    override fun onActionDone(isSuccess: Boolean, receiver: Any?) {
                        Logger.d(TAG, "FileActionPreviewCompress onActionDone $isSuccess")
                        // A successful result must be a Pair whose second value is null or a Map;
                        // any other shape is dropped without a message.
                        if (isSuccess && receiver is Pair<*, *>) {
                            val packageList = receiver.second
                            if (packageList == null || packageList is Map<*, *>) {
                                ValtaNiaCache.restoreCache(packageList as? Map<*, *>)
                                ValtaNiaAction.startValtaNiaActivity(
                                    activity,
                                    bean.data
                                )
                            }
                        }
                        if (!isSuccess) {
                            ToastUtil.show(com.velvatra.common.R.string.compress_preview_failed)
                        }
                    }

                    override fun onDialogClosed() {
                        Logger.d(TAG, "FileActionOpen onActionCancelled")
                    }

                    override fun onDismissed() {
                        Logger.d(TAG, "FileActionOpen onActionReloadData")
                    }

                    // Keeps the archive as pendingFile and opens a destination dialog. Choice 0
                    // decompresses now with a null folder, so decompressSelected falls back to the
                    // archive's own folder. Choice 1 asks the host activity to pick a path, using
                    // request 10 when the activity is a SelectPathHost.
                    override fun showErrorMessage(pkgName: String) {
                        setPendingFile(bean)
                        this@MainLabelViewMode.dialog?.dismiss()
                        this@MainLabelViewMode.dialog = DialogFactory.createDecompressPathDialog(
                            activity,
                            false,
                            { _, which ->
                                if (which == 0) {
                                    decompressSelected(activity, null)
                                    setSelectionMode(1)
                                } else if (which == 1) {
                                    if (activity is SelectPathHost) {
                                        activity.showSelectPathDialog(10)
                                    }
                                } else {
                                    Logger.d(TAG, "onSelectDecompressDest click ignore: $which")
                                }
                            },
                            "",
                            pkgName
                        )
                        // Holding this exact dialog lets the destroy handler below close it
                        // without clearing a newer dialog stored in the field.
                        val shownDialog = this@MainLabelViewMode.dialog
                        activity.lifecycle.addObserver(object : LifecycleEventObserver {
                            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                                if (event == Lifecycle.Event.ON_DESTROY) {
                                    source.lifecycle.removeObserver(this)
                                    shownDialog?.dismiss()
                                    if (this@MainLabelViewMode.dialog === shownDialog) {
                                        this@MainLabelViewMode.dialog = null
                                    }
                                }
                            }
                        })
                    }
                })
        }
    }

    /**
     * Returns when the fragment is detached or no state exists. It deletes every mapped file of
     * the selected labels, and ends selection mode when the action reports done, whether it worked
     * or not.
     */
    fun deleteSelectedFiles(fragment: Fragment) {
        val context = fragment.activity ?: return
        if (stateLiveData().value?.selectedList == null) {
            return
        }

        val fileList = collectSelectedFiles()
        FileActionDelete(context, fileList, false, 0, 0, false)
            .execute(object : DeleteObserver(context) {
                override fun onActionDone(isSuccess: Boolean, receiver: Any?) {
                    super.onActionDone(isSuccess, receiver)
                    setSelectionMode(1)
                }
            })
    }

    /**
     * @param activity 解压时用
     * @param  decompressFileDir 解压时用
     * 解压文件并展示结果
     */
    fun decompressSelected(activity: ComponentActivity, decompressFileDir: String?): Boolean {
        // The parameter is copied into a local var so the fallback folder can be written back to
        // it.
        var decompressFileDir = decompressFileDir
        val labelEntityList = selectedItems()
        // A single selected archive item is decompressed directly, and pendingFile is cleared so
        // the second branch is skipped. Returns false only when the folder resolves empty; it
        // returns true even when nothing was decompressed.
        if (labelEntityList.size == 1) {
            if (labelEntityList[0].localType == 128) {
                decompressFileDir = resolveDecompressDir(decompressFileDir, labelEntityList[0])
                if (decompressFileDir.isNullOrEmpty()) {
                    Logger.d(TAG, "onDecompress failed: dir is null or empty.")
                    return false
                }
                decompressFile(activity, labelEntityList[0], LocalFileBean(decompressFileDir))
                pendingFile = null
            }
        }
        pendingFile?.let { file ->
            decompressFileDir = resolveDecompressDir(decompressFileDir, file)
            if (decompressFileDir.isNullOrEmpty()) {
                Logger.d(TAG, "onDecompress failed: dir is null or empty.")
                return false
            }
            decompressFile(activity, file, LocalFileBean(decompressFileDir ?: ""))
            pendingFile = null
        }
        return true
    }

    /**
     * A given folder always wins; otherwise the file's parent folder is used. For example,
     * "/sdcard/a/b.zip" gives "/sdcard/a". A bare name such as "b.zip" has no parent and gives
     * null, which makes the caller return false.
     */
    fun resolveDecompressDir(decompressDir: String?, it: BaseFileBean): String? {
        return if (decompressDir.isNullOrEmpty()) {
            if (!it.data.isNullOrEmpty()) {
                File(it.data!!).parent
            } else {
                decompressDir

            }
        } else {
            decompressDir
        }
    }

    /**
     * Requires at least one selected item; with none, indexing [0] throws.
     */
    fun getFirstLabelPath(): String? = selectedItems()[0].getLabelEntity().getName()

    /**
     * Flattens the mapping rows of each selected item into new beans, copying the path and
     * localType.
     */
    fun collectSelectedFiles(): List<BaseFileBean> {
        val fileList = ArrayList<BaseFileBean>()
        selectedItems().forEach { wrapper ->
            wrapper.getFileEntities()?.forEach { entity ->
                fileList.add(BaseFileBean().apply {
                    data = entity.filePath
                    localType = entity.localType
                })
            }
        }
        return fileList
    }

    /**
     * Adds up getFileCount over the selected items; 0 when nothing is selected.
     */
    fun getTotalFileCount(): Int {
        var total = 0
        selectedItems().forEach { total += it.getFileCount() }
        return total
    }

    /**
     * Used only on the next load; items already built keep their cells.
     */
    fun setMaxSubCount(count: Int) {
        maxSubCount = count
    }

    fun getCurrentLabelId(): Long = currentLabelId

    /**
     * Add-only selection: an item that is already selected stays selected.
     */
    fun selectLabel(label: FileLabelItem) = toggleSelection(label, false)

    fun setPendingFile(data: BaseFileBean?) {
        this.pendingFile = data
    }

    fun getPendingFile(): BaseFileBean? = pendingFile

    /**
     * An empty list gives false.
     */
    fun hasUnpinnedItem(items: ArrayList<FileLabelItem>): Boolean = items.any { !it.getLabelEntity().isPinned }

    fun setCurrentLabelId(labelId: Long) {
        currentLabelId = labelId
    }

    /**
     * On completion, selection mode returns to 1 whatever the result.
     */
    fun decompressFile(activity: ComponentActivity, sourceFile: BaseFileBean, destParentFile: BaseFileBean) {

        FileActionDecompress(
            activity,
            sourceFile,
            destParentFile,
            true
        ).execute(object : DecompressObserver(activity) {
            override fun onActionDone(isSuccess: Boolean, receiver: Any?) {
                Logger.d(TAG, "onDecompress onActionDone $isSuccess")
                setSelectionMode(1)
            }

            override fun onDialogClosed() {
                Logger.d(TAG, "onDecompress onActionCancelled ")
            }

            override fun onDismissed() {
                Logger.d(TAG, "onDecompress onActionCancelled ")
            }
        }
        )
    }

    /**
     * Also true when nothing is selected, because an empty list has no unpinned item.
     */
    fun allItemsPinned(): Boolean = !hasUnpinnedItem(selectedItems())

    /** The files of the selected labels go to the cloud drive; selection mode ends afterwards. */
    fun uploadToCloud(fragment: Fragment) {
        val activity = fragment.activity ?: return
        FileActionCloudDriver(fragment, collectSelectedFiles(), activity)
            .attachObserver(object : CloudUploadResultHandler(activity) {
                // Both the result and the extra value are ignored.
                override fun onDialogResult(success: Boolean, extra: Any?) {
                    setSelectionMode(1)
                }
            })
    }

    /**
     * The new label gets id 0, a creation time and zero values for the other fields. On success it
     * becomes current and the list reloads; a null id posts error 20. The mode switch runs in both
     * cases.
     */
    fun addLabel(name: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val labelId = LabelRepository.insertLabel(
                LabelEntity(
                    0L,
                    name,
                    0,
                    0,
                    0L,
                    System.currentTimeMillis()
                )
            )
            if (labelId != null) {
                setCurrentLabelId(labelId)
                loadLabels()
            } else {
                getErrorLiveData().postValue(ERROR_ADD_LABEL_FAILED)
            }
            changeListModeOnMain(1)
        }
    }

    fun getStateModel(): InitStateModel = stateModel

    /**
     * Counts the eligible items in the whole list, not the selected ones, against the limit of
     * 1000.
     */
    fun isOverLimit(): Boolean = (stateLiveData().value?.countEligible() ?: 0) >= MAX_SELECTION_LIMIT

    /**
     * ERROR_ADD_LABEL_FAILED is the value posted to errorLiveData; MAX_SELECTION_LIMIT is used
     * only by isOverLimit.
     */
    companion object {
        private const val TAG = "MainLabelViewMode"
        private const val ERROR_ADD_LABEL_FAILED = 20
        private const val MAX_SELECTION_LIMIT = 1000
    }
}
