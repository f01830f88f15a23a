/*
 * Backs the global search result list: it counts which rows can be selected, routes a tapped row
 * to the handler for its kind, picks the bottom navigation type and dispatches deletion of the
 * selection. Every count and decision reads the row list held by the parent's selection state and
 * live data, together with the parent's selected items. Clicks always call the parent handler
 * first and then branch on the row's local type or class. Deletion sorts the selection into local,
 * cloud, DFM or mixed groups. Each delete path that succeeds sets selection mode 1, prunes the
 * deleted rows from the shown list and asks a BaseVMActivity to refresh.
 */
package com.oplus.filemanager.category.globalsearch.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import androidx.activity.ComponentActivity
import app.activity.ActivityCallbacks
import app.animation.VolumeEnvironment
import app.base.BaseCursorItem
import app.base.BaseFileBean
import app.base.FileListModel
import app.base.DriveFileWrapper
import app.base.RemoteFileBean
import app.base.ThirdAppFileWrapper
import app.fileaction.FileActionProvider
import cloud2.CloudDriveNavigator
import com.velvatra.common.MyApplication
import com.velvatra.common.R
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.navigation.NavigationType
import com.velvatra.common.utils.BuildFlags
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.ToastUtils
import com.velvatra.common.utils.TrackingUtils
import com.velvatra.fileoperate.FileOperatorListenerImpl
import com.google.gson.Gson
import com.oplus.dropdrag.SelectionTracker
import com.oplus.filemanager.category.globalsearch.bean.MoreFileWrapper
import com.oplus.filemanager.category.globalsearch.bean.SearchDfmFileWrapper
import com.oplus.filemanager.category.globalsearch.bean.SearchLabelBean
import com.oplus.filemanager.category.globalsearch.operate.MixFileDeleteAction
import com.oplus.filemanager.category.globalsearch.operate.MixFileDeleteObserver
import com.oplus.filemanager.interfaze.privacy.CollectPrivacyUtils
import data.PathFileWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import simulate.LogController
import java.io.File
import java.util.ArrayList
import ui.hooks.ActionCallback

class GlobalSearchNormalViewModel : GlobalSearchFragmentViewModel() {

    companion object {
        private const val TAG = "GlobalSearchNormalViewModel"
        /**
         * Passed as the last argument when the sub-label list screen is opened from a label
         * result.
         */
        const val DEFAULT_FILTER_BYTE_SIZE = 5000000
    }

    /**
     * @return 全选状态返回 true，非全选状态返回 false
     */
    fun isAllSelected(): Boolean {
        // The selected count comes from the parent's selected items, while the target depends on
        // remoteSelectionState. With remote selection on and 3 remote rows, selecting those 3
        // returns true.
        val mSelectedItemSize = getSelectedItems().size
        val listSize = getSelectableCount()
        // Compares against the selectable entries only, not headers or more entries. An empty list
        // with no selection counts as all selected.
        val areAllSelected = mSelectedItemSize == listSize
        FileLogger.debugWithTag(TAG, "checkSelectAll $areAllSelected")
        return areAllSelected
    }

    /**
     * Counts rows that isPlainItem accepts, excluding third-party app rows. A row that is not a
     * BaseFileBean reaches isPlainItem as null through the safe cast. A missing state or list
     * gives 0.
     */
    override fun getRealFileSize(): Int {
        val canSelectItemCount = selectionState.value?.fileList?.count {
            isPlainItem(it as? BaseFileBean) && it !is ThirdAppFileWrapper
        } ?: 0
        FileLogger.infoWithTag(TAG, "getRealFileSize canSelectItemCount $canSelectItemCount")
        return canSelectItemCount
    }

    override fun getLayoutType(): SelectionTracker.LAYOUT_TYPE {
        return SelectionTracker.LAYOUT_TYPE.LIST
    }

    /**
     * remoteSelectionState has three cases: true counts only remote rows, false counts real rows
     * minus remote rows, and null counts all real rows. With 10 real rows and 3 remote rows, false
     * gives 7 and true gives 3.
     */
    override fun getSelectableCount(): Int {
        val remoteSelection = remoteSelectionState
        val remoteListSize = selectionState.value?.fileList?.filterIsInstance<RemoteFileBean>()?.size ?: 0
        val realFileSize = getRealFileSize()
        val canSelectFileSize = when (remoteSelection) {
            true -> remoteListSize
            false -> realFileSize - remoteListSize
            else -> realFileSize
        }
        FileLogger.debugWithTag(
            TAG,
            "getCanSelectFileSize remote Select：" +
                "$remoteSelection count:$remoteListSize, real:$realFileSize" +
                " canSelect:$canSelectFileSize"
        )
        return canSelectFileSize
    }

