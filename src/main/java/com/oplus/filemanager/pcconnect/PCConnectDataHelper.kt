/*
 * Links the current file list screen to the PC collaboration layer. It keeps a stack of lifecycle
 * owners with the newest at index 0. From the active owner, switchDataSource derives the viewModel
 * and recyclerView fields, which the selection, lookup and reload methods then read; addDataSource
 * or removeDataSource has to run first, or those methods just log and return null. Touch points
 * sent from the PC are mapped to a list row, and the matching bean is selected on the main thread.
 * Share lists are flattened into plain files, FileInfo and LocalFileInfo descriptors are built
 * with read-URI grants, and the revoke methods undo those grants for the same set of packages.
 */
package com.oplus.filemanager.pcconnect

import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.RecyclerView
import album.ICategoryAlbumSetApi
import app.base.BaseFileBean
import app.base.BaseSelectionViewModel
import com.velvatra.common.MyApplication
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.fileutils.UriHelper
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileTypeUtils
import com.velvatra.common.utils.Injector
import com.oplus.synergy.api.FileInfo
import app.search.GlobalSearchLauncher
import inputdevice.InputDeviceHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.loader.BackPressHandler2
import app.activity.ActivityCallbacks
import app.compat2.MediaScanHelper
import app.fileaction.FileActionProvider
import transfer.LocalFileInfo
import java.io.File

class PCConnectDataHelper {

    /**
     * Set only by switchDataSource. It is null when recycleBin claims the owner or no branch
     * matches, and then every selection method logs and returns null.
     */
    var viewModel: ViewModel? = null
    /**
     * Set only for BackPressHandler2 owners. selectPositionItem and updateOverScroll do nothing
     * useful while it is null.
     */
    var recyclerView: RecyclerView? = null
    /**
     * Owners ordered newest first. The list is created on the first addDataSource, so
     * removeDataSource before any add is a no-op.
     */
    var dataSources: ArrayList<LifecycleOwner>? = null

    /**
     * Injected lazily and possibly null, so every use below goes through a null-safe call.
     */
    val mainAction : ActivityCallbacks? by lazy { Injector.injectFactory<ActivityCallbacks>() }

    val categoryAlbumSetApi: ICategoryAlbumSetApi? by lazy { Injector.injectFactory<ICategoryAlbumSetApi>() }

    val categoryGlobalSearchApi: GlobalSearchLauncher? by lazy { Injector.injectFactory<GlobalSearchLauncher>() }

    val recycleBin: FileActionProvider? by lazy { Injector.injectFactory<FileActionProvider>() }

    /**
     * 标记当前数据源
     * @param owner 准备处理 PC 操作的数据源
     */
    fun addDataSource(owner: LifecycleOwner) {
        if (dataSources == null) {
            dataSources = ArrayList()
        }
        try {
            // Removing by identity before inserting keeps each owner in the list once, so
            // re-adding moves it to the front. Example: [A, B] plus B becomes [B, A].
            removeMatchingSource(owner)
            dataSources!!.add(0, owner)
            switchDataSource(owner)
        } catch (e: Exception) {
            FileLogger.warnWithTag(TAG, "addDataSource failed: $owner, ${e.message}")
        }
    }

    /**
     * 解除当前数据源
     * @param owner 准备处理 PC 操作的数据源
     */
    fun removeDataSource(owner: LifecycleOwner) {
        // If no owner was ever added, there is nothing to remove or switch to.
        val dataSources = dataSources ?: return
        try {
            removeMatchingSource(owner)
            // 切换到最新的数据源
            val source = if (dataSources.isEmpty()) null else dataSources[0]
            switchDataSource(source)
        } catch (e: Exception) {
            FileLogger.warnWithTag(TAG, "removeDataSource failed: $owner, ${e.message}")
        }
    }

    fun removeMatchingSource(target: LifecycleOwner) {
        // Uses === so that a different instance which is merely equal() stays in the list.
        dataSources?.removeIf { it === target }
    }

