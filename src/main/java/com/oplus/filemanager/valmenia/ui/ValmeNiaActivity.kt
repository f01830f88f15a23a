/*
 * Hosts one parent fragment, kept under the tag "dfmParentFragment", and passes it the navigation,
 * menu, back, drag, permission, storage and fold-configuration events this activity receives.
 * initViews reads the title and path extras before it builds the fragment, because newInstance
 * takes those values, and it reuses an existing fragment when the fragment manager already holds
 * one. A lazily built navigation controller shows and hides the bottom tool bar, and a lazily
 * built select-path controller runs the path dialog and returns its result to the fragment through
 * onSelect.
 */
package com.oplus.filemanager.valmenia.ui

import app.fold.FoldConfig
import android.content.Intent
import android.content.res.Configuration
import android.view.DragEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.navigation.NavigationController
import com.velvatra.common.controller.navigation.NavigationType
import com.velvatra.common.dragselection.DragSelectionListener
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.IntentExtrasUtil
import com.velvatra.common.utils.PermissionUtils
import com.oplus.filemanager.valmenia.ValmeNiaIds
import com.oplus.filemanager.valmenia.ValmeNiaLayouts
import com.oplus.selectdir.SelectPathController
import app.loader.ActionListener
import app.loader.ActionResultListener
import app.loader.ActivityResultHandler
import app.navigation.NavigationItemController

