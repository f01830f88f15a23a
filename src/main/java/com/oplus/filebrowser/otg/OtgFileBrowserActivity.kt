/*
 * Hosts browsing of one or more OTG storage paths passed in the launching intent, choosing between
 * a multi-storage list and a single-directory file view. initData validates the intent, resolves
 * the title and calls setupFragmentForPaths, which installs either a MoreStorageFragment or an
 * OtgFileFragment under the tag "file_browser_tag". currentFragment decides where menus, back
 * presses and refreshes go, while otgFileFragment receives most file operations and is null while
 * only the storage list is shown. showOtgDirectory pushes a directory view over the list on the
 * back stack and backToOtgMoreStorage pops it. Media removal broadcasts arriving through
 * refreshCurrentPage close the screen when the current directory's storage is gone.
 */
package com.oplus.filebrowser.otg

import app.fold.FoldConfig
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.DragEvent
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import androidx.core.net.toUri
import app.backpress.BackChecker
import app.backpress.SelectorChecker
import app.base.BaseFileBean
import app.base.BaseVMFragment
import app.loader.ActionCallback
import app.loader.ActionListener
import app.loader.ActionResultListener
import app.loader.ActivityResultHandler
import app.loader.BackPressHandler
import app.navigation.NavigationItemController
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.back.PredictiveBackUtils
import com.velvatra.common.controller.navigation.NavigationController
import com.velvatra.common.dragselection.DragSelectionListener
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.IntentExtrasUtil
import com.oplus.encrypt.EncryptActivity
import com.oplus.filebrowser.FilebrowserLayoutIds
import com.oplus.filebrowser.FilebrowserViewIds
import com.oplus.filebrowser.morestorage.MoreStorageFragment
import com.oplus.labelmanager.AddFileLabelController
import com.oplus.selectdir.SelectPathController