    fun switchDataSource(owner: LifecycleOwner?) {
        // The checks run in a fixed order and the first match wins. An owner supported by
        // recycleBin therefore gets a null view model even if it is also a BackPressHandler2.
        viewModel = if (recycleBin?.isSupported(owner) == true) {
            // 回收站不通过 viewModel 处理
            null
        } else if (mainAction?.canHandle(owner) == true) {
            mainAction?.asLifecycleOwner(owner)
        } else if (categoryGlobalSearchApi?.isSearchResult(owner) == true) {
            categoryGlobalSearchApi?.getSearchState(owner, true)
        } else if (owner is BackPressHandler2) {
            owner.viewModel
        } else {
            null
        }
        // Chosen independently of the view model branch, so an owner that recycleBin claims can
        // still supply its list here if it is a BackPressHandler2.
        recyclerView = if (owner is BackPressHandler2) {
            owner.recyclerView
        } else {
            null
        }
        updateOverScroll()
    }

    fun updateOverScroll() {
        // Only a COUIRecyclerView can toggle overscroll. Any other type, or null, leaves things
        // unchanged.
        val recyclerView = recyclerView as? COUIRecyclerView ?: return
        val isConnected = PCConnectController.controller.isSynergyEnabled()
        // Overscroll is off while synergy is enabled. The connection state is read only here, so a
        // later change shows up only when this method runs again.
        recyclerView.setOverScrollEnable(!isConnected)
    }

    /**
     * PC选择文件
     * @param data 选择的文件数据, 对应 key-value 中的 value 值，即 [BaseFileBean]
     */
    fun selectItems(data: Any?) {
        val viewModel = viewModel
        if (viewModel is BaseSelectionViewModel) {
            // Without selection state yet, the request is dropped.
            val listModel = viewModel.selectionLiveData.value ?: return
            val mode = listModel.modelState.model.value
            // Continues only when the model value is 2. Any other value or null returns before any
            // coroutine starts.
            if (mode == null || mode != 2) {
                return
            }
            viewModel.launchSafe {
                withContext(Dispatchers.Default) {
                    // Linear scan of keyMap on a background dispatcher, matching the bean by
                    // identity. A bean that is not in the map ends the coroutine without selecting
                    // anything.
                    val entry = listModel.keyMap.entries.firstOrNull { it.value === data }
                        ?: return@withContext
                    withContext(Dispatchers.Main) {
                        // Re-read on the main thread because the mode may have changed during the
                        // background search. If it is no longer 2, it is set back before
                        // selecting.
                        val mode = listModel.modelState.model.value
                        if (mode == null || mode != 2) {
                            viewModel.setSelectionMode(2)
                        }
                        // The key is cast to Number and passed as a single-element list.
                        viewModel.selectItems(listOf(entry.key as Number))
                    }
                }
            }
        } else {
            FileLogger.debugWithTag(TAG, "selectItems: viewModel not support, $viewModel")
        }
    }

    /**
     * 尝试选择位于指定位置的文件，由 PC 触发
     * @param x 触摸位置 x 坐标
     * @param y 触摸位置 y 坐标
     * @param sourceFromPC 坐标是否为屏幕坐标，需转换为列表内坐标
     * @return 选择的文件内容，若未选择，则返回 null
     */
    fun selectPositionItem(
        x: Float,
        y: Float,
        sourceFromPC: Boolean
    ): BaseFileBean? {
        val viewModel = viewModel
        val recyclerView = recyclerView
        if (viewModel !is BaseSelectionViewModel || recyclerView == null) {
            FileLogger.debugWithTag(TAG, "selectPositionItem failed: $viewModel")
            return null
        }
        // 缩放窗口下暂不支持选择
        if (UIConfigMonitor.isZoomWindowShowing()) {
            FileLogger.debugWithTag(TAG, "selectPositionItem ignore: not support zoom window")
            return null
        }

        val item = if (sourceFromPC) {
            // 屏幕坐标转换为 RecyclerView 的局部坐标
            val uiViewLocation = intArrayOf(0, 0)
            recyclerView.getLocationOnScreen(uiViewLocation)
            recyclerView.findChildViewUnder(
                x - uiViewLocation[0],
                y - uiViewLocation[1]
            )
        } else {
            recyclerView.findChildViewUnder(x, y)
        }
        if (item == null) {
            FileLogger.debugWithTag(TAG, "selectPositionItem: view is null, position=[$x, $y]")
            return null
        }

        // Views with no bound position yield a negative index. The range check rejects that and
        // also guards against a file list shorter than the adapter.
        val keyPosition = recyclerView.getChildAdapterPosition(item)
        // The adapter position is used directly as an index into the filtered file list.
        val list = getTotalItems() ?: return null
        if (keyPosition >= 0 && keyPosition < list.size) {
            val model = list[keyPosition]
            // Selection happens asynchronously, so the returned bean may not be selected yet when
            // the caller gets it.
            selectItems(model)
            return model
        }

        return null
    }