    /**
     * Each label, drive, cursor, third-party app, remote or path row adds one, and each
     * MoreFileWrapper adds its moreCount instead. For 2 labels, 1 drive row and a MoreFileWrapper
     * with moreCount 5, the result is 8.
     */
    override fun getSelectedCountLimit(): Int {
        var totalFileSize = 0
        selectionState.value?.fileList?.forEach {
            if (it is SearchLabelBean ||
                it is DriveFileWrapper ||
                it is BaseCursorItem ||
                it is ThirdAppFileWrapper ||
                it is RemoteFileBean ||
                it is PathFileWrapper
            ) {
                totalFileSize++
            }
            if (it is MoreFileWrapper) {
                totalFileSize += it.moreCount
            }
        }
        FileLogger.infoWithTag(TAG, "getTotalFileSize $totalFileSize")
        return totalFileSize
    }

    override fun onFileClick(activity: ComponentActivity, file: BaseFileBean, ev: MotionEvent?, clickedView: ArrayList<*>?): Boolean {
        // The parent handler runs for every click, including rows this method then reports as
        // unhandled.
        super.onFileClick(activity, file, ev, clickedView)
        when {
            // Checked before the class tests, so a label, drive or remote row whose localType is 2
            // opens as a common file. The result is true when a branch handled the row and false
            // otherwise.
            file.localType == 2 -> {
                onClickCommonFile(activity, file)
                return true
            }

            file is SearchLabelBean -> {
                onClickLabelFile(activity, file)
                return true
            }

            file is DriveFileWrapper -> {
                onClickDriveFile(activity, file)
                return true
            }

            file is ThirdAppFileWrapper -> {
                onClickThirdAppFile(activity, file)
                return true
            }

            file is RemoteFileBean -> {
                onClickMediaFile(activity, file)
                return true
            }

            else -> return false
        }
    }

    private fun onClickDriveFile(activity: Activity, driveFile: DriveFileWrapper) {
        FileLogger.debugWithTag(TAG, "onClickDriveFile $driveFile")
        // Folders are ignored. Tencent rows are passed by url, and Kingssoft rows are passed by id
        // and title. A row that is neither, or a missing navigator, does nothing.
        if (driveFile.isFolder()) {
            FileLogger.warnWithTag(TAG, "onClickDriveFile file is dir!!!")
            return
        }
        val cloudNavigator = LazyResolver.injectFactory<CloudDriveNavigator>()
        if (driveFile.isTencent()) {
            cloudNavigator?.uploadToCloud(activity, driveFile.url, driveFile.type)
        } else {
            if (driveFile.isKingssoft()) {
                cloudNavigator?.downloadFromCloud(activity, driveFile.id, driveFile.title, driveFile.type)
            }
        }
    }

    private fun onClickCommonFile(activity: ComponentActivity, file: BaseFileBean) {
        launchSafe {
            // Runs inside launchSafe. A missing file shows a toast, and a null path returns with
            // no message.
            if (!file.checkExists()) {
                ToastUtils.showShortToast(R.string.toast_file_not_exist)
                return@launchSafe
            }
            val filePath = file.path ?: return@launchSafe
            val context = activity as Context
            val intent = Intent()
            val isInStorageRoot = VolumeEnvironment.isInStorageRoot(context, filePath)
            val isUnderOtgPath = VolumeEnvironment.isUnderOtgPath(context, filePath)
            // Paths under the storage root or an OTG mount open the OTG browser activity by
            // explicit class name, with a one-item path list and the OTG title. Any other path is
            // sent as a browse action carrying CurrentDir.
            if (isInStorageRoot || isUnderOtgPath) {
                val otgFileList = ArrayList<String>()
                intent.setClassName(context.packageName, "com.oplus.filebrowser.otg.OtgFileBrowserActivity")
                otgFileList.add(filePath)
                intent.putStringArrayListExtra("OTG_LIST_PATH", otgFileList)
                intent.putExtra("TITLE_RES_ID", R.string.storage_otg)
                intent.putExtra("TITLE", context.getString(R.string.storage_otg))
            } else {
                intent.action = "oplus.intent.action.filemanager.BROWSER_FILE"
                intent.putExtra("CurrentDir", filePath)
            }

            // Set on both intent forms before starting.
            intent.putExtra("fromDetail", true)
            context.startActivity(intent)
        }
    }

