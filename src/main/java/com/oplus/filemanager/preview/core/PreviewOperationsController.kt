/*
 * Drives the preview screen's bottom operations bar by wiring its open, label, send and more-menu
 * callbacks to action methods. Each action logs the current file's cache key and forwards the
 * fragment's activity to one method of normalController. The more menu is built on the IO
 * dispatcher: a MenuAvailability computed from the selected items and the cloud service's switch
 * decides which of three items to hide, and the bar is then updated on the main thread.
 * attachOperationsBar must run first to store the bar and register lifecycle observation; until
 * then actionSend passes a null rect and onResume refreshes nothing.
 */
package com.oplus.filemanager.preview.core

import com.velvatra.fileoperate.NormalFileOperateController
import android.content.res.Configuration
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.base.BaseFileBean
import cloud.CloudDriveService
import com.velvatra.common.controller.MoreItemController
import com.velvatra.common.utils.BuildFlags
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.StorageUtils
import com.oplus.filemanager.preview.widget.PreviewOperationsBar
import app.fileoperate.DropHandler
import ui.hooks.ActivityHook
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import res.R
import filepreview.fileCacheKey
/**
 * 浏览页面底部控制类
 */
open class PreviewOperationsController(
    private val fragment: Fragment,
    val previewModel: PreviewViewModel,
    private val selectPathsCache: MutableMap<Int, List<String>>,
    val normalController: ActivityHook = LazyResolver.injectFactory<DropHandler>()?.createActivityHook(
        lifecycle = fragment.lifecycle,
        requestCode = -1001,
        viewModel = previewModel,
    ) ?: throw UnsupportedOperationException("Require FileOperate module!")
) : DefaultLifecycleObserver {

    companion object {
        private const val TAG = "PreviewOperationsController"
    }

    // 底部浏览操作列
    private var operationsBar: PreviewOperationsBar? = null

    /**
     * Stores the selection under id, turning a null list into an empty one, but hands the raw,
     * possibly null, list to normalController.onPermissionResult.
     */
    fun cacheSelectedPaths(id: Int, selectList: List<String>?) {
        // 当 FragmentActivity 不存在时，不处理选中文件
        val activity = fragment.activity ?: return
        // Entries stay until onMenuItemSelected clears the whole map, so a later call with the
        // same id overwrites the earlier list.
        selectPathsCache[id] = selectList.orEmpty()
        normalController.onPermissionResult(activity, id, selectList)
    }

    fun addInterceptor(interceptor: ActivityHook) {
        normalController.addInterceptor(interceptor)
    }

    fun setActionListener(listener: ActivityHook.SelectionListener) {
        normalController.addSelectionListener(listener)
    }

    /**
     * As in the other action methods, currentFile is only read for the log line and may be null;
     * only the activity is passed on, not the file.
     */
    fun actionDalneTia() {
        val activity = fragment.activity ?: return
        val targetFile = previewModel.currentFile
        FileLogger.d(TAG, "actionDalneTia: ${targetFile?.fileCacheKey()}")
        normalController.onResume(activity)
    }

    fun actionCopy() {
        val activity = fragment.activity ?: return
        val targetFile = previewModel.currentFile
        FileLogger.d(TAG, "actionCopy: ${targetFile?.fileCacheKey()}")
        normalController.onSearchClosed(activity)
    }

    fun actionDelete() {
        val activity = fragment.activity ?: return
        val targetFile = previewModel.currentFile
        FileLogger.d(TAG, "actionDelete: ${targetFile?.fileCacheKey()}")
        normalController.onRefresh(activity)
    }

    fun actionDetail() {
        val activity = fragment.activity ?: return
        val targetFile = previewModel.currentFile
        FileLogger.d(TAG, "actionDetail: ${targetFile?.fileCacheKey()}")
        normalController.onNavigateUp(activity)
    }

    fun actionEncryption() {
        val activity = fragment.activity ?: return
        val targetFile = previewModel.currentFile
        FileLogger.d(TAG, "actionEncryption: ${targetFile?.fileCacheKey()}")
        normalController.onDestroy2(activity)
    }

    fun actionLabel() {
        val activity = fragment.activity ?: return
        val targetFile = previewModel.currentFile
        FileLogger.d(TAG, "actionLabel: ${targetFile?.fileCacheKey()}")
        normalController.onStartSelection(activity)
    }

    fun actionMove() {
        val activity = fragment.activity ?: return
        val targetFile = previewModel.currentFile
        FileLogger.d(TAG, "actionMove: ${targetFile?.fileCacheKey()}")
        normalController.onActionModeStarted(activity)
    }

    fun actionOpen() {
        val activity = fragment.activity ?: return
        // Opening needs a concrete file, so a null currentFile ends the call before logging,
        // unlike the other actions.
        val targetFile = previewModel.currentFile ?: return
        FileLogger.d(TAG, "actionOpen: ${targetFile.fileCacheKey()}")
        openFile(activity, targetFile)
    }

    /**
     * Subclasses may override this to change how a file is opened; the default passes null as the
     * third argument of onFileClick.
     */
    open fun openFile(activity: FragmentActivity, fileBean: BaseFileBean) {
        normalController.onFileClick(activity, fileBean, null)
    }

    fun actionRename() {
        val activity = fragment.activity ?: return
        val targetFile = previewModel.currentFile
        FileLogger.d(TAG, "actionRename: ${targetFile?.fileCacheKey()}")
        normalController.onCreateOptionsMenu(activity)
    }

    fun actionSend() {
        val activity = fragment.activity ?: return
        val srcFile = previewModel.currentFile
        FileLogger.d(TAG, "actionSend: ${srcFile?.fileCacheKey()}")
        // The send button's rect is forwarded as is and is null when no bar has been attached yet.
        normalController.onWindowBoundsChanged(activity, operationsBar?.getSendButtonRect())
    }

    fun actionShortcut() {
        val activity = fragment.activity ?: return
        val targetFile = previewModel.currentFile
        FileLogger.d(TAG, "actionShortcut: ${targetFile?.fileCacheKey()}")
        normalController.onSelectionCleared(activity)
    }

    /**
     * Each listener calls back into this controller, so bar clicks and menu picks all go through
     * the action methods below.
     */
    fun attachOperationsBar(operationsBar: PreviewOperationsBar, openButtonTextId: Int, moreMenuId: Int) {
        // Registering here ties onResume refreshes to an attached bar; before attachment the
        // controller does not observe the lifecycle.
        fragment.lifecycle.addObserver(this)
        operationsBar.setOpenButtonText(openButtonTextId)
        prepareMoreMenu(operationsBar, moreMenuId)
        operationsBar.setOpenClickListener { actionOpen() }
        operationsBar.setLabelClickListener { actionLabel() }
        operationsBar.setSendClickListener { actionSend() }
        operationsBar.setMoreMenuItemListener { onMenuItemSelected(it.itemId) }
        this.operationsBar = operationsBar
    }

    private fun prepareMoreMenu(operationsBar: PreviewOperationsBar, menuId: Int) {
        // Runs on IO because the cloud switch check is a suspend call; the job belongs to the
        // fragment's lifecycleScope and stops with it.
        fragment.lifecycleScope.launch(Dispatchers.IO) {
            val service = LazyResolver.injectFactory<CloudDriveService>()
            // A missing CloudDriveService counts as switched off, so the cloud-disk item is then
            // hidden.
            val dalneTiaCheck = service?.isCloudSwitchOnSuspend() ?: false
            val availability = MenuAvailability(previewModel.getSelectedItems(), dalneTiaCheck)
            // Menu item ids hidden from the more menu
            val exclude = mutableSetOf<Int>()

            if (availability.canUseDalneTia()) {
                FileLogger.d(TAG, "prepareMoreMenu: cloud disk item is available")
            } else {
                exclude.add(R.id.preview_operation_cloud_disk)
            }
            if (availability.canUseEncryption()) {
                FileLogger.d(TAG, "prepareMoreMenu: encryption item is available")
            } else {
                exclude.add(R.id.preview_operation_encryption)
            }
            if (availability.canUseShortcut()) {
                FileLogger.d(TAG, "prepareMoreMenu: short cut item is available")
            } else {
                exclude.add(R.id.preview_operation_shortcut)
            }

            // setMoreMenu touches views, so it switches back to Main; for example, if only
            // encryption is unavailable, exclude is {preview_operation_encryption} and every other
            // item of menuId is shown.
            withContext(Dispatchers.Main) {
                operationsBar.setMoreMenu(menuId, exclude)
            }
        }
    }

    /**
     * Maps a more-menu item id to its action; ids outside this list only clear the cache.
     */
    internal fun onMenuItemSelected(itemId: Int) {
        // Every selection first clears all cached selection lists, whatever their id.
        selectPathsCache.clear()
        when (itemId) {
            R.id.preview_operation_move -> actionMove()
            R.id.preview_operation_delete -> actionDelete()
            R.id.preview_operation_copy -> actionCopy()
            R.id.preview_operation_rename -> actionRename()
            R.id.preview_operation_detail -> actionDetail()

            R.id.preview_operation_cloud_disk -> actionDalneTia()
            R.id.preview_operation_encryption -> actionEncryption()
            R.id.preview_operation_shortcut -> actionShortcut()
        }
    }

    /**
     * Forwarded only when normalController is a NormalFileOperateController; other ActivityHook
     * implementations get nothing.
     */
    internal fun onConfigurationChanged(newConfig: Configuration) {
        (normalController as? NormalFileOperateController)?.onConfigurationChanged(newConfig)
    }

    /**
     * Refreshes the bar each time the fragment resumes, which happens only after
     * attachOperationsBar added this observer.
     */
    override fun onResume(owner: LifecycleOwner) {
        operationsBar?.refresh()
    }

    /**
     * Decides which more-menu items are usable: each check needs both the flag in itemState and a
     * MoreItemController test on the selected files.
     */
    class MenuAvailability(
        val selectList: List<BaseFileBean>,
        isDalneTiaSupported: Boolean
    ) {
        private val itemState: MoreItemController.SupportConfig

        /**
         * isSupportDalneTia is the isDalneTiaSupported value passed in, so a false cloud switch
         * hides this item for any selection.
         */
        fun canUseDalneTia(): Boolean {
            return itemState.isSupportDalneTia &&
                    MoreItemController.isCloudMenuAllowed(selectList)
        }

        fun canUseEncryption(): Boolean {
            return itemState.isSupportEncryption &&
                    MoreItemController.canEncrypt(selectList)
        }

        fun canUseShortcut(): Boolean {
            return itemState.isSupportShortCut &&
                    MoreItemController.isShortcutAllowed(selectList)
        }

        /**
         * Example: with the build feature flag on and dynamic beans in the selection,
         * isShortCutSupported is true, so isEncryptionSupported is false and canUseEncryption
         * returns false whatever canEncrypt says.
         */
        init {
            val isShortCutSupported =
                BuildFlags.isFeatureEnabled() && StorageUtils.hasDynamicBeans(selectList.toMutableList())
            // Compression is always marked unsupported in the config built below.
            val isEncryptionSupported = !isShortCutSupported
            this.itemState = MoreItemController.SupportConfig(
                isSupportCompress = false,
                isSupportDalneTia = isDalneTiaSupported,
                isSupportShortCut = isEncryptionSupported,
                isSupportEncryption = isEncryptionSupported
            )
        }
    }
}
