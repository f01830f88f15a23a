package com.oplus.filemanager.main.ui

import com.oplus.labelmanager.AddFileLabelController
import app.base.BaseFileBean
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.app.Activity
import android.view.DragEvent
import androidx.fragment.app.Fragment
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.oplus.filemanager.parentchild.ui.MainParentFragment
import com.oplus.filemanager.recent.ui.MainRecentFragment
import ad.AdRelateHelper
import app.callbacks.EnabledChangeListener
import document.ICategoryDocumentApi
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.PermissionController
import com.velvatra.common.controller.PersonalizedServiceController
import com.velvatra.common.controller.PrivacyPolicyController
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.NavBarStyler
import com.velvatra.common.utils.injectFactory
import com.oplus.filemanager.parentchild.ui.MainCombineFragment
import com.oplus.filemanager.parentchild.ui.MainLabelCombinationFragment
import com.oplus.filemanager.main.view.BottomNavigationAnimController
import app.dfm.FeatureLauncher
import app.fileaction.FileActionProvider
import app.filebrowser.FileBrowserLauncher
import app.filemanager.service.FileOperations
import org.koin.core.component.KoinComponent
import app.transfer2.DownloadTransferManager
import app.ui.alias.AliasViewUpdater
import android.view.View
import app.loader.ActivityResultHandler
import com.oplus.selectdir.SelectPathController
import com.velvatra.common.interfaces.TransformNextFragmentListener
import com.velvatra.common.utils.DisplayUtils
import com.velvatra.common.utils.PermissionUtils
import androidx.lifecycle.ViewModelProvider
import sidenav.SideNavigationStateHelper
import com.velvatra.common.controller.navigation.NavigationCallback
import com.velvatra.common.controller.navigation.NavigationInterfaceForMain
import com.garberex.appcompat.material.navigation.NavigationBarView
import android.view.MenuItem
import com.oplus.filemanager.MainApi

