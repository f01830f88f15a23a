package com.velvatra.fileoperate

import android.app.Activity
import android.content.res.Configuration
import android.view.MenuItem
import android.view.MotionEvent
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import app.base.BaseFileBean
import app.base.SelectionViewModel
import app.fileaction.FileActionProvider
import app.fileaction2.BaseFileAction
import app.loader.ActivityResultHandler
import com.oplus.encrypt.EncryptActivity
import com.velvatra.common.IdResources
import com.velvatra.common.R
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.BaseLifeController
import com.velvatra.common.controller.FileEncryptController
import com.velvatra.common.controller.MoreItemController
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.StatisticsUtils
import com.velvatra.common.utils.StorageUtils
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.garberex.responsiveui.config.UIConfig
import com.velvatra.fileoperate.clouddriver.FileActionCloudDriver
import com.velvatra.fileoperate.compress.CompressConfirmDialog
import com.velvatra.fileoperate.compress.CompressConfirmType
import com.velvatra.fileoperate.compress.FileActionCompress
import com.velvatra.fileoperate.copy.FileActionCopy
import com.velvatra.fileoperate.createdir.FileActionCreateDir
import com.velvatra.fileoperate.cut.FileActionCut
import com.velvatra.fileoperate.decompress.FileActionDecompress
import com.velvatra.fileoperate.detail.FileDetailTask
import com.velvatra.fileoperate.encrypt.FileActionEncrypt
import com.velvatra.fileoperate.encrypt.FileSecurityEncryptObserver
import com.velvatra.fileoperate.open.FileActionOpen
import com.velvatra.fileoperate.rename.FileActionRename
import com.velvatra.fileoperate.share.FileActionShare
import com.oplus.filemanager.dfm.DFMManager
import data.PathFileWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ui.hooks.ActionCallback
import ui.hooks.ActionHandle
import ui.hooks.ActivityHook
import ui.hooks.ActivityHook.SelectionListener
import java.io.File
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref

/**
 * 普通文件列表的文件操作控制器：把底部导航、“更多”菜单和点击事件分派给各个文件操作，
 * 并把每个操作的结果以操作码（2 压缩，3 解压，4 重命名，5 删除，6 详情，7 打开方式，8 上传云盘，
 * 9 发送，10 复制，11 剪切，14 新建文件夹，19 快捷方式，20 快捷文件夹）交给 listener。
 */
