/*
 * Hosts one remote-device file list fragment. initData reads the path, title and remote-device
 * extras from the launching intent, then setFragment copies them into the fragment's arguments.
 * After that, menu, bottom-navigation, drag, back, activity-result, config and refresh callbacks
 * are passed on to the fragment. The fragment field stays null until setFragment runs, so every
 * forwarded call does nothing before then. Media-removal broadcasts close the activity when the
 * removed volume holds the current path; other broadcasts reload the fragment.
 */
package com.oplus.filemanager.category.remotedevice

import app.fold.FoldConfig
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.DragEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.navigation.NavigationController
import com.velvatra.common.controller.navigation.NavigationType
import com.velvatra.common.dragselection.DragSelectionListener
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.IntentExtrasUtil
import com.velvatra.common.utils.ResourceUtils
import com.velvatra.common.utils.StorageUtils
import com.oplus.encrypt.EncryptActivity
import app.loader.ActionCallback
import app.loader.ActionListener
import app.loader.ActionResultListener
import app.loader.ActivityResultHandler
import app.loader.BackPressHandler
import app.loader.FileTypeProvider
import app.navigation.NavigationItemController
import java.io.File

class CategoryRemoteFileActivity : EncryptActivity(), NavigationItemController,
    NavigationBarView.OnItemSelectedListener,
    ActivityResultHandler, FileTypeProvider,
    BaseVMActivity.ActivityCallback, DragSelectionListener,
    ActionListener, ActionCallback {
    /** 布局所在的根布局 */
    private var coordinatorLayout: ViewGroup? = null
    /**
     * Assigned only in setFragment. Every caller uses a safe call, so callbacks that arrive before
     * initData are silently dropped.
     */
    var fragment: CategoryRemoteFileFragment? = null
    // 当前路径是否位于存储目录内
    var pathExists = false
    /**
     * Read from the intent and passed unchanged into the fragment arguments.
     */
    var fromDetail = false
    // 远程设备ID
    var remoteDeviceId: String? = ""
    // 远程设备名称
    var remoteDeviceName: String? = ""
    // 远程设备状态
    var remoteDeviceStatus = 0
    /** 远程设备是否为同账号组状态 */
    var remoteDeviceSameAccount = 2
    /**
     * Set through setNavigationBinder; onActivityResult forwards every result to it after calling
     * super.
     */
    private var actionResultListener: ActionResultListener? = null
    private var title = ""
    private var currentPath: String? = null

    /**
     * The lazy property gets a private JVM getter, so it is renamed here to avoid clashing with
     * the explicit getNavigationController() below.
     */
    @get:JvmName("lazyNavigationController")
    private val navigationController by lazy {
        // Built on first access with this activity's lifecycle, the REMOTE_MAC type and the
        // navigation_tool view id.
        NavigationController(lifecycle, NavigationType.REMOTE_MAC, R.id.navigation_tool)
    }

    companion object {
        /**
         * An extension declared in the companion can still be called unqualified inside the
         * activity; refreshCurrentPage uses it to reload the fragment's data.
         */
        fun CategoryRemoteFileActivity.refreshFragment() {
            fragment?.onResumeLoadData()
        }
    }

    private fun getNavigationController(): NavigationController {
        return navigationController
    }

    override fun getCategoryType(): Int {
        return 2
    }

    /**设置fragment  */
    private fun setFragment() {
        // An existing fragment with the tag, for example one restored after recreation, is reused;
        // a missing one or one of another type is replaced by a new instance.
        var baseFragment = supportFragmentManager.findFragmentByTag("remote_fragment_tag")
        if (baseFragment == null || baseFragment !is CategoryRemoteFileFragment) {
            baseFragment = CategoryRemoteFileFragment()
        }

        val bundle = Bundle()
        bundle.putString("P_TITLE", title)
        bundle.putBoolean("fromDetail", fromDetail)
        bundle.putString("P_REMOTE_DEVICE_ID", remoteDeviceId)
        bundle.putString("P_REMOTE_DEVICE_NAME", remoteDeviceName)
        bundle.putInt("P_REMOTE_DEVICE_STATUS", remoteDeviceStatus)
        bundle.putInt("P_REMOTE_DEVICE_SAME_ACCOUNT", remoteDeviceSameAccount)
        // The arguments are rebuilt from the fields each time, so the fields must be filled before
        // this runs.
        baseFragment.arguments = bundle

        val transaction = supportFragmentManager.beginTransaction()
            FileLogger.debugWithTag("CategoryRemoteFileActivity", "setFragment " + remoteDeviceId + ", mRemoteDeviceName " + remoteDeviceName)
        transaction.replace(R.id.content, baseFragment, "remote_fragment_tag")
        transaction.show(baseFragment)
        // Lets the replace go through even after the state has been saved; the change can then be
        // lost if the activity is restored.
        transaction.commitAllowingStateLoss()

        // The reference is stored right after commit. The commit itself runs later, so the
        // fragment's views may not exist yet.
        fragment = baseFragment
    }

    /**
     * Reads the path from the fragment, not from the currentPath field; it gives "" when there is
     * no fragment.
     */
    fun getCurrentPath(): String {
        return getCurrentDirectory()
    }

    override val layoutId: Int get() {
        return R.layout.remote_file_list_activity
    }

    fun isPermissionRequired() = false

    override fun initData() {
        // The intent can be null here, which ends the activity before any state is set.
        val safeIntent = intent
        if (safeIntent == null) {
            FileLogger.verboseWithTag("CategoryRemoteFileActivity", "intent null")
            finish()
            return
        }

        currentPath = getCurrentDirFromIntent(safeIntent)
        title = getTitleFromIntent(safeIntent)
        // The separator is appended before the storage check. Because currentPath is never null at
        // this point, an empty path is checked as "/".
        pathExists = StorageUtils.isExternalStoragePath(this, currentPath + File.separator)
        fromDetail = IntentExtrasUtil.getBooleanExtra(safeIntent, "fromDetail", false)
        // 远程设备ID
        remoteDeviceId =
            IntentExtrasUtil.getStringExtra(safeIntent, "P_REMOTE_DEVICE_ID")
        // 远程设备名称
        remoteDeviceName =
            IntentExtrasUtil.getStringExtra(safeIntent, "P_REMOTE_DEVICE_NAME")
        // 远程设备状态
        remoteDeviceStatus = IntentExtrasUtil.getIntExtra(
            safeIntent,
            "P_REMOTE_DEVICE_STATUS",
            0
        )
        // 远程设备是否登录同账号
        remoteDeviceSameAccount = IntentExtrasUtil.getIntExtra(
            safeIntent,
            "P_REMOTE_DEVICE_SAME_ACCOUNT",
            2
        )

        coordinatorLayout = findViewById(R.id.coordinator_layout)
        // Must come last, because setFragment copies all the fields read above into the fragment
        // arguments.
        setFragment()

    }

    fun getCurrentDirFromIntent(intent: Intent): String {
        val currentPath = IntentExtrasUtil.getStringExtra(intent, "CurrentDir")
        FileLogger.debugWithTag("CategoryRemoteFileActivity", "currentPath = $currentPath")
        // A missing CurrentDir extra becomes "", so callers never receive null.
        return if (currentPath == null) "" else currentPath
    }

    fun getTitleFromIntent(intent: Intent): String {
        val titleResId = IntentExtrasUtil.getIntExtra(intent, "TITLE_RES_ID", -1)
        // A positive resource id wins. The default of -1, or 0, falls back to the TITLE string
        // extra, and a missing string becomes "".
        val title: String? = if (titleResId > 0)
            ResourceUtils.getString(this, titleResId)
        else
            IntentExtrasUtil.getStringExtra(intent, "TITLE")
        return title ?: ""
    }

    override fun onPermissionSuccess(realTime: Boolean?) {
        FileLogger.debugWithTag("CategoryRemoteFileActivity", "onPermissionSuccess")
        super.onPermissionSuccess(realTime)
    }

    override fun onRefreshData() {
        FileLogger.debugWithTag("CategoryRemoteFileActivity", "onRefreshData")
        fragment?.refreshData()
    }

    fun onFileListUpdated(fileList: ArrayList<*>) {

    }

    override fun setNavigationBinder(actionActivityResultListener: ActionResultListener) {
        actionResultListener = actionActivityResultListener
    }

    override fun refreshCurrentPage(action: String?, uriString: String?) {
        FileLogger.debugWithTag(
            "CategoryRemoteFileActivity",
            "refreshCurrentPage  $action-->$uriString ;  $currentPath"
        )
        // A scanner-finished broadcast triggers no refresh at all.
        if (action == Intent.ACTION_MEDIA_SCANNER_FINISHED) {
            return
        }

        // Any of these four media actions counts as a volume being removed.
        val isRemoveSdCard =
            (action == Intent.ACTION_MEDIA_BAD_REMOVAL || action == Intent.ACTION_MEDIA_REMOVED
                    || action == Intent.ACTION_MEDIA_UNMOUNTED || action == Intent.ACTION_MEDIA_EJECT)
        // Only paths on external storage are checked against the removed volume.
        if (currentPath != null && pathExists && isRemoveSdCard) {
            var path: String? = null
            // A failure while parsing the URI is caught and logged, leaving path null.
            val expanded = runCatching {
                uriString?.let { path = Uri.parse(it).path }
            }
            expanded.exceptionOrNull()?.let { error ->
                FileLogger.warnWithTag(
                    "CategoryRemoteFileActivity",
                    "refreshCurrentPage data err: ${error.message}"
                )
            }

            // Without a usable volume path, the activity closes rather than risk showing files
            // that are gone.
            if (path.isNullOrEmpty()) {
                finish()
                return
            }
            currentPath?.let {
                // This is a substring check, not a prefix check. For example, a current path of
                // /storage/ABCD/Docs contains a removed /storage/ABCD, so the activity finishes.
                if (it.contains(path!!)) {
                    finish()
                    return
                }
            }
        }
        // Reached for every other action, and also when a different volume was removed.
        refreshFragment()
    }

    override fun onPathSelected(path: String) {
        fragment?.showMessage(path)
    }

    fun getFileList() = fragment?.getFileList()


    fun getCurrentDirectory(): String {
        return fragment?.getCurrentPath() ?: ""
    }

    override fun refresh() {
        /** 移除底部导航的监听  */
        getNavigationController().detachNavigation(this)
    }

    override fun reset() {
        getNavigationController().showNavigation(this)
        onPaddingUpdated()
    }

    fun onPageChanged(config: Int) {
    }

    fun updateList(type: Int, data: List<*>) {
        fragment?.updateItems(type, data)
    }

    /**
     * A null event yields null rather than false; otherwise the fragment decides.
     */
    override fun handleDragEvent(event: DragEvent?): Boolean? {
        return event?.let {
            fragment?.handleDragEvent(it)
        }
    }

    fun showPermissionEmpty() {
        fragment?.setPermissionEmptyVisible(View.VISIBLE)
    }

    fun onDismissSelection() {
        fragment?.showLoading()
    }

    fun onSortChanged() {

    }

    fun refreshSelection() {
        fragment?.saveState()
    }

    override fun resetRecyclerView() {
        super.resetRecyclerView()
        fragment?.recyclerView?.resetScrollPosition()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val currentPath = getCurrentDirFromIntent(intent)
        FileLogger.debugWithTag("CategoryRemoteFileActivity", "onNewIntent = $currentPath")
        // Only the field and the fragment message are updated. pathExists is not recomputed and
        // the fragment is not recreated.
        this.currentPath = currentPath
        fragment?.showMessage(currentPath)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        actionResultListener?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // The back press is consumed only when the fragment implements BackPressHandler and
        // pressBack returns true.
        if ((fragment as? BackPressHandler)?.pressBack() == true) {
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // With a fragment present, the fragment fills the menu and true is returned; without one,
        // the default menu handling applies.
        return fragment?.let {
            fragment?.onCreateOptionsMenu(menu, menuInflater)
            true
        } ?: super.onCreateOptionsMenu(menu)
    }

    fun onSearchQuery(query: String?) {
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The fragment's answer is used when a fragment exists; otherwise the default handling
        // applies.
        return fragment?.onMenuItemSelected(item) ?: super.onOptionsItemSelected(item)
    }

    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        // Returns false when there is no fragment, so the selection is not handled.
        return fragment?.onNavigationItemSelected(menuItem) ?: false
    }

    /**
     * 更新底部操作栏按钮的可用状态
     */
    override fun setNavigateItemAble(select: Boolean, copy: Boolean, upload: Boolean) {
        getNavigationController().setNavigateItemAble(select, copy)
    }

    /**
     * UI 设置更新
     */
    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        // The activity applies the new configuration before the fragment does.
        super.onUIConfigChanged(configList)
        fragment?.onUIConfigChanged(configList)
    }

    override fun onPaddingUpdated() {
        // Bottom padding comes from getNavPaddingBottom, and reset re-applies it after showing the
        // navigation again.
        getNavigationController().adjustBottomPadding(getNavPaddingBottom())
    }

    fun onViewReady() {
    }

    override fun initView() {
    }
}