class ValmeNiaActivity : BaseVMActivity(), NavigationItemController,
    NavigationBarView.c_2, BaseVMActivity.ActivityCallback, ActivityResultHandler,
    DragSelectionListener, ActionListener {

    companion object {
        const val TAG = "ValmeNiaActivity"
    }

    /**
     * Stored by setNavigationBinder.
     */
    private var actionResultListener: ActionResultListener? = null
    /**
     * Null until initViews runs, and every forwarding method uses a safe call. Events that arrive
     * earlier are dropped, or fall back to false or to the superclass.
     */
    private var parentFragment: ValmeNiaParentFragment? = null
    /**
     * Filled by readIntentExtras and becomes an empty string when the extra is absent; the same
     * holds for currentPath.
     */
    private var pageTitle: String = ""
    private var currentPath: String = ""


    /**
     * Shows the navigation bar and then reapplies the bottom padding, so the bar does not keep a
     * stale inset; refresh does the reverse by detaching it.
     */
    override fun reset() {
        navigationController.showNavigation(this)
        onPaddingUpdated()
    }

    /**
     * Built on first access with the activity lifecycle.
     */
    val navigationController by lazy {
        NavigationController(
            lifecycle,
            NavigationType.DFM,
            ValmeNiaIds.navigation_tool
        )
    }

    /**
     * A panel counts as showing only while the select-path dialog is open.
     */
    override fun isPanelShowing(): Boolean = selectPathController.isDialogShowing()

    override fun onPermissionSuccess(isInstallPermission: Boolean?) {
        super.onPermissionSuccess(isInstallPermission)
        //启动扫描
        FileLogger.debugWithTag(TAG, "onPermissionSuccess")
        // Data loading is started only once permission is granted; before that,
        // onStoragePermissionRequired shows the empty permission view instead.
        parentFragment?.onResumeLoadData()
    }

    override fun startObserver() {
        FileLogger.debugWithTag(TAG, "startObserver")
    }

    fun onFilesSelected(fileList: ArrayList<String?>) {

    }

    override fun setNavigationBinder(actionActivityResultListener: ActionResultListener) {
        actionResultListener = actionActivityResultListener
    }

    override fun refreshCurrentPage(oldPath: String?, newPath: String?) {
        parentFragment?.refreshCurrentFragment()
    }

    override fun showSelectPathDialog(requestCode: Int) {
        selectPathController.showSelectPathFragment(
            supportFragmentManager,
            requestCode
        )
    }

    /**
     * The controller is torn down before the result goes to the fragment, so a second selection
     * starts from a fresh dialog.
     */
    override fun onSelect(requestCode: Int, selectedPath: List<String>?) {
        selectPathController.onDestroy()
        parentFragment?.fromSelectPathResult(requestCode, selectedPath)
    }

    /**
     * Returns null when the event is null or no fragment exists, rather than false.
     */
    override fun handleDragEvent(event: DragEvent?): Boolean? =
        event?.let { parentFragment?.handleDragEvent(it) }


    override fun refresh() {
        navigationController.detachNavigation(this)
    }

    /**
     * hasSelectedLabels is accepted but not passed on; only isEnable and hasDrm reach the
     * controller.
     */
    override fun setNavigateItemAble(isEnable: Boolean, hasDrm: Boolean, hasSelectedLabels: Boolean) {
        navigationController.setNavigateItemAble(isEnable, hasDrm)
    }

    fun getSubtitle(): String? = null

    /**
     * Reports the item as unhandled (false) when no fragment is attached.
     */
    override fun onNavigationItemSelected(item: MenuItem) =
        parentFragment?.onNavigationItemSelected(item) ?: false

    fun getSelectedFiles() = parentFragment?.getSelectedFiles()

    fun cancelSelection() {
        parentFragment?.cancelSelection()
    }

    override fun backToTop() {}

    override val layoutId: Int get() {
        return ValmeNiaLayouts.activity_category_dfm
    }

    override fun onStoragePermissionRequired() {
        FileLogger.debugWithTag(TAG, "onStoragePermissionRequired")
        parentFragment?.setPermissionEmptyVisible(View.VISIBLE)
    }

    /**
     * The order matters: the receiver is registered, extras are read, the fragment is found or
     * created, and only then is the transaction committed.
     */
    override fun initViews() {
        registerVmChangedReceiver(null)
        readIntentExtras()
        // Looking up the fragment by tag lets a recreated activity reuse the fragment the manager
        // restored instead of adding a second one.
        parentFragment = supportFragmentManager.findFragmentByTag("dfmParentFragment") as? ValmeNiaParentFragment
        if (parentFragment == null) {
            parentFragment = ValmeNiaParentFragment.newInstance(pageTitle, currentPath)
        } else if (IntentExtrasUtil.getBooleanExtra(intent, "jump_all_tab", false)) {
            parentFragment?.arguments?.remove("jump_all_tab")
            parentFragment?.resetToFirstTab()
        }
        // Records whether storage permission is held right now, so the fragment knows if it may
        // load at once; this is skipped when the fragment has no arguments.
        parentFragment?.arguments?.putBoolean("loaddata", PermissionUtils.hasStoragePermissionNow())
        // The non-null assertion holds because the branch above either found or created the
        // fragment; replace under the same tag keeps a single instance.
        supportFragmentManager
            .beginTransaction()
            .replace(ValmeNiaIds.fragment_container_view, parentFragment!!, "dfmParentFragment")
            .commit()
    }

    override fun initData() {}

    fun onActivityReady() {
        parentFragment?.onActivityReady()
    }

    override fun onRefreshData() {
        parentFragment?.onStorageRefresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        FileLogger.debugWithTag(TAG, "onDestroy")
        // Pairs with registerVmChangedReceiver in initViews.
        unregisterVmChangedReceiver()
        selectPathController.onDestroy()
    }

    override fun onBackPressed() {
        // The fragment gets the first chance to consume back, for example to leave a nested state;
        // only if it returns false does the activity finish as usual.
        if (parentFragment?.pressBack() == true) {
            return
        }
        super.onBackPressed()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        FileLogger.debugWithTag(TAG, "onNewIntent")

        // Only this flag is read from the new intent. Title and path keep the values read in
        // initViews.
        val jumpAllTab = IntentExtrasUtil.getBooleanExtra(intent, "jump_all_tab", false)

        // Only the jump flag is read from the new intent.
        if (jumpAllTab) {
            parentFragment?.resetToFirstTab()
        }
    }


    private fun readIntentExtras() {
        pageTitle = IntentExtrasUtil.getStringExtra(intent, "P_TITLE") ?: ""
        currentPath = IntentExtrasUtil.getStringExtra(intent, "CurrentPath") ?: ""
    }


    /**
     * Returns true once the fragment has inflated its menu; the superclass is used only when no
     * fragment exists.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return parentFragment?.let {
            menuInflater.let { inflater -> it.onCreateOptionsMenu(menu, inflater) }
            true
        } ?: super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return parentFragment?.let {
            it.onOptionsItemSelected(item)
        } ?: super.onOptionsItemSelected(item)
    }


    /**
     * After the fragment has adjusted to the new fold configuration, the dialog height is updated
     * in case the select-path dialog is open.
     */
    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        super.onUIConfigChanged(configList)
        parentFragment?.onUIConfigChanged(configList)
        selectPathController.updateDialogHeightIfNeed(supportFragmentManager)
    }

    /**
     * Lazy, so it is built with the lifecycle on first use even though it is declared after the
     * members that call it.
     */
    private val selectPathController by lazy {
        SelectPathController(
            lifecycle
        )
    }

    /**
     * The parameter shadows the field of the same name, so the path passed in is opened, not the
     * one from the intent.
     */
    fun selectPath(currentPath: String?) {
        selectPathController.openSelectPath(
            supportFragmentManager,
            currentPath
        )
    }

    override fun onPaddingUpdated() {
        navigationController.adjustBottomPadding(navPaddingBottom)
    }
}