    /**
     * 获取当前选择的文件列表
     * @return 选择的文件列表
     */
    fun getSelectItems(): List<BaseFileBean>? {
        val viewModel = viewModel
        return if (viewModel is BaseSelectionViewModel) {
            viewModel.getSelectedItems()
        } else {
            FileLogger.debugWithTag(TAG, "getSelectItems: viewModel not support, $viewModel")
            null
        }
    }

    /**
     * 获取当前所有文件列表
     * @return 所有文件列表
     */
    fun getTotalItems(): List<BaseFileBean>? {
        return when (val viewModel = viewModel) {
            is BaseSelectionViewModel -> viewModel.selectionLiveData.value?.fileList?.filterIsInstance<BaseFileBean>()
            else -> {
                FileLogger.debugWithTag(TAG, "getTotalItems: viewModel not support, $viewModel")
                null
            }
        }
    }

    /**
     * 加载数据源的数据
     */
    fun loadData() {
        // Each of the mainAction and album checks ends the method when it matches, so reloadData
        // runs only when none of them apply.
        if (mainAction?.shouldHandle(this.viewModel) == true) {
            mainAction?.unobserve(this.viewModel)
            return
        }
        if (mainAction?.isObserving(viewModel) == true) {
            mainAction?.observe(viewModel)
            return
        }
        val categoryAlbum = categoryAlbumSetApi
        if (categoryAlbum?.canHandle(this.viewModel) == true) {
            categoryAlbum.onItemChecked(this.viewModel, true)
            return
        }
        val viewModel = viewModel
        if (viewModel is BaseSelectionViewModel) {
            viewModel.reloadData()
        } else {
            FileLogger.debugWithTag(TAG, "loadData: viewModel not support, $viewModel")
        }
    }

    /**
     * 展开文件列表，文件夹递归展开为其中的文件
     * @param dataList 文件列表
     */
    fun flatMapShareFiles(dataList: List<BaseFileBean>?): List<BaseFileBean> {
        // Captured only to log the elapsed time.
        val start = SystemClock.elapsedRealtime()
        val result = ArrayList<BaseFileBean>()
        // Hidden entries are skipped during expansion unless the hidden-files setting is on.
        val hideFolders = !FileVisibility.isShowHiddenFiles
        dataList?.forEach {
            // Each top-level entry is expanded in turn, so the output keeps the order of dataList.
            result.addAll(collectShareFiles(it, hideFolders))
        }
        FileLogger.warnWithTag(TAG, "flatMapShareFiles origin:${dataList?.size} " +
                "result:${result.size} cost:${SystemClock.elapsedRealtime() - start} ms")
        return result
    }

    /**
     * 收集文件，文件夹递归收集其中的文件
     * @param file 文件(夹)信息
     */
    fun collectShareFiles(file: BaseFileBean, hideFolders: Boolean): List<BaseFileBean> {
        // Depth-first recursion. A bean with isSelected true is not added itself; only its listed
        // children are. A null listing adds nothing. Example: an entry holding a.txt and a nested
        // entry with b.jpg gives [a.txt, b.jpg], in the order listFileModels returns them.
        fun collectFiles(hideFolders: Boolean, result: MutableList<BaseFileBean>, bean: BaseFileBean) {
            if (bean.isSelected) {
                JavaFileHelper.listFileModels(bean, hideFolders)?.forEach {
                    collectFiles(hideFolders, result, it)
                }
            } else {
                result.add(bean)
            }
        }
        return ArrayList<BaseFileBean>().also { collectFiles(hideFolders, it, file) }
    }