    private fun onClickLabelFile(activity: ComponentActivity, labelFile: SearchLabelBean) {
        launchSafe {
            var isFilter = false
            // The file work runs off the main thread. The sub-label screen is started back on Main
            // only after the write has finished.
            withContext(Dispatchers.Default) {
                // The list counts as filtered when the label has fewer children than result items.
                // For example, 3 children against 5 results gives true.
                isFilter = labelFile.children.size < labelFile.resultItems.size
                if (isFilter) {
                    // Only a filtered label writes its children as JSON into the fixed file in
                    // filesDir, and writeText replaces any earlier content. An unfiltered label
                    // leaves the file untouched and passes isFilter false.
                    val content = Gson().toJson(labelFile.children)
                    val labelMappingFile = File(MyApplication.getContext().filesDir, "label_filter_mapping_content")
                    if (!labelMappingFile.exists()) {
                        labelMappingFile.createNewFile()
                    }
                    labelMappingFile.writeText(content)
                }
            }
            TrackingUtils.reportSimpleEvent(MyApplication.getContext(), "label_search_result_click")
            // 跳转子标签
            withContext(Dispatchers.Main) {
                val activityCallbacks = LazyResolver.injectFactory<ActivityCallbacks>()
                activityCallbacks?.startSubLabelListActivity(
                    activity,
                    labelFile.labelEntity.entityId,
                    labelFile.labelEntity.labelName,
                    isFilter,
                    true,
                    DEFAULT_FILTER_BYTE_SIZE
                )
            }
        }
    }

    private fun onClickMediaFile(activity: ComponentActivity, file: RemoteFileBean) {
        // A remote media row is downloaded on its own, as a one-element list with the flag set to
        // true.
        downloadRemoteFile(activity, true, listOf(file))
    }

    private fun onClickThirdAppFile(activity: ComponentActivity, fileItem: ThirdAppFileWrapper) {
        val logController = LazyResolver.injectFactory<LogController>()
        // Without an injected LogController the click is only logged. No privacy collection or
        // jump happens in that case.
        if (logController == null) {
            FileLogger.infoWithTag(TAG, "jumpToThirdAppAuto: SimulateClickApi is not integrated")
            return
        }
        CollectPrivacyUtils.collectInstalledAppList(fileItem.getSourcePackage())
        // A null display name is sent as an empty string.
        logController.jumpToThirdAppAuto(activity, fileItem.displayName ?: "", fileItem.getSourcePackage())
    }

    override fun getNavigationType(requestCode: Int): NavigationType {
        return when (requestCode) {
            // These request codes keep the parent's navigation type. 2054 is also the request code
            // deleteDfmFiles passes to the delete action.
            1001, 2054 -> {
                super.getNavigationType(requestCode)
            }

            else -> {
                val fileListModel = selectionLiveData.value
                // A missing model or list falls back to DEFAULT.
                val fileList = fileListModel?.fileList ?: return NavigationType.DEFAULT
                val selectList = getSelectedItems()
                // Each pair holds local count first and drive count second, once for the whole
                // list and once for the selection.
                val allTypePair = countFileTypes(fileList.filterIsInstance<BaseFileBean>())
                val selectTypePair = countFileTypes(selectList)

                var hasAllLocalType = allTypePair.first > 0
                var hasAllDriveType = allTypePair.second > 0
                var hasLocalType = selectTypePair.first > 0
                var hasDriveType = selectTypePair.second > 0
                val onlySelectRemoteFile = containsRemoteFile(selectList)

                FileLogger.debugWithTag(
                    TAG,
                    "getNavigationType all:$allTypePair；" +
                        " select:$selectTypePair " +
                        "onlySelectRemoteFile:$onlySelectRemoteFile"
                )

                // The order decides the result. A positive containsRemoteFile on the selection
                // wins first. A list with no drive rows gives DEFAULT, and a list with no local
                // rows gives FILE_DRIVE. A mixed list gives FILE_DRIVE only when drive rows are
                // selected with no local ones. With 2 local and 3 drive rows, selecting 1 drive
                // row gives FILE_DRIVE, and adding 1 local row gives DEFAULT.
                when {
                    onlySelectRemoteFile -> {
                        NavigationType.REMOTE_MAC
                    }

                    !hasAllDriveType -> {
                        NavigationType.DEFAULT
                    }

                    !hasAllLocalType -> {
                        NavigationType.FILE_DRIVE
                    }

                    !hasDriveType || hasLocalType -> {
                        NavigationType.DEFAULT
                    }

                    else -> {
                        NavigationType.FILE_DRIVE
                    }
                }
            }
        }
    }