class OtgFileBrowserActivity : EncryptActivity(),
    NavigationItemController,
    NavigationBarView.OnItemSelectedListener,
    ActivityResultHandler,
    DragSelectionListener,
    ActionListener,
    ActionCallback,
    loader.LabelListener {
    /**
     * The predicate reads currentFragment each time it is evaluated, not when the lazy value is
     * built, so it follows whichever fragment is current at that moment.
     */
    private val moreStorageCheck: BackChecker by lazy {
        SelectorChecker {
            currentFragment is MoreStorageFragment
        }
    }
    private val addFileLabelController: AddFileLabelController by lazy {
        AddFileLabelController(lifecycle)
    }

    /**导航栏**/
    private val navigationController: NavigationController by lazy {
        NavigationController(lifecycle, containerId = FilebrowserViewIds.navigation_tool)
    }



    private val selectPathController: SelectPathController by lazy {
        SelectPathController(lifecycle)
    }
    /**
     * Null while only the storage list is shown; most delegating methods below then do nothing or
     * return a default.
     */
    private var otgFileFragment: OtgFileFragment? = null
    private var moreStorageFragment: MoreStorageFragment? = null
    private var mOtgPaths: ArrayList<String>? = null
    /**
     * The fragment that receives menu creation, menu clicks and back presses.
     */
    private var currentFragment: BaseVMFragment<*>? = null
    private var actionResultListener: ActionResultListener? = null

    private var mCurrentDir: String? = null
    private var fromDetail = false
    private var coordinatorLayout: ViewGroup? = null

    private var mTitle: String? = ""

    override fun getLayoutResId(): Int {
        return FilebrowserLayoutIds.filebrowser_activity
    }

    override fun initData() {
        registerVmChangedReceiver(null)
        val intent = intent
        if (intent == null) {
            FileLogger.verboseWithTag(TAG, "intent null")
            finish()
            return
        }
        // This value is replaced below once TITLE_RES_ID has been checked.
        mTitle = IntentExtrasUtil.getStringExtra(intent, "TITLE")
        mOtgPaths = IntentExtrasUtil.getStringArrayListExtra(intent, "OTG_LIST_PATH")
        // An absent or empty path list closes the screen, so setupFragmentForPaths can rely on at
        // least one path.
        if (mOtgPaths.isNullOrEmpty()) {
            FileLogger.verboseWithTag(TAG, "mOtgPaths isNullOrEmpty")
            finish()
            return
        }
        val titleId = IntentExtrasUtil.getIntExtra(intent, "TITLE_RES_ID", -1)
        // Title precedence is a positive resource id, then the TITLE extra, then the storage_otg
        // string when both are missing or empty.
        mTitle = if(titleId > 0) {
            getString(titleId)
        }else {
            IntentExtrasUtil.getStringExtra(intent, "TITLE")
        }
        if(TextUtils.isEmpty(mTitle)) {
            mTitle = resources.getString(FileManagerStringIds.storage_otg)
        }
        coordinatorLayout = findViewById(FilebrowserViewIds.coordinator_layout)
        fromDetail = IntentExtrasUtil.getBooleanExtra(intent, "fromDetail", false)
        setupFragmentForPaths()
    }

    fun openSelectPath(type: String?) {
        selectPathController.openSelectPath(supportFragmentManager, type)
    }

    fun createViewModel() {
    }

    private fun setupFragmentForPaths() {
        FileLogger.debugWithTag(TAG, "setFragment mOtgPaths ${mOtgPaths?.size}")
        // The !! relies on initData having finished the activity when the list is null or empty.
        if (mOtgPaths!!.size > 1) {
            // With more than one path, the user first picks a storage, for example from two USB
            // drives, and showOtgDirectory later opens the chosen one.
            val fragment = MoreStorageFragment()
            val args = Bundle()
            args.putStringArrayList("P_PATH_LIST", mOtgPaths)
            args.putString("P_TITLE",MyApplication.getAppContext().getString(FileManagerStringIds.storage_otg) )
            fragment.arguments = args
            supportFragmentManager.beginTransaction()
                .replace(FilebrowserViewIds.content, fragment, "file_browser_tag")
                .show(fragment)
                .commit()
            moreStorageFragment = fragment
            currentFragment = fragment
        }else  {
            // An OtgFileFragment already registered under the tag is reused and given fresh
            // arguments instead of creating a second one.
            val fragment = supportFragmentManager.findFragmentByTag("file_browser_tag")
            val otgFileFragmentTmp = if (fragment != null && fragment is OtgFileFragment)
                fragment as OtgFileFragment else OtgFileFragment()
            val args = Bundle()
            // Only the first path is used when exactly one is given.
            mCurrentDir = mOtgPaths!![0]
            args.putString("CurrentDir", mCurrentDir)
            args.putString("P_TITLE", mTitle)
            args.putBoolean("fromDetail", fromDetail)
            otgFileFragmentTmp.arguments = args
            supportFragmentManager.beginTransaction()
                .replace(FilebrowserViewIds.content, otgFileFragmentTmp, "file_browser_tag")
                .show(otgFileFragmentTmp)
                .commit()
            this.otgFileFragment = otgFileFragmentTmp
            currentFragment = otgFileFragmentTmp
        }
    }

    fun backToOtgMoreStorage() {
        FileLogger.debugWithTag(TAG, "backToOTGMoreStorage")
        // Pops the "category_otg_browser" entry added by showOtgDirectory, removing the directory
        // view and revealing the list it had hidden.
        supportFragmentManager.popBackStackImmediate()
        otgFileFragment = null
        currentFragment = moreStorageFragment
        PredictiveBackUtils.addBackChecker(moreStorageCheck)
    }

    override fun setNavigateItemAble(
        needActive: Boolean,
        needCancel: Boolean,
        opCategoryShow: Boolean
    ) {
        navigationController.setNavigateItemAble(needActive, needCancel, tagFile = opCategoryShow)
    }

    fun getFileList(): ArrayList<*>? {
        return otgFileFragment?.getFileList()
    }

    fun getPath(): String {
        return getCurrentPath()
    }

    override fun onSelect(code: Int, paths: List<String>?) {
        // The path selection controller is torn down before the selected code and paths reach the
        // fragment.
        selectPathController.onDestroy()
        otgFileFragment?.updateItems(code, paths)
    }

    fun showOtgDirectory(dir: String?) {
        mCurrentDir = dir
        val fmr = supportFragmentManager.beginTransaction()
        // A new fragment is created each time, added on top of the current one rather than
        // replacing it, so the list keeps its state underneath.
        otgFileFragment = OtgFileFragment()
        val args = Bundle()
        args.putString("CurrentDir", mCurrentDir)
        args.putString("P_TITLE", mTitle)
        args.putBoolean("P_INIT_LOAD", true)
        args.putBoolean("fromOTGList", true)
        otgFileFragment?.let { fragment ->
            fragment.arguments = args
            fmr.add(FilebrowserViewIds.content, fragment, "file_browser_tag")
                .addToBackStack("category_otg_browser")
            // Hiding the previous fragment keeps it alive for the back stack pop in
            // backToOtgMoreStorage.
            currentFragment?.let {
                fmr.hide(it)
            }
            fmr.show(fragment).commit()
            currentFragment = fragment
            // Loading is requested right after the transaction is committed.
            otgFileFragment?.onResumeLoadData()
        }
        PredictiveBackUtils.addBackChecker(moreStorageCheck)
    }

    override fun reset() {
        navigationController.showNavigation(this)
        onPaddingUpdated()
    }

    fun showLoading() {
        otgFileFragment?.showLoading()
    }

    fun getCurrentPath(): String {
        // Empty string when no directory view exists.
        return otgFileFragment?.getCurrentPath() ?: ""
    }

    override fun showSelectPathDialog(code: Int) {
        selectPathController.showSelectPathFragment(supportFragmentManager, code)
    }

    fun loadData() {
        otgFileFragment?.onResumeLoadData()
    }

    override fun refresh() {
        navigationController.detachNavigation(this)
    }

    override fun backToTop() {
        super.backToTop()
        otgFileFragment?.recyclerView?.resetScrollPosition()
    }

    fun openPath(path: String) {
        otgFileFragment?.openPath(path)
    }

    fun refreshCurrentFragment() {
        // Both branches reload the directory fragment; in the list case this has an effect only
        // when a directory view is still held.
        when(currentFragment) {
            is OtgFileFragment -> {
                otgFileFragment?.onResumeLoadData()
            }
            is MoreStorageFragment -> {
                otgFileFragment?.onResumeLoadData()
            }
        }
    }

    override fun onRefreshData() {
        FileLogger.debugWithTag(TAG, "onRefreshData")
        otgFileFragment?.refreshFileList()
    }

    override fun refreshData() {
        onRefreshData()
    }

    override fun onPermissionSuccess(isBackground: Boolean?) {
        super.onPermissionSuccess(isBackground)
        // Posting defers the refresh to the view's message queue instead of running it inside the
        // permission callback; nothing happens if initData returned before the layout was found.
        coordinatorLayout?.post { refreshCurrentFragment() }
    }

    fun onRename(newName: String, requestCode: Long) {

    }

    fun onRenameFile(newName: String, file: BaseFileBean) {

    }

    override fun onPathSelected(path: String) {
        otgFileFragment?.onPathChanged(path, 1007)
    }

    // 刷新页面
    override fun refreshCurrentPage(message: String?, path: String?) {
        FileLogger.debugWithTag(TAG,"refreshCurrentPage $message-->$path ; $mCurrentDir")
        // Only removal, unmount and eject broadcasts can close the screen; any other message just
        // refreshes.
        if (message == Intent.ACTION_MEDIA_BAD_REMOVAL ||
            message == Intent.ACTION_MEDIA_REMOVED ||
            message == Intent.ACTION_MEDIA_UNMOUNTED ||
            message == Intent.ACTION_MEDIA_EJECT) {
            val filePath = try {
                    path?.toUri()?.path
                } catch (e: Exception){
                    FileLogger.warnWithTag(TAG,"refreshCurrentPage data err: ${e.message}")
                    null
                }
            // An unknown removed path closes the screen, since it cannot be ruled out as the
            // current one.
            if (filePath.isNullOrEmpty()) {
                finish()
                return
            }else if (mCurrentDir?.contains(filePath) ?: false) {
                finish()
                return
            }
        }
        refreshCurrentFragment()
    }

    override fun showLabelDialog(fileList: ArrayList<BaseFileBean>) {
        addFileLabelController.showDialog(supportFragmentManager, fileList)
    }

    fun saveState() {
        otgFileFragment?.saveState()
    }

    override fun setNavigationBinder(actionActivityResultListener: ActionResultListener) {
        actionResultListener = actionActivityResultListener
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val current = currentFragment
        // Returning true after the fragment fills the menu lets it be shown; with no matching
        // fragment the default behaviour applies.
        return when (current) {
            is OtgFileFragment -> {
                current.onCreateOptionsMenu(menu, menuInflater)
                true
            }
            is MoreStorageFragment -> {
                current.onCreateOptionsMenu(menu, menuInflater)
                true
            }
            else -> super.onCreateOptionsMenu(menu)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val current = currentFragment
        return when (current) {
            is OtgFileFragment -> {
                current.onMenuItemSelected(item)
            }
            is MoreStorageFragment -> {
                current.onMenuItemSelected(item)
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded to the listener stored by setNavigationBinder, when one has been
        // set.
        actionResultListener?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterVmChangedReceiver()
        selectPathController.onDestroy()
    }

    override fun onBackPressed() {
        // The current fragment may consume the back press by returning true from pressBack;
        // otherwise the activity's default handling runs.
        val handler = if (currentFragment is BackPressHandler) {
            currentFragment as BackPressHandler?
        } else null
        if (handler != null && handler.pressBack()) {
            return
        }
        super.onBackPressed()
    }

    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        super.onUIConfigChanged(configList)
        otgFileFragment?.onUIConfigChanged(configList)
        selectPathController.updateDialogHeightIfNeed(supportFragmentManager)
    }

    override fun handleDragEvent(event: DragEvent?): Boolean? {
        // Returns null for a null event or when no directory fragment exists, otherwise the
        // fragment's own result.
        return event?.let { otgFileFragment?.handleDragEvent(it) }
    }

    override fun onPaddingUpdated() {
        navigationController.adjustBottomPadding(getNavPaddingBottom())
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The stored path list is replaced even when the new intent carries none, but the
        // fragments are not rebuilt; only the first new path is passed to the existing directory
        // view.
        val paths = IntentExtrasUtil.getStringArrayListExtra(intent,"OTG_LIST_PATH")
        mOtgPaths = paths
        if (!paths.isNullOrEmpty()) {
            otgFileFragment?.showMessage(paths[0])
        }
    }

    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        // False when no directory fragment is shown, leaving the item unhandled.
        return otgFileFragment?.onNavigationItemSelected(menuItem)?:false
    }

    override fun isPanelShowing(): Boolean {
        // True while either the path selection dialog or the label dialog is open.
        return selectPathController.isDialogShowing() || addFileLabelController.isDialogShowing(supportFragmentManager)
    }

    fun shouldAttachPcConnect() {
    }

    companion object {
        private const val TAG = "OtgFileBrowserActivity"
    }
}
