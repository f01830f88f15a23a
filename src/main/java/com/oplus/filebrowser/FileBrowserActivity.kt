/*
 * Hosts one FileBrowserFragment and passes most of its interface callbacks to it. initView reads
 * the start directory, file path, title and flags from the launching intent, and
 * attachFileBrowserFragment hands them to the fragment as arguments. The navigation bar, path
 * picker and label dialog controllers are created lazily, the first time they are used, and are
 * bound to the activity lifecycle. A media removal broadcast can close the activity when the
 * browsed storage goes away, and any other refresh reloads the fragment. Most forwarding methods
 * do nothing while the fragment reference is still null.
 */
package com.oplus.filebrowser

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.DragEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentTransaction
import ads.AdBase
import ads.AdRequestManager
import app.ui.alias.AliasViewUpdater
import app.backpress.BackChecker
import app.backpress.SelectorChecker
import app.base.BaseFileBean
import app.loader.ActionCallback
import app.loader.ActionListener
import app.loader.ActionResultListener
import app.loader.ActivityResultHandler
import app.loader.BackPressHandler
import app.loader.FileTypeProvider
import app.fold.FoldConfig
import loader.LabelListener
import app.navigation.NavigationItemController
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.velvatra.common.MyApplication
import com.velvatra.common.back.PredictiveBackUtils
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.navigation.NavigationController
import com.velvatra.common.dragselection.DragSelectionListener
import com.velvatra.common.utils.DeviceStatusUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.IntentExtrasUtil
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.StorageUtils
import com.oplus.encrypt.EncryptActivity
import com.oplus.labelmanager.AddFileLabelController
import com.oplus.selectdir.SelectPathController
import java.io.File