    override fun onRefresh(activity: ComponentActivity): Boolean {
        val selectList = getSelectedItems()
        val localFiles = mutableListOf<BaseFileBean>()
        val tencentFiles = mutableListOf<BaseFileBean>()
        val kingssoftFiles = mutableListOf<BaseFileBean>()
        val dfmFiles = mutableListOf<BaseFileBean>()
        // The four lists are filled by classifySelectedFiles, and their sizes are compared with
        // the selection size below to find out whether all selected rows share one kind.
        classifySelectedFiles(selectList, localFiles, dfmFiles, tencentFiles, kingssoftFiles)
        // The delete statistic is reported before any branch is chosen, so it is sent even when
        // false is returned.
        OptimizeStatisticsUtil.reportMenuDelete("", selectList, true)
        FileLogger.debugWithTag(
            TAG,
            "onDelete select:${selectList.size} " +
                "local:${localFiles.size} dfm:${dfmFiles.size}, " +
                "tencent:${tencentFiles.size} calviRo:${kingssoftFiles.size}"
        )

        return when {
            // Tested first, so an all-local selection, and also an empty one (0 equals 0), returns
            // false and leaves the deletion to the caller.
            selectList.size == localFiles.size -> {
                FileLogger.warnWithTag(TAG, "onDelete -> only contains local files!!")
                false
            }
            // All Tencent rows or all Kingssoft rows are synced through the cloud navigator. A mix
            // of the two providers falls through to the mixed dialog.
            selectList.size == tencentFiles.size || selectList.size == kingssoftFiles.size -> {
                FileLogger.warnWithTag(TAG, "onDelete -> only contains same category cloud files!!")
                deleteSameCloudFiles(activity, selectList)
                true
            }
            selectList.size == dfmFiles.size -> {
                FileLogger.warnWithTag(TAG, "onDelete -> only contains same category dfm files!!")
                // The all-selected flag is recomputed here and passed on to the delete action.
                deleteDfmFiles(activity, selectList, isAllSelected())
                true
            }
            else -> {
                FileLogger.warnWithTag(TAG, "onDelete -> contains mix file !!")
                // Any other combination, including drive rows of neither provider or rows of other
                // types, goes through the mixed delete dialog.
                MixFileDeleteAction(activity, selectList).show(object : MixFileDeleteObserver(activity) {
                    override fun onActionDone(success: Boolean, data: Any?) {
                        super.onActionDone(success, data)
                        FileLogger.debugWithTag(
                            TAG,
                            "onDelete -> Delete mix file onActionDone result:$success data:$data"
                        )

                        // The selection is cleared and the list refreshed only on success. The
                        // list is pruned only when the activity is a BaseVMActivity.
                        if (success) {
                            setSelectionMode(1)
                            if (activity is BaseVMActivity) {
                                updateListAfterDelete(selectList)
                                activity.onRefreshDataAfterFileOperation(
                                    1,
                                    selectList
                                )
                            }
                        }
                    }
                })
                true
            }
        }
    }

    /**
     * 删除后更新列表
     */
    private fun updateListAfterDelete(deletedFileBean: List<BaseFileBean>) {
        val oldBaseUiModel = selectionLiveData.value as FileListModel
        FileLogger.infoWithTag(TAG, "processDeleteBean deletedFileBean $deletedFileBean, oldBaseUiModel $oldBaseUiModel")
        val oldFileList = mutableListOf<BaseFileBean>()
        // Only BaseFileBean rows are copied, so other row types drop out of the rebuilt list.
        oldFileList.addAll(oldBaseUiModel.fileList.filterIsInstance<BaseFileBean>())
        // Rows are matched with contains, so equality decides removal. Deleting [b] from [a, b, c]
        // leaves [a, c].
        oldFileList.removeIf { deletedFileBean.contains(it) }
        oldBaseUiModel.fileList = oldFileList
        // The same model object is assigned back so that observers of the live data are notified
        // of the new list.
        selectionLiveData.value = oldBaseUiModel
        FileLogger.infoWithTag(TAG, "processDeleteBean deletedFileBean $deletedFileBean, oldFileList $oldFileList, oldBaseUiModel.fileList ${oldBaseUiModel.fileList}")
    }