open class NormalFileOperateController(
    lifecycle: Lifecycle,
    val operateType: Int,
    var viewModel: SelectionViewModel?,
    private val sortType: Int? = null,
) : BaseLifeController, ActivityHook {

    /**
     * 上层容器监听操作结果
     */
    var listener: SelectionListener? = null

    /**
     * 优先级最高的拦截者，返回 true 时当前操作不再执行
     */
    private var interceptor: ActivityHook? = null

    var currentAction: BaseFileAction? = null

    private var deleteAction: ActionHandle? = null

    /**
     * The archive whose preview failed; showDecompressDialog offers to extract it in full.
     */
    var pendingFile: BaseFileBean? = null

    private var previewOpen = false

    private var isRegularOperate = true

    private var statisticsSource: String = ""

    private var compressDialog: CompressConfirmDialog? = null

    private var moreItemActivity: WeakReference<ComponentActivity>? = null

    val moreItemLazy: Lazy<MoreItemController> = lazy(MoreItemFactory(lifecycle))

    /**
     * The path picker opened for a copy, move or extract reports back with this code.
     */
    private var pendingSelectCode = 0

    private var largeScreenMode: Boolean? = null

    /** Menu reports from a search page say so. */
    private var isFromSearch = false

    /** A page may fix the large-screen mode; otherwise the window type decides. */
    val isLargeScreenMode: Boolean
        get() = largeScreenMode ?: (UIConfigMonitor.getCurrentWindowType() == UIConfig.WindowType.LARGE)

    init {
        lifecycle.addObserver(this)
    }

    fun setResultListener(listener: SelectionListener?) {
        this.listener = listener
    }

    fun setInterceptor(interceptor: ActivityHook?) {
        this.interceptor = interceptor
    }

    fun setPreviewOpen(open: Boolean) {
        previewOpen = open
    }

    fun setLargeScreenMode(largeScreen: Boolean) {
        largeScreenMode = largeScreen
    }

    fun setIsFromSearch(fromSearch: Boolean) {
        isFromSearch = fromSearch
    }

    fun setStatisticsSource(source: String) {
        statisticsSource = source
    }

    fun setIsRegularOperate(regular: Boolean) {
        isRegularOperate = regular
    }

    fun getIsRegularOperate(): Boolean = isRegularOperate

    fun getStatisticsSource(activity: Activity): String =
        OptimizeStatisticsUtil.getOptionPage(activity, statisticsSource)

    override fun addSelectionListener(listener: SelectionListener) {
        this.listener = listener
    }

    override fun addInterceptor(interceptor: ActivityHook) {
        this.interceptor = interceptor
    }

    private fun isRecycled(activity: Activity): Boolean {
        val recycled = viewModel == null || activity.isFinishing || activity.isDestroyed
        if (recycled) {
            FileLogger.warnWithTag(TAG, "isRecycled: viewModel=$viewModel")
        }
        return recycled
    }

    private fun selectedFiles(): ArrayList<BaseFileBean> = viewModel?.getSelectedItems() ?: ArrayList()

    /**
     * 底部导航栏的菜单项
     */
    fun onNavigationItemSelected(activity: ComponentActivity, item: MenuItem): Boolean =
        onMenuItemSelected(activity, item)

    override fun onMenuItemSelected(activity: ComponentActivity, item: MenuItem): Boolean {
        if (isRecycled(activity)) {
            return false
        }
        return when (item.itemId) {
            IdResources.navigation_send -> onStartSelection(activity)
            IdResources.navigation_copy -> onSearchClosed(activity)
            IdResources.navigation_cut -> onActionModeStarted(activity)
            IdResources.navigation_delete -> onRefresh(activity)
            IdResources.navigation_detail -> onNavigateUp(activity)
            IdResources.navigation_rename -> onCreateOptionsMenu(activity)
            IdResources.navigation_decompress -> onBackPressedHandled(activity)
            IdResources.navigation_upload_cloud -> onResume(activity)
            IdResources.navigation_label -> showLabelDialog(activity)
            IdResources.navigation_more -> showMoreItems(activity)
            else -> false
        }
    }

    /**
     * 发送
     */
    override fun onStartSelection(activity: ComponentActivity): Boolean {
        if (isRecycled(activity) || interceptor?.onStartSelection(activity) == true) return false
        val files = selectedFiles()
        OptimizeStatisticsUtil.reportMenuSend(getStatisticsSource(activity), files, isFromSearch)
        val bean = FileActionShare.FileActionShareBean(activity, files, activity, null)
        currentAction = FileActionShare(bean).attachObserver(ShareCallback(activity, this, bean))
        return true
    }

    /**
     * 复制：先选择目标目录，结果从 onSelectPathReturn 回来
     */
    override fun onSearchClosed(activity: ComponentActivity): Boolean {
        if (isRecycled(activity) || interceptor?.onSearchClosed(activity) == true) return false
        OptimizeStatisticsUtil.reportMenuCopy(getStatisticsSource(activity), selectedFiles(), isFromSearch)
        return requestSelectPath(activity, CODE_COPY)
    }

    /**
     * 剪切
     */
    override fun onActionModeStarted(activity: ComponentActivity): Boolean {
        if (isRecycled(activity) || interceptor?.onActionModeStarted(activity) == true) return false
        OptimizeStatisticsUtil.reportMenuCut(getStatisticsSource(activity), selectedFiles(), isFromSearch)
        return requestSelectPath(activity, CODE_CUT)
    }

    private fun requestSelectPath(activity: ComponentActivity, code: Int): Boolean {
        pendingSelectCode = code
        (activity as? ActivityResultHandler)?.showSelectPathDialog(code) ?: return false
        return true
    }

    /**
     * 目标目录选好后执行复制、剪切或解压
     */
    fun onSelectPathReturn(activity: ComponentActivity, code: Int, paths: List<String>?): Boolean {
        val path = paths?.firstOrNull() ?: return false
        if (isRecycled(activity)) return false
        val files = selectedFiles()
        when (code) {
            CODE_COPY -> currentAction = FileActionCopy(activity, files, PathFileWrapper(path))
                .attachObserver(CopyObserver(activity, this, path, files))

            CODE_CUT -> currentAction = FileActionCut(activity, files, PathFileWrapper(path), operateType)
                .attachObserver(CutObserver(activity, this, path, files))

            CODE_COMPRESS -> compressDialog?.setLocation(path)
            CODE_DECOMPRESS -> decompress(activity, files.firstOrNull() ?: pendingFile ?: return false, path, null)
            CODE_SAVE -> activity.lifecycleScope.launch(Dispatchers.IO) {
                CollectDroppedFilesCoroutine(activity, this@NormalFileOperateController, path).invoke()
            }

            else -> return false
        }
        pendingSelectCode = 0
        return true
    }

    override fun onPermissionResult(activity: ComponentActivity, requestCode: Int, permissions: List<*>?): Boolean =
        onSelectPathReturn(activity, requestCode, permissions?.filterIsInstance<String>())

    /**
     * 删除：交给回收站的删除动作，默认移入回收站
     */
    override fun onRefresh(activity: ComponentActivity): Boolean {
        if (isRecycled(activity) || interceptor?.onRefresh(activity) == true) return false
        val files = selectedFiles()
        OptimizeStatisticsUtil.reportMenuDelete(getStatisticsSource(activity), files, isFromSearch)
        val provider: FileActionProvider? = Injector.injectFactory<FileActionProvider>()
        deleteAction = provider?.getFileActionDelete(
            activity, files, files.size == viewModel?.getRealFileSize(), 0, operateType, false
        )
        val action = deleteAction
        if (action == null) {
            FileLogger.warnWithTag(TAG, "onDelete failed: action get null")
            return true
        }
        action.show(object : ActionCallback {
            override fun interceptDismiss(): Boolean = false

            override fun onDialogResult(success: Boolean, extra: Any?) {
                listener?.onItemChecked(5, success, extra)
                if (activity is BaseVMActivity) {
                    activity.dismissLoadingDialog()
                }
            }

            override fun onDialogClosed() {
                listener?.onSelectionChanged(5)
            }
        })
        return true
    }

    /**
     * 重命名，只对单个文件
     */
    override fun onCreateOptionsMenu(activity: ComponentActivity): Boolean {
        if (isRecycled(activity) || interceptor?.onCreateOptionsMenu(activity) == true) return false
        val files = selectedFiles()
        if (files.size != 1) return false
        OptimizeStatisticsUtil.reportMenuRename(getStatisticsSource(activity), files, isFromSearch)
        currentAction = FileActionRename(activity, files[0]).attachObserver(RenameObserver(activity, files, this))
        return true
    }

    /**
     * 新建文件夹
     */
    override fun onFolderOpened(activity: ComponentActivity, destPath: String): Boolean {
        if (interceptor?.onFolderOpened(activity, destPath) == true) return false
        currentAction = FileActionCreateDir(activity, PathFileWrapper(destPath))
            .attachObserver(CreateDirObserver(activity, this))
        return true
    }

    fun createFolder(activity: ComponentActivity, destPath: String): Boolean = onFolderOpened(activity, destPath)

    /**
     * 详情
     */
    override fun onNavigateUp(activity: ComponentActivity): Boolean {
        if (isRecycled(activity) || interceptor?.onNavigateUp(activity) == true) return false
        OptimizeStatisticsUtil.reportMenuDetail(getStatisticsSource(activity), selectedFiles(), isFromSearch)
        currentAction = FileDetailTask(activity, selectedFiles()).attachObserver(DetailObserver(activity, this, 0))
        return true
    }

    /**
     * 压缩：先确认压缩包名称和位置
     */
    override fun onPrepareMenu(activity: ComponentActivity): Boolean {
        if (isRecycled(activity) || interceptor?.onPrepareMenu(activity) == true) return false
        val files = selectedFiles()
        if (files.isEmpty()) return false
        OptimizeStatisticsUtil.reportMenuCompress(getStatisticsSource(activity), files, isFromSearch)
        val parent = files[0].path?.let { File(it).parent } ?: return false
        compressDialog?.dismiss()
        compressDialog = CompressConfirmDialog(activity, R.style.COUIFitContentBottomSheetDialog, CompressConfirmType.COMPRESS).apply {
            setLocation(parent)
            setFileName(files[0].displayName?.substringBeforeLast(".") ?: "")
            setModifyClickListener { requestSelectPath(activity, CODE_COMPRESS) }
            setPositiveClickListener { name, path ->
                dismiss()
                compress(activity, files, path, name)
            }
            show()
        }
        return true
    }

    fun compress(activity: ComponentActivity, files: List<BaseFileBean>, destPath: String, name: String) {
        currentAction = FileActionCompress(activity, files, PathFileWrapper(destPath), name)
            .attachObserver(CompressObserver(activity, this))
    }

    /**
     * 解压：默认解压到压缩包所在目录
     */
    override fun onBackPressedHandled(activity: ComponentActivity): Boolean {
        if (isRecycled(activity) || interceptor?.onBackPressedHandled(activity) == true) return false
        val file = selectedFiles().firstOrNull() ?: return false
        OptimizeStatisticsUtil.reportMenuDecompress(getStatisticsSource(activity), listOf(file), isFromSearch)
        val parent = file.path?.let { File(it).parent } ?: return false
        decompress(activity, file, parent, null)
        return true
    }

    fun decompress(activity: ComponentActivity, file: BaseFileBean, destPath: String, name: String?) {
        currentAction = FileActionDecompress(activity, file, PathFileWrapper(destPath), false, null, null, name)
            .attachObserver(DecompressObserver(activity, this))
    }

    /**
     * Preview of pendingFile failed: extract it next to itself, without refreshing the page.
     */
    fun showDecompressDialog(activity: ComponentActivity) {
        val file = pendingFile ?: return
        pendingFile = null
        val parent = file.path?.let { File(it).parent } ?: return
        currentAction = FileActionDecompress(activity, file, PathFileWrapper(parent), false)
            .attachObserver(SilentDecompressObserver(activity, this))
    }

    /**
     * 加密（移入私密保险箱）：连上加密服务后由 EncryptCallback 调 startEncrypt
     */
    override fun onDestroy2(activity: ComponentActivity): Boolean {
        if (isRecycled(activity) || interceptor?.onDestroy2(activity) == true) return false
        val controller = (activity as? EncryptActivity)?.fileEncryptController ?: return false
        controller.registerCallback(EncryptCallback(activity, this))
        return true
    }

    fun startEncrypt(activity: EncryptActivity, service: FileEncryptController.RemoteFileOps) {
        val files = selectedFiles()
        currentAction = FileActionEncrypt(activity, service, files)
            .attachObserver(object : FileSecurityEncryptObserver(activity) {
                override fun onDialogResult(yesOrNo: Boolean, param: Any?) {
                    super.onDialogResult(yesOrNo, param)
                    listener?.onItemChecked(12, yesOrNo, param)
                }
            })
    }

    /**
     * 打开方式
     */
    override fun onSearchOpened(activity: ComponentActivity): Boolean {
        if (isRecycled(activity) || interceptor?.onSearchOpened(activity) == true) return false
        val files = selectedFiles()
        val file = files.firstOrNull() ?: return false
        OptimizeStatisticsUtil.reportMenuOpenWith(getStatisticsSource(activity), files, isFromSearch)
        currentAction = FileActionOpen.Companion.Builder(activity, file).setOpenByOtherWay(true).build()
            .attachObserver(OpenWithObserver(activity, this, files))
        return true
    }

    /**
     * 上传云盘
     */
    override fun onResume(activity: ComponentActivity): Boolean {
        if (isRecycled(activity) || interceptor?.onResume(activity) == true) return false
        val files = selectedFiles()
        OptimizeStatisticsUtil.reportMenuUploadCloud(getStatisticsSource(activity), files, isFromSearch)
        currentAction = FileActionCloudDriver(activity, files, activity)
            .attachObserver(UploadCloudCallback(activity, this, files))
        return true
    }

    /**
     * 创建桌面快捷方式
     */
    override fun onSelectionCleared(activity: ComponentActivity) {
        if (isRecycled(activity)) return
        val files = selectedFiles()
        if (files.isEmpty()) return
        createShortcutCoroutine(activity.lifecycleScope, activity, files, this)
    }

    /**
     * 添加到快捷文件夹
     */
    fun addShortcutFolders(activity: ComponentActivity) {
        val paths = selectedFiles().mapNotNull { it.path }
        activity.lifecycleScope.launch(Dispatchers.IO) { shortcutFolderAction(paths, this@NormalFileOperateController) }
    }

    private fun showLabelDialog(activity: ComponentActivity): Boolean {
        val files = selectedFiles()
        OptimizeStatisticsUtil.reportMenuLabel(getStatisticsSource(activity), files, isFromSearch)
        (activity as? loader.LabelListener)?.showLabelDialog(files) ?: return false
        return true
    }

    /**
     * “更多”菜单
     */
    private fun showMoreItems(activity: ComponentActivity): Boolean {
        val files = selectedFiles()
        if (files.isEmpty()) return false
        moreItemActivity = WeakReference(activity)
        activity.lifecycleScope.launch(Dispatchers.IO) {
            MoreItemPopupCoroutine(activity, this@NormalFileOperateController, files).invoke()
        }
        return true
    }

    /**
     * The more-items popup is built off the main thread; the loading dialog shown meanwhile is
     * closed once the popup is up.
     */
    fun dismissProgressDialogOf() {
        (moreItemActivity?.get() as? BaseVMActivity)?.dismissLoadingDialog()
        moreItemActivity = null
    }

    /**
     * 点击文件：选择模式下交给选择逻辑，否则打开
     */
    override fun onFileClick(
        activity: ComponentActivity,
        file: BaseFileBean,
        event: MotionEvent?,
        fileList: ArrayList<*>?
    ): Boolean {
        if (isRecycled(activity)) return false
        if (interceptor?.onFileClick(activity, file, event, fileList) == true) return false
        val motionEvent = event ?: MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_UP, 0f, 0f, 0)
        activity.lifecycleScope.launch(Dispatchers.Main) {
            fileClickAction(file, this@NormalFileOperateController, motionEvent, activity, fileList ?: ArrayList<Any>())
        }
        return true
    }

    /**
     * 复制完成后：拖入的文件保存完成时提示
     */
    fun onCopyDone(activity: ComponentActivity, path: String, list: ArrayList<BaseFileBean>, success: Boolean) {
        saveFiles(activity, path, list, success)
    }

    /**
     * 选择目录后返回的文件列表，交给 listener 刷新
     */
    fun handleResult(activity: ComponentActivity, code: Int, paths: List<String>?) {
        onSelectPathReturn(activity, code, paths)
    }

    open fun onConfigurationChanged(newConfig: Configuration?) {
        if (compressDialog?.isShowing == true) {
            compressDialog?.dismiss()
        }
    }

    override fun isBackInterceptable(): Boolean {
        return interceptor?.isBackInterceptable() ?: false || currentAction?.isShowing() ?: false ||
            deleteAction?.isShowing() ?: false
    }

    override fun onDestroy() {
        compressDialog?.dismiss()
        compressDialog = null
        listener = null
        viewModel = null
        interceptor = null
    }

    companion object {
        private const val TAG = "FileOperateController"

        // The select-path panel's action codes (its button text and storage list follow them).
        const val CODE_COPY = 12
        const val CODE_CUT = 13
        const val CODE_DECOMPRESS = 10
        const val CODE_COMPRESS = 5
        const val CODE_SAVE = 73

        /**
         * After a move or copy into a folder, the saved files are announced on success.
         */
        @JvmStatic
        fun saveFiles(activity: Activity, path: String, list: ArrayList<BaseFileBean>, success: Boolean) {
            if (success && list.isNotEmpty()) {
                StatisticsUtils.reportSimpleEvent(activity, "save_files")
                FileOperateUtil.savedFileNotice(activity, path)
            }
        }

        @JvmStatic
        fun getOptionalCodeOf(controller: NormalFileOperateController): Int? = controller.sortType

        /**
         * A DFM path is reachable while its device's mount root exists.
         */
        @JvmStatic
        fun checkDfmConnectionFor(controller: NormalFileOperateController, path: String): Boolean {
            val exists = Ref.BooleanRef()
            kotlinx.coroutines.runBlocking { existCheckCoroutine(path, exists) }
            return exists.element && DFMManager.mountPath != null
        }
    }
}