class FileBrowserActivity : EncryptActivity(), NavigationItemController,
    NavigationBarView.OnItemSelectedListener, ActivityResultHandler, FileTypeProvider,
    BaseVMActivity.ActivityCallback, DragSelectionListener, LabelListener, ActionListener,
    ActionCallback {
    /**
     * Built on first use. refresh detaches it, and reset shows it again and reapplies the bottom
     * padding.
     */
    private val navigationController by lazy { NavigationController(lifecycle, containerId = R.id.navigation_tool) }

    private val selectPathController by lazy { SelectPathController(lifecycle) }

    private val addFileLabelController by lazy {
        AddFileLabelController(lifecycle)
    }

    private val intentParser by lazy {
        FileBrowserPathHelper(this@FileBrowserActivity)
    }

    /**
     * The predicate reads disableExitAnim each time it is checked, so the value set later in
     * initView is the one used. onStart registers this checker.
     */
    private val backNavigationHelper: BackChecker by
        lazy {
            SelectorChecker { isExitAnimAllowed() }
        }

    /**
     * Set through setNavigationBinder. Until then, onActivityResult results reach only the
     * superclass.
     */
    private var actionResultListener: ActionResultListener? = null
    /**
     * Set in initView and replaced in onNewIntent. refreshCurrentPage compares removed volume
     * paths against it.
     */
    var currentDir: String? = null
    private var currentFilePath: String? = null
    private var pageTitle = ""
    var coordinatorLayout: ViewGroup? = null
    /**
     * Computed once in initView. onNewIntent does not recompute it.
     */
    var isExternalStorage: Boolean = false
    var disableExitAnim: Boolean = false
    var fileBrowserFragment: FileBrowserFragment? = null
    var fromShortcutFolder: Boolean = false
        private set
    private var fromDetail: Boolean = false
    /**
     * Stays null unless initData finds that ads are enabled, supported and the network is up.
     */
    private var photoAdController: AdRequestManager? = null

    /**
     * True while either the path picker or the label dialog is on screen.
     */
    override fun isPanelShowing(): Boolean = selectPathController.isDialogShowing() || addFileLabelController.isDialogShowing(supportFragmentManager)

    fun isExitAnimAllowed(): Boolean = !disableExitAnim

    private fun reloadFragment() {
        fileBrowserFragment?.onResumeLoadData()
    }

    /**
     * Only an explicit true skips the reload; both null and false go on. If resolving
     * AliasViewUpdater throws, the error is logged and getOrNull skips reset.
     */
    override fun onPermissionSuccess(isDataEmpty: Boolean?) {
        super.onPermissionSuccess(isDataEmpty)
        if (isDataEmpty == true) {
            return
        }
        runCatching {
            LazyResolver.resolve<AliasViewUpdater>()
        }.onFailure {
            FileLogger.errorWithTag("Injector", "inject has error:${it.message}")
        }.getOrNull()?.reset()
        // The load is posted to the coordinator layout's queue, so it runs after the current pass.
        // If the layout was never found, no load happens.
        coordinatorLayout?.post {
            fileBrowserFragment?.onResumeLoadData()
        }
    }

    override fun onPathSelected(path: String) {
        // The code 1006 is passed through unchanged to the fragment.
        fileBrowserFragment?.onDataChangedFor(path, 1006)
    }

    override fun onRefreshData() {
        FileLogger.debugWithTag(TAG, "onRefreshData")
        fileBrowserFragment?.reloadFileList()
    }

    override fun refreshData() {
        onRefreshData()
    }

    fun onFileCreated(path: String) {
        fileBrowserFragment?.onFileCreated(path)
    }

    fun showPermissionEmpty() {
        fileBrowserFragment?.setPermissionEmptyVisible(View.VISIBLE)
    }

    override fun showLabelDialog(fileList: ArrayList<BaseFileBean>) {
        addFileLabelController.showDialog(supportFragmentManager, fileList)
    }

    override fun setNavigationBinder(actionActivityResultListener: ActionResultListener) {
        this.actionResultListener = actionActivityResultListener
    }

    /**
     * A finished media scan is ignored with no reload. Removal actions close the activity only
     * when browsing external storage. Every other case reloads the fragment.
     */
    override fun refreshCurrentPage(action: String?, data: String?) {
        FileLogger.debugWithTag(TAG, "refreshCurrentPage  $action-->$data ;  $currentDir")
        if (Intent.ACTION_MEDIA_SCANNER_FINISHED == action) {
            return
        }
        if (currentDir != null && isExternalStorage &&
            (Intent.ACTION_MEDIA_BAD_REMOVAL == action || Intent.ACTION_MEDIA_REMOVED == action || Intent.ACTION_MEDIA_UNMOUNTED == action || Intent.ACTION_MEDIA_EJECT == action)
        ) {
            var removalPath: String? = null
            try {
                // A parse failure is logged and leaves removalPath null, which closes the activity
                // below.
                removalPath = data?.let { Uri.parse(it).path }
            } catch (e: Exception) {
                FileLogger.warnWithTag(TAG, "refreshCurrentPage data err: ${e.message}")
            }
            // Without a path, the code cannot tell which volume left, so it closes the activity.
            if (removalPath.isNullOrEmpty()) {
                finish()
                return
            }
            if (currentDir?.contains(removalPath) == true) {
                finish()
                return
            }
        }
        this.reloadFragment()
    }

    override fun showSelectPathDialog(code: Int) {
        selectPathController.showSelectPathFragment(supportFragmentManager, code)
    }

    override fun onSelect(code: Int, paths: List<String>?) {
        // The controller is torn down before the chosen paths reach the fragment.
        selectPathController.onDestroy()
        fileBrowserFragment?.updateItems(code, paths)
    }

    override fun handleDragEvent(event: DragEvent?): Boolean? {
        // Returns null for a null event or when no fragment is attached. Otherwise it returns the
        // fragment's result.
        return event?.let {
            fileBrowserFragment?.handleDragEvent(it)
        }
    }

    override fun getCategoryType(): Int = 2

    fun getFileList(): ArrayList<BaseFileBean>? = fileBrowserFragment?.getFileList()

    override fun onStart() {
        super.onStart()
        // Registered each time the activity starts, so predictive back consults isExitAnimAllowed.
        PredictiveBackUtils.addBackChecker(backNavigationHelper)
    }

    fun onResumeLoadData() {
        fileBrowserFragment?.onResumeLoadData()
    }

    override fun refresh() {
        navigationController.detachNavigation(this)
    }

    override fun initObservers() {
    }

    override fun reset() {
        navigationController.showNavigation(this)
        onPaddingUpdated()
    }

    override fun onPaddingUpdated() {
        navigationController.adjustBottomPadding(getNavPaddingBottom())
    }

    fun refreshViews() {
        fileBrowserFragment?.getRecyclerView()?.requestLayout()
    }

    override fun setNavigateItemAble(isEnable: Boolean, hasDrmFile: Boolean, hasAndroidDataFile: Boolean) {
        navigationController.setNavigateItemAble(isEnable, hasDrmFile, tagFile = hasAndroidDataFile)
    }

    /**
     * 根据传递过来的路径， 打开对应的文件
     */
    fun attachFileBrowserFragment() {
        // Reuses a fragment already registered under the tag, for example after recreation, and
        // creates a new one otherwise.
        var fbFragment = supportFragmentManager.findFragmentByTag("file_browser_tag")
        if (fbFragment == null || fbFragment !is FileBrowserFragment) {
            fbFragment = FileBrowserFragment()
        }
        // These keys must match the ones FileBrowserFragment reads. The values are snapshotted
        // here, so later field changes do not reach the fragment's arguments.
        val bundle = Bundle().apply {
            putString("CurrentDir", currentDir)
            putString("CurrentFilePath", currentFilePath)
            putString("P_TITLE", pageTitle)
            putBoolean("fromDetail", fromDetail)
            putBoolean("fromShortcutFolder", fromShortcutFolder)
        }
        fbFragment.arguments = bundle

        val transition: FragmentTransaction = supportFragmentManager.beginTransaction()
        transition.replace(R.id.content, fbFragment, "file_browser_tag")
        transition.setPrimaryNavigationFragment(fbFragment)
        // commit runs asynchronously. The reference is still stored at once, so forwarding methods
        // reach the fragment even before it is attached.
        transition.commit()
        fileBrowserFragment = fbFragment
    }

    override fun initView() {
        setSupportActionBar(null)

        val intent: Intent? = intent
        // The activity closes before any field is read from the intent.
        if (intent == null) {
            FileLogger.verboseWithTag(TAG, "intent null")
            finish()
            return
        }

        currentDir = intentParser.resolveStartDirectory(intent)
        currentFilePath = intentParser.resolveFilePathFromIntent(intent)
        pageTitle = intentParser.getTitleFromIntent(intent)

        // A separator is appended so the storage check gets the directory in folder form.
        isExternalStorage = StorageUtils.isSdcardPath(this, currentDir + File.separator)
        fromDetail = IntentExtrasUtil.getBooleanExtra(intent, "fromDetail", false)
        disableExitAnim =
            IntentExtrasUtil.getBooleanExtra(
                intent,
                "disable_exit_alpha_animation",
                false,
            )
        fromShortcutFolder = IntentExtrasUtil.getBooleanExtra(intent, "fromShortcutFolder", false)
        FileLogger.warnWithTag(TAG, "initView disable exit anim:$disableExitAnim")
        coordinatorLayout = findViewById(R.id.coordinator_layout)

        // Must come last, because the argument bundle copies the fields set above.
        attachFileBrowserFragment()
    }

    override val layoutId: Int
        get() = R.layout.filebrowser_activity

    override fun onPathSelected(requestCode: Int, filePath: String?) {
        // Explicitly calls the ActivityResultHandler default rather than another supertype's
        // version.
        super<ActivityResultHandler>.onPathSelected(requestCode, filePath)
    }

    fun saveState() {
        fileBrowserFragment?.saveState()
    }

    fun exitSelectionMode() {
        fileBrowserFragment?.exitSelectionMode()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The listener receives the result after the superclass has handled it.
        actionResultListener?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Because the controller is lazy, this call creates it if it was never used.
        selectPathController.onDestroy()
    }

    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        // Returns false when no fragment is attached.
        return fileBrowserFragment?.onNavigationItemSelected(menuItem) ?: false
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only currentDir changes here. The title, file path, flags and isExternalStorage keep
        // their initView values, and the fragment is told about the path instead of being
        // reattached.
        val newIntentPath = intentParser.resolveStartDirectory(intent)
        FileLogger.debugWithTag(TAG, "onNewIntent = $newIntentPath")
        currentDir = newIntentPath
        fileBrowserFragment?.showMessage(newIntentPath)
    }

    override fun onBackPressed() {
        // The fragment gets the first chance, for example to leave selection mode or go up a
        // folder.
        val handled = (fileBrowserFragment as? BackPressHandler)?.pressBack() == true
        if (handled) {
            return
        }
        FileLogger.warnWithTag(TAG, "onBackPressed disable exitAnim: $disableExitAnim")
        // When set, the activity finishes with an explicit slide-close animation pair instead of
        // the default back handling.
        if (disableExitAnim) {
            finish()
            overridePendingTransition(
                com.garberex.appcompat.R.anim.coui_close_slide_enter_noalpha,
                com.garberex.appcompat.R.anim.coui_close_slide_exit,
            )
        } else {
            super.onBackPressed()
        }
    }

    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        super.onUIConfigChanged(configList)
        fileBrowserFragment?.onUIConfigChanged(configList)
        // The dialog height is updated after the fragment has adapted to the new fold
        // configuration.
        selectPathController.updateDialogHeightIfNeed(supportFragmentManager)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // When a fragment exists, it always builds the menu and true is returned. Otherwise the
        // superclass decides.
        fileBrowserFragment?.let {
            it.onCreateOptionsMenu(menu, menuInflater)
            return true
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        fileBrowserFragment?.let {
            return it.onMenuItemSelected(item)
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Returns an empty string when no fragment is attached.
     */
    fun getCurrentPath(): String {
        // 默认从 FileBrowserFragment 获取当前路径
        return fileBrowserFragment?.getCurrentPath() ?: ""
    }

    /**
     * 退出快捷方式模式，并重新显示当前路径
     */
    fun resetShortcutNavigation() {
        // The order matters: the fragment leaves shortcut mode, then the flag and the intent extra
        // are cleared so later reads of either see false, and only then is the current path shown.
        fileBrowserFragment?.exitShortcutMode()
        fromShortcutFolder = false
        // 清除 Intent 中的快捷方式标记
        intent.putExtra("fromShortcutFolder", false)
        fileBrowserFragment?.showMessage(getCurrentPath())
    }

    internal fun getPhotoAdController(): AdRequestManager? = photoAdController

    override fun initData() {
        // All three checks are made once, here. If any of them fails, getPhotoAdController returns
        // null for the life of the activity.
        if (!AdBase.shouldShowAd()) {
            return
        }
        if (!AdRequestManager.isSupportPhotoStorageAd() || !DeviceStatusUtils.isNetworkAvailable(MyApplication.getContext())) {
            return
        }
        photoAdController = AdRequestManager(lifecycle)
    }

    companion object {
        private const val TAG = "FileBrowserActivity"
    }
}