    /**
     * 计算出本地类型和云盘类型的总数和选中数
     */
    private fun countFileTypes(list: List<BaseFileBean>): Pair<Int, Int> {
        // Labels and cursor items count as local, and drive rows count as drive. Any other row
        // counts as neither.
        var localCount = 0
        var driveCount = 0
        list.forEach { item ->
            when (item) {
                is SearchLabelBean, is BaseCursorItem -> localCount++
                is DriveFileWrapper -> driveCount++
            }
        }
        return Pair(localCount, driveCount)
    }

    /**
     * 分离出多选中的本地项、腾讯云、金山云和分类搜索项，方便删除操作的计数
     */
    private fun classifySelectedFiles(
        selectList: List<BaseFileBean>,
        localFiles: MutableList<BaseFileBean>,
        dfmFiles: MutableList<BaseFileBean>,
        tencentFiles: MutableList<BaseFileBean>,
        kingssoftFiles: MutableList<BaseFileBean>
    ) {
        selectList.forEach { fileBean ->
            when {
                // DFM rows are separated only while the feature flag is on. Drive rows of neither
                // provider, and rows of other types, land in no list, which sends them to the
                // mixed branch of onRefresh.
                BuildFlags.isFeatureEnabled() && fileBean is SearchDfmFileWrapper -> dfmFiles.add(fileBean)
                fileBean is SearchLabelBean || fileBean is BaseCursorItem -> localFiles.add(fileBean)
                fileBean is DriveFileWrapper -> {
                    when {
                        fileBean.isTencent() -> tencentFiles.add(fileBean)
                        fileBean.isKingssoft() -> kingssoftFiles.add(fileBean)
                    }
                }
            }
        }
    }

    private fun deleteSameCloudFiles(activity: ComponentActivity, selectList: List<BaseFileBean>) {
        val driveFiles = ArrayList<DriveFileWrapper>(selectList.size)
        selectList.forEach {
            // The cast holds on this path because it is reached only when every selected row was
            // classified as a Tencent or Kingssoft drive row.
            driveFiles.add(it as DriveFileWrapper)
        }
        val cloudNavigator = LazyResolver.injectFactory<CloudDriveNavigator>()
        cloudNavigator?.syncCloudFiles(
            activity,
            driveFiles
        ) { code ->
            if (code == -1000) {
                setSelectionMode(1)
                if (activity is BaseVMActivity) {
                    updateListAfterDelete(driveFiles)
                    activity.onRefreshDataAfterFileOperation(
                        1,
                        driveFiles
                    )
                }
            }
        }
    }

    private fun deleteDfmFiles(activity: ComponentActivity, selectList: List<BaseFileBean>, allSelected: Boolean) {
        val fileActionProvider = LazyResolver.injectFactory<FileActionProvider>()
        val fileOperator = FileOperatorListenerImpl(this)
        // A missing provider or action skips both the dialog and the tracking.
        val fileAction = fileActionProvider?.getFileActionDelete(activity, selectList, allSelected, 2054)
        fileAction?.let {
            TrackingUtils.reportSimpleEvent(activity, "delete_menu_pressed")
            OptimizeStatisticsUtil.reportMenuDelete(OptimizeStatisticsUtil.getOptionPage(activity, ""), selectList, true)
            fileAction.show(object : ActionCallback {
                override fun onDialogResult(result: Boolean, data: Any?) {
                    FileLogger.debugWithTag(TAG, "deleteDfmFiles actionDone result $result")
                    // The dialog result goes to the operator listener under operation 12. It is
                    // then reported with the selection size, the operation name and the current
                    // time formatted by FileManagerUtils.
                    fileOperator.onItemChecked(12, result, data)
                    val size = selectList.size.toString()
                    val op = "delete"
                    val time = FileManagerUtils.getDateAndTimeFormat(activity, System.currentTimeMillis())
                    OptimizeStatisticsUtil.reportOperation(
                        OptimizeStatisticsUtil.OperationInfo(size, op, time, "", selectList)
                    )
                }

                override fun onDialogClosed() {
                    FileLogger.debugWithTag(TAG, "deleteDfmFiles actionReload")
                    // Closing the dialog tells the operator listener to reload the selection for
                    // the same operation 12.
                    fileOperator.onSelectionChanged(12)
                }

                // Closing the dialog is not intercepted, as for the other delete actions.
                override fun interceptDismiss(): Boolean {
                    return false
                }
            })
        }
    }
}