open class MainActivity : BaseActivity(), KoinComponent, PermissionController.PermissionResultListener,
    TransformNextFragmentListener, ActivityResultHandler, NavigationInterfaceForMain, BaseVMActivity.ActivityCallback,
    NavigationBarView.OnItemSelectedListener, loader.LabelListener, app.navigation.NavigationItemController {

    /**
     * Lazy so register in onStart and unregister in onStop get the same receiver instance;
     * unregistering an instance that was never registered throws IllegalArgumentException.
     */
    private val mMainMountReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val action = intent.action
                FileLogger.d(TAG, "onReceive action = $action")
                // MEDIA_CHECKING only updates the OTG state and skips the privacy check; the other
                // five actions share one reload path.
                when (action) {
                    "android.intent.action.MEDIA_CHECKING" -> getCombineFragment()?.setOTGStateChecking()

                    "android.intent.action.MEDIA_REMOVED",
                    "android.intent.action.MEDIA_MOUNTED",
                    "android.intent.action.MEDIA_SCANNER_FINISHED",
                    "android.intent.action.MEDIA_UNMOUNTED",
                    "android.intent.action.MEDIA_BAD_REMOVAL" -> {
                        // Storage changes are only reloaded once the privacy policy is accepted
                        if (PrivacyPolicyController.hasAgreed()) {
                            getCombineFragment()?.refreshDataWithMount()
                        }
                    }
                }
            }
        }
    }

    private val mPersonalizedServiceController by lazy { PersonalizedServiceController() }

    private val mNavBarStyler by lazy { NavBarStyler() }

    private val cancelRemoteDeviceDownloadAction: () -> Unit by lazy {
        {
            val downloadTransferManager: DownloadTransferManager? by injectFactory()
        }
    }

    private val mPermissionController by lazy { PermissionController.create(lifecycle, this) }

    private val selectPathController by lazy { SelectPathController(lifecycle) }

    @get:JvmName("pageControllerLazy")
    private val pageController by lazy { ViewModelProvider(this)[MainActivityViewModel::class.java] }

    /**
     * True when another page or app opened this screen rather than the launcher.
     */
    private var fromNavigation: Boolean = false

    override val layoutId: Int = R.layout.main_activity

    /**
     * The base sets the main layout and runs initView and initData; then the privacy agreement
     * and the storage permission are checked, and a grant reaches onPermissionSuccess.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        runningInstances++
        fromNavigation = intent?.action != Intent.ACTION_MAIN
        mPermissionController.checkPermission(this)
    }

    /**
     * MainCombineFragment goes in its container once; after re-creation the restored one stays.
     */
    override fun initView() {
        if (getCombineFragment() == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.main_combine_fragment_layout, MainCombineFragment())
                .commit()
        }
    }

    override fun initObservers() {
        pageController.loadOWorkAlreadyShow()
        // Once the OWork state is read, the pages' menus show or hide its entry.
        pageController.oWorkVisibility.observe(this) {
            getCombineFragment()?.childFragmentManager?.fragments?.filterIsInstance<BaseMainFragment>()
                ?.forEach { it.updateOworkMenuItem() }
        }
        pageController.launchOWorkVisibility()
    }

    override fun onPermissionSuccess(isOpenPrivacyPolicy: Boolean?) {
        onPermissionSuccess()
    }

    override fun onPermissionReject(isGranted: Boolean) {
        FileLogger.d(TAG, "onPermissionReject isGranted = $isGranted")
    }

    /**
     * Null when no fragment is attached under this id or it is another type, so callers skip the
     * update rather than fail.
     */
    fun getCombineFragment(): MainCombineFragment? =
        supportFragmentManager.findFragmentById(R.id.main_combine_fragment_layout) as? MainCombineFragment

    /** A fold, size or zoom-window change reaches the home's panes, which switch between one and two. */
    override fun onUIConfigChanged(configList: Collection<app.fold.FoldConfig>) {
        super.onUIConfigChanged(configList)
        getCombineFragment()?.onUIConfigChanged(configList)
    }

    /** The home's bottom bar (NavigationController hands its taps to the activity) acts on the page shown. */
    override fun onNavigationItemSelected(item: MenuItem): Boolean =
        getCombineFragment()?.onNavigationItemSelected(item) ?: false

    /** A tool bar item (the back arrow too) of the shown page goes to that page. */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        getCombineFragment()?.onMenuItemSelected(item) == true || super.onOptionsItemSelected(item)

    /**
     * The ad helper is looked up for the home page; then the connected-device (DFM) state is
     * watched.
     */
    override fun initData() {
        val adRelateHelper: AdRelateHelper? by injectFactory()
        FileLogger.d(TAG, "initData ad helper ${adRelateHelper != null}")
        checkDFMDevice()
    }

    /**
     * A connected device's state comes from the DFM feature; each change refreshes the storage
     * cards as a mount change does, and its connection conflicts show as dialogs on this screen.
     */
    private fun checkDFMDevice() {
        val featureLauncher: FeatureLauncher? by injectFactory()
        featureLauncher?.readState { getCombineFragment()?.refreshDataWithMount() }
        featureLauncher?.showDialog(this)
    }

    /**
     * The recycle bin's provider starts its auto clean-up of expired items with this activity.
     */
    private fun checkCanAutoCleanRecycleBin() {
        val fileActionProvider: FileActionProvider? by injectFactory()
        fileActionProvider?.onCreate(this)
    }

    private fun performClickFromRecentCardWidgetIfNeed() {
        val fileBrowserLauncher: FileBrowserLauncher? by injectFactory()
    }

    private fun refreshOpenParentDocumentActivityParam() {
        val activityCallback: ICategoryDocumentApi? by injectFactory()
    }

    /**
     * Storage access is granted: the recycle bin may now clean up its expired items.
     */
    fun onPermissionSuccess() {
        checkCanAutoCleanRecycleBin()
        val enabledChangeListener: EnabledChangeListener? by injectFactory()
        val featureLauncher: FeatureLauncher? by injectFactory()
        val fileOperations: FileOperations? by injectFactory()
        val aliasViewUpdater: AliasViewUpdater? by injectFactory()
        // With storage access the features that read files are switched on and the pages load.
        featureLauncher?.setInstallEnabled(this, true)
        fileOperations?.init(this)
        aliasViewUpdater?.reset()
        getCombineFragment()?.refreshAllData()
    }

    /**
     * A page that shows the cloud documents in the home (the WeChat answer, a failed download's
     * notification) starts it with start_file_cloud_drive: the drive page opens once the home is shown.
     */
    override fun onPostResume() {
        super.onPostResume()
        val start = intent ?: return
        if (start.getBooleanExtra("start_file_cloud_drive", false)) {
            start.removeExtra("start_file_cloud_drive")
            MainApi.dispatchCommand(this, start.getIntExtra("file_drive_type", 2052), start.extras)
        }
    }

    override fun onStart() {
        super.onStart()
        // These actions must match the branches in mMainMountReceiver: a missing one is never
        // delivered, and an extra one reaches no branch.
        val intentFilter: IntentFilter = IntentFilter()
        intentFilter.addAction("android.intent.action.MEDIA_SCANNER_FINISHED")
        intentFilter.addAction("android.intent.action.MEDIA_CHECKING")
        intentFilter.addAction("android.intent.action.MEDIA_UNMOUNTED")
        intentFilter.addAction("android.intent.action.MEDIA_REMOVED")
        intentFilter.addAction("android.intent.action.MEDIA_BAD_REMOVAL")
        intentFilter.addAction("android.intent.action.MEDIA_MOUNTED")
        // The system sends these with the volume's file: Uri, which a filter without the scheme
        // does not match.
        intentFilter.addDataScheme("file")
        // Registered only while started, so mount changes that happen while stopped are not seen
        // here.
        registerReceiver(mMainMountReceiver, intentFilter)
    }

    override fun onStop() {
        // Runs before super.onStop, so no further broadcast reaches the receiver once stopping
        // begins; it must stay paired with registerReceiver in onStart.
        unregisterReceiver(mMainMountReceiver)
        super.onStop()
    }

    /**
     * The shown pages get the back press first; when none takes it the screen closes, and the
     * connected-device feature and the file service are let go.
     */
    override fun onBackPressed() {
        if (getCombineFragment()?.pressBack() == true) {
            return
        }
        val featureLauncher: FeatureLauncher? by injectFactory()
        val fileOperations: FileOperations? by injectFactory()
        featureLauncher?.exit()
        fileOperations?.disconnect()
        super.onBackPressed()
    }

    override fun onDestroy() {
        val featureLauncher: FeatureLauncher? by injectFactory()
        val fileOperations: FileOperations? by injectFactory()
        if (isFinishing) {
            featureLauncher?.exit()
            fileOperations?.destroy()
        }
        runningInstances--
        super.onDestroy()
    }

    /**
     * A broadcast asked the visible page to reload.
     */
    override fun refreshCurrentPage(action: String?, dataString: String?) {
        getCombineFragment()?.refreshAllData()
    }

    /**
     * Height of the system navigation bar, kept clear below the pages' bottom tools.
     */
    fun getNavigationBarHeight(): Int = DisplayUtils.getNavigationBarHeight(this)

    /**
     * The shown category changed: the toolbar menu follows the new page.
     */
    fun onCategoryChanged() {
        invalidateOptionsMenu()
    }

    fun updateToolbar() {
        getCombineFragment()?.adapterFragmentsToolbar()
    }

    /** The label tab's views exist: the pages' toolbars are laid out again. */
    fun onLabelFragmentViewInit() = updateToolbar()

    /** The label tab showed another of its pages: the menu follows it. */
    fun onLabelPageChanged() = onCategoryChanged()

    /**
     * On a shrink to one pane the label tab goes back to its label list unless the side
     * navigation opened one label, whose files then stay shown.
     */
    fun needResetLabelPage(): Boolean = getCombineFragment()?.getShowingLabelId() == null

    /** The bottom bar of a large screen takes the same room as the navigation bar. */
    fun getTaskBarHeight(): Int = getNavigationBarHeight()

    /**
     * The pages of the main screen (recent, labels) drive the main screen's tool bar through
     * these: it fits the page in front, shows in selection mode and hides after.
     */
    override fun showNavigation() {
        val combineFragment = getCombineFragment() ?: return
        labelPage()?.let { return it.startNavAnimation(labelNavAnimController) }
        combineFragment.showNavigationTool(null)
        combineFragment.navigationController.showNavigation(this)
    }

    override fun hideNavigation() {
        labelPage()?.let { return it.endNavAnimation(labelNavAnimController) }
        getCombineFragment()?.navigationController?.hideNavigation(this)
    }

    override fun setNavigateItemAble(isEnable: Boolean, hasDrmFile: Boolean) {
        labelPage()?.let { return it.updateNavigationStates(isEnable, isEnable, isEnable, !hasDrmFile, isEnable) }
        getCombineFragment()?.setNavigateItemAble(isEnable, hasDrmFile, false, false, false, false)
    }

    /** The label page in front: it shows its own bars (labels, their files) through [labelNavAnimController]. */
    private fun labelPage() = getCombineFragment()?.secondFragment as? MainLabelCombinationFragment

    /** The home has no tab bar to hand the label page's bars from: its stand-in stays hidden. */
    private val labelNavAnimController by lazy {
        BottomNavigationAnimController(com.velvatra.common.view.NavigationView(this).apply { visibility = View.GONE }) { false }
    }

    /** Without a tool bar the runnable runs at once; else when its next show or hide ends. */
    override fun runAfterNavigation(runnable: Runnable) {
        val controller = getCombineFragment()?.navigationController ?: return runnable.run()
        controller.setNavigationCallback(object : NavigationCallback {
            override fun onShowAnimationEnd() = done()

            override fun onHideAnimationEnd() = done()

            private fun done() {
                controller.setNavigationCallback(null)
                runnable.run()
            }
        })
    }

    /**
     * The category pages beside the side pane (audio, albums, documents, ...) drive the same bar as
     * they drive their own activities' bar: reset on entering selection shows it, refresh hides it.
     */
    override fun reset() = showNavigation()

    override fun refresh() = hideNavigation()

    override fun setNavigateItemAble(isEnable: Boolean, hasDrmFile: Boolean, hasAndroidDataFile: Boolean) {
        labelPage()?.let { return setNavigateItemAble(isEnable, hasDrmFile) }
        getCombineFragment()?.setNavigateItemAble(isEnable, hasDrmFile, false, false, false, hasAndroidDataFile)
    }

    /** Gets the result of an activity a page's action started through this one (the bin's credential check). */
    private var actionResultListener: app.loader.ActionResultListener? = null

    override fun setNavigationBinder(actionActivityResultListener: app.loader.ActionResultListener) {
        actionResultListener = actionActivityResultListener
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        actionResultListener?.onActivityResult(requestCode, resultCode, data)
    }

    /** The pages beside the side pane get the window's width less the side pane's. */
    override fun getContentWidth(windowWidth: Int): Int = DisplayUtils.getScreenSize(this).x - getResultCode(false)

    /**
     * The side navigation starts in the state this activity last recorded.
     */
    fun initSideNavigation() {
        navigationState.value = if (SideNavigationStateHelper.isExpanded()) 1 else 2
    }

    fun isFromNavigation(): Boolean = fromNavigation

    /**
     * The recent page is shown again after a category page closed.
     */
    fun refreshRecentFragmentAnim() {
        getCombineFragment()?.getCurrentRecentFragment()?.onResumeLoadData()
    }

    /**
     * Whether the pages may read storage; without the grant the permission request is shown
     * again.
     */
    fun actionCheckPermission(showToast: Boolean): Boolean {
        val granted = PermissionUtils.hasStoragePermissionNow()
        if (!granted) {
            FileLogger.d(TAG, "actionCheckPermission not granted, showToast = $showToast")
            mPermissionController.checkPermission(this)
        }
        return granted
    }

    /**
     * The view the pages measure their empty views against: the main screen's container.
     */
    fun getNavigationTabView(): View = findViewById(R.id.main_combine_fragment_layout)

    /**
     * Holds the state of the home menu's OWork entry.
     */
    fun getPageController(): MainActivityViewModel? = pageController

    override fun transformToNextFragment(requestCode: Int, path: String?) {
        selectPathController.showSelectPathFragment(supportFragmentManager, requestCode, path)
    }

    override fun transformToNextFragment(code: Int) {
        transformToNextFragment(code, null)
    }

    /** Cut and Copy on the home's pages (storage, USB drive, categories) open the folder panel; onSelect gets the folder. */
    override fun showSelectPathDialog(code: Int) {
        selectPathController.showSelectPathFragment(supportFragmentManager, code)
    }

    private val addFileLabelController by lazy { AddFileLabelController(lifecycle) }

    /** On OnePlus devices the favourites became labels: a tip on the side navigation says so once. */
    fun showFavoriteToLabelPopWindow() {
        val anchor = getCombineFragment()?.view?.findViewById<android.view.View>(R.id.fragment_container_view_master) ?: return
        com.oplus.filemanager.main.utils.TipUtil(this).showFavoriteToLabelTips(anchor, R.string.label_tips_enter_label)
    }

    /** The add-label panel for the files selected on a page of the main screen. */
    fun addLabel(files: ArrayList<BaseFileBean>) {
        addFileLabelController.showDialog(supportFragmentManager, files)
    }

    /** The label item of a page's bottom bar (the file operations hand the page's selection here). */
    override fun showLabelDialog(fileList: ArrayList<BaseFileBean>) = addLabel(fileList)

    /**
     * The select-path panel chose paths for the operation [code]; the page that asked gets them.
     */
    override fun onSelect(code: Int, paths: List<String>?) {
        selectPathController.hideSelectPathFragmentDialog(supportFragmentManager)
        getCombineFragment()?.fromSelectPathResult(code, paths)
    }

    // What other parts ask of the main screen (through MainApi); the combined page holds the state.

    /** Opens [type]'s page as the next page of the main screen. */
    fun sendBundleToCombineFragment(type: Int, bundle: Bundle) {
        getCombineFragment()?.enterNextFragment(type, bundle)
    }

    /** True while the category grid is the page shown, so a category opens as the next page. */
    fun hasCategoryPendingTab(): Boolean = getCombineFragment()?.isSecondMainCategory() ?: false

    fun setCurrentChildFragment(type: Int, bundle: Bundle?): Boolean {
        val combineFragment = getCombineFragment() ?: return false
        combineFragment.setCurrentChildFragment(type, bundle)
        return true
    }

    /** Id of the label whose files are shown. */
    fun getCategoryLastModified(): Long? = getCombineFragment()?.getShowingLabelId()

    fun getCurrentPosition(): Int = getCombineFragment()?.getMainSelectedPosition() ?: -1

    fun getPreviewFragment(): Fragment? = getCombineFragment()?.secondFragment

    /** Folder of the shortcut folder entry [type]. */
    fun getCategoryName(type: Int): String? = getCombineFragment()?.getShortcutFilePathByCategoryType(type)

    fun getSdCardPath(): String? = getCombineFragment()?.getSdCardPath()

    /** Folder of the shortcut folder shown. */
    fun getCategoryFileDisplayName(): String? = getCombineFragment()?.getShowingShortCutFilePath()

    /** Folders of the source entry [type]. */
    fun getFileTypePaths(type: Int): Array<String>? = getCombineFragment()?.getSuperAppFilePathsByCategoryType(type)

    /** Width of the side navigation. */
    fun getResultCode(force: Boolean): Int = getCombineFragment()?.getDrawerWidth(force) ?: 0

    /** The bottom bar the pages beside the side pane show while choosing; they keep its height free at their lists' end. */
    fun getNavigationToolForChild(): View? = findViewById(R.id.navigation_tool_for_child)

    fun getCurrentPath(): String? = getCombineFragment()?.getCurrentPath()

    /** Folders of the source shown. */
    fun getCategoryPaths(): Array<String>? = getCombineFragment()?.getShowingSuperAppFilePaths()

    /** Id of the label entry [type]. */
    fun getCategoryItemId(type: Int): Long? = getCombineFragment()?.getLabelIdByCategoryType(type)

    fun getOtgPath(): String? = getCombineFragment()?.getOTGPath()

    val categoryType: Int
        get() = getCombineFragment()?.categoryType ?: -1

    fun getIsDragging(): Boolean = (getCombineFragment()?.mainFragment as? MainParentFragment)?.isSideDragging() ?: false

    /** The side navigation and the page stand side by side (not a small window). */
    fun isNotWindowLarge(): Boolean = !UIConfigMonitor.isCurrentSmallScreen()

    fun isSavedPositionRecent(): Boolean = getCombineFragment()?.categoryType == 1003

    fun isCategoryFragmentOnTop(): Boolean = getCombineFragment()?.isStorageBrowserType() ?: false

    override fun refreshData() {
        getCombineFragment()?.refreshAllData()
    }

    /** The category counts change after a file operation elsewhere: reload the side list. */
    fun reloadCategoryFragmentData() {
        getCombineFragment()?.refreshMainItems()
    }

    /**
     * A file operation started on the recent page: the side list's counts reload. The page itself
     * drops or reloads its rows when the operation ends.
     */
    fun refreshAfterOperation() {
        reloadCategoryFragmentData()
    }

    /** While a page selects files, the side navigation does not slide. */
    fun setEditMode(edit: Boolean) {
        setViewPagerScrollEnabled(!edit)
    }

    fun isMainTabShowing(): Boolean = getCombineFragment()?.isMainPageState() ?: false

    fun handleDragEvent(view: View?, event: DragEvent?, activity: Activity): Boolean? =
        getCombineFragment()?.handleDragEvent(view, event)

    fun refreshCurrentFragmentOnPermission() {
        getCombineFragment()?.reloadAllFragmentData()
    }

    /** While files are dragged, the side navigation does not slide. */
    fun setViewPagerScrollEnabled(enabled: Boolean) {
        getCombineFragment()?.setViewPagerScrollEnabled(enabled)
    }

    fun getCurrentRecentFragment(): MainRecentFragment? = getCombineFragment()?.getCurrentRecentFragment()

    /** Back to the page before [code]'s page. */
    fun setCategoryItemIndex(code: Int) {
        getCombineFragment()?.backPreviousFragment(code)
    }

    /** The remote PC jump was handled: a re-created page must not repeat it. */
    fun setJumpRemotePc(jump: Boolean) {
        intent?.putExtra("JUMP_REMOTE_MAC", jump)
    }

    /** Opens the OWork app from the home menu; its red dot is not shown again afterwards. */
    fun startOWork() {
        val launchIntent = packageManager.getLaunchIntentForPackage(OWORK_PACKAGE_NAME) ?: return
        com.velvatra.common.utils.PreferencesUtils.putBoolean(key = MainActivityViewModel.SP_KEY_OWORK, value = true)
        pageController.loadOWorkAlreadyShow()
        startActivity(launchIntent)
    }

    companion object {
        private const val TAG = "MainActivityTAG"
        private const val OWORK_PACKAGE_NAME = "com.oplus.owork"

        @Volatile
        private var runningInstances = 0

        /**
         * Whether a main screen exists, so an attached USB device need not open another.
         */
        @JvmStatic
        fun hasRunningInstance(): Boolean = runningInstances > 0
    }
}