    /**
     * 授予临时读权限
     */
    fun grantUriToClient(uri: Uri?, clientPkgName: String) {
        val context = MyApplication.getsInstance()
        // A non-empty client package gets the grant on its own. Otherwise one fixed default
        // package receives it.
        if (clientPkgName.isNotEmpty()) {
            context.grantUriPermission(clientPkgName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            return
        }
        context.grantUriPermission("com.oplus.padconnect", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    /**
     * 撤销临时读权限
     */
    fun revokeUriFromClient(uri: Uri?, clientPkgName: String) {
        val context = MyApplication.getsInstance()
        if (clientPkgName.isNotEmpty()) {
            // Uses the same package choice as grantUriToClient, so it undoes that grant.
            context.revokeUriPermission(clientPkgName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            return
        }
        context.revokeUriPermission("com.oplus.padconnect", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    /**
     * 撤销文件的临时读权限
     */
    fun revokeFilePermissions(file: BaseFileBean, clientPkgName: String) {
        // With a client package, only that package loses access. Otherwise the three fixed
        // packages that createFileInfo grants to are all revoked.
        if (clientPkgName.isNotEmpty()) {
            MyApplication.getsInstance().revokeUriPermission(clientPkgName, UriHelper.getFileUri(file),
                Intent.FLAG_GRANT_READ_URI_PERMISSION)
            return
        }
        MyApplication.getsInstance().revokeUriPermission("com.heytap.synergy", UriHelper.getFileUri(file),
            Intent.FLAG_GRANT_READ_URI_PERMISSION)
        MyApplication.getsInstance().revokeUriPermission("com.oplus.synergy", UriHelper.getFileUri(file),
            Intent.FLAG_GRANT_READ_URI_PERMISSION)
        MyApplication.getsInstance().revokeUriPermission("com.oplus.linker", UriHelper.getFileUri(file),
            Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    /**
     * 创建包含文件、文件夹的 FileInfo，并授予读权限
     */
    fun createFileInfo(file: BaseFileBean, clientPkgName: String): FileInfo {
        // isSelected beans are typed "dir". Other beans get their extension with a leading dot, or
        // an empty string. Example: "report.pdf" gives ".pdf" and "README" gives "".
        val fileType = if (file.isSelected) {
            "dir"
        } else {
            val extension = FileTypeUtils.getFileExtension(file.displayName)
            if (extension.isNullOrEmpty()) "" else ".$extension"
        }
        val fileInfo = FileInfo().apply {
            setFileName(file.displayName)
            setFileSize(file.size)
            setUri(UriHelper.getFileUri(file))
            setFileType(fileType)
        }
        // This package choice mirrors revokeFilePermissions, so pairing the two with the same
        // clientPkgName leaves no grant behind.
        if (clientPkgName.isNotEmpty()) {
            MyApplication.getsInstance().grantUriPermission(clientPkgName, fileInfo.getUri(),
                Intent.FLAG_GRANT_READ_URI_PERMISSION)
            return fileInfo
        }
        MyApplication.getsInstance().grantUriPermission("com.heytap.synergy", fileInfo.getUri(),
            Intent.FLAG_GRANT_READ_URI_PERMISSION)
        MyApplication.getsInstance().grantUriPermission("com.oplus.synergy", fileInfo.getUri(),
            Intent.FLAG_GRANT_READ_URI_PERMISSION)
        MyApplication.getsInstance().grantUriPermission("com.oplus.linker", fileInfo.getUri(),
            Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return fileInfo
    }

    /**
     * 创建文件、文件夹对象时进行文件权限授予，要收回时调 [revokeSynergyFileInfo]
     */
    fun createSynergyFileInfo(file: BaseFileBean): LocalFileInfo {
        // Unlike createFileInfo, this has no client package parameter and always grants to the
        // three fixed packages. Calling revokeSynergyFileInfo with an empty package name removes
        // all three.
        val synergyFileInfo = LocalFileInfo()
        synergyFileInfo.setFileName(file.displayName)
        synergyFileInfo.setFileSize(file.size)
        synergyFileInfo.setUri(UriHelper.getFileUri(file))
        // Uses the same type rule as createFileInfo: "dir" or a dotted extension.
        val fileType: String = if (file.isSelected) {
            "dir"
        } else {
            val extension = FileTypeUtils.getFileExtension(file.displayName)
            if (extension.isNullOrEmpty()) "" else ".$extension"
        }
        synergyFileInfo.setFileType(fileType)
        MyApplication.getsInstance().grantUriPermission("com.heytap.synergy", synergyFileInfo.getUri(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
        MyApplication.getsInstance().grantUriPermission("com.oplus.synergy", synergyFileInfo.getUri(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
        MyApplication.getsInstance().grantUriPermission("com.oplus.linker", synergyFileInfo.getUri(), Intent.FLAG_GRANT_READ_URI_PERMISSION);

        return synergyFileInfo
    }

    /**
     * 当前协同状态下，对文件进行排除限制
     */
    fun isSupportedFile(file: BaseFileBean): Boolean {
        // Accepts localType 4 or 16, plus whatever FileTypeHelper classifies as audio, video or
        // image. Every other type returns false.
        return 4 == file.localType
                || FileTypeHelper.isAudioType(file.localType)
                || 16 == file.localType
                || FileTypeHelper.isVideoType(file.localType)
                || FileTypeHelper.isImageType(file.localType)
    }

    /**
     * 回收文件的权限
     * @param synergyFileInfo 文件
     */
    fun revokeSynergyFileInfo(synergyFileInfo: LocalFileInfo, clientPkgName: String) {
        // A non-empty name revokes only that package, which leaves the three fixed grants made by
        // createSynergyFileInfo in place.
        if (clientPkgName.isNotEmpty()) {
            MyApplication.getsInstance().revokeUriPermission(clientPkgName, synergyFileInfo.getUri(),
                Intent.FLAG_GRANT_READ_URI_PERMISSION)
            return
        }
        MyApplication.getsInstance().revokeUriPermission("com.heytap.synergy", synergyFileInfo.getUri(),
            Intent.FLAG_GRANT_READ_URI_PERMISSION)
        MyApplication.getsInstance().revokeUriPermission("com.oplus.synergy", synergyFileInfo.getUri(),
            Intent.FLAG_GRANT_READ_URI_PERMISSION)
        MyApplication.getsInstance().revokeUriPermission("com.oplus.linker", synergyFileInfo.getUri(),
            Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    companion object {

        private const val TAG = "PCConnectDataHelper"

        /**
         * Read once on first access and kept in the companion object for the life of the process.
         */
        val deviceIdProvider: Long by lazy { InputDeviceHelper.readDeviceId(MyApplication.getsInstance()) }

        /**
         * 检查是否是 Synergy 事件并返回相关信息
         * @return Pair<是否是 Synergy 事件, 设备名称>
         */
        fun checkSynergyEvent(event: MotionEvent): Pair<Boolean, String?> {
            val isConnect = PCConnectController.controller.isSynergyEnabled()
            val controller = PCConnectController.controller
            // The && short-circuit means handleSynergyTouch is called only while synergy is
            // enabled.
            val isSynergyEvent = isConnect && controller.handleSynergyTouch(event)
            // The device name is read even for non-synergy events, for logging and for
            // isTouchEventFromPC.
            val device = InputDeviceHelper.getDeviceName(event)
            FileLogger.debugWithTag(TAG, "isSynergyEvent isConnect: $isConnect device:$device -> $isSynergyEvent")
            return Pair(isSynergyEvent, device)
        }

        /**
         * 检查手势操作是否来自 PC
         */
        fun isTouchEventFromPC(event: MotionEvent?): Boolean {
            if (event == null) return false
            val (isSynergyEvent, device) = checkSynergyEvent(event)
            // Needs both a synergy event and an exact match against the fixed device name. A null
            // device name never matches.
            val isFromPC = isSynergyEvent && "PC_UIBC" == device
            FileLogger.debugWithTag(TAG, "isTouchEventFromPC: fromPC=$isFromPC")
            return isFromPC
        }

        /**
         * 检查当前事件是否是 Synergy 事件
         * @return Boolean 是否是 Synergy 事件
         */
        fun isSynergyEvent(event: MotionEvent?): Boolean {
            if (event == null) return false
            val (isSynergyEvent, _) = checkSynergyEvent(event)
            return isSynergyEvent
        }

        /**
         * 将 source 移动到 target，target 已存在时先删除
         */
        fun moveFile(source: String?, target: String?): Boolean {
            FileLogger.debugWithTag(TAG, "moveFile: source=$source, target=$target")
            // A missing path counts as success without touching any file.
            if (source.isNullOrEmpty() || target.isNullOrEmpty()) {
                return true
            }
            // false is passed as runSafely's fallback result.
            val moveSucceeded = JavaFileHelper.runSafely({
                val targetFile = File(target)
                // Any existing target is deleted first. The delete result is only logged, so a
                // failed delete is left to renameTo.
                if (targetFile.exists()) {
                    val succeeded = targetFile.delete()
                    FileLogger.debugWithTag(TAG, "moveFile: delete target $succeeded")
                }
                // renameTo moves rather than copies. On failure, such as across file systems, it
                // returns false and no scan runs.
                val succeeded = File(source).renameTo(targetFile)
                if (succeeded) {
                    // 目标文件和来源文件媒体扫描
                    MediaScanHelper.scanMultiDirs(listOf(target, source), null)
                }
                succeeded
            }, false)
            FileLogger.debugWithTag(TAG, "moveFile: move result $moveSucceeded")
            return moveSucceeded
        }
    }
}
