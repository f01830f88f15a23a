/*
 * Hosts one ShortcutFolderFragment and forwards most activity events to it. initViews reads the
 * intent extras, and addShortcutFragment copies them into that fragment's arguments. Menu,
 * navigation-item, drag, back, refresh and config-change events are then passed to the fragment.
 * Three lazily created, lifecycle-bound controllers handle the bottom navigation, the
 * path-selection dialog and the label dialog, and isPanelShowing reports whether either dialog is
 * open. Activity results go to whichever ActionResultListener was last registered through
 * setNavigationBinder. Because fragment stays null until initViews has run addShortcutFragment,
 * every forwarding call before that does nothing or falls back to the superclass.
 */
package com.oplus.filemanager.shortcutfolder.ui

import app.fold.FoldConfig
import android.content.Intent
import android.os.Bundle
import android.view.DragEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import app.navigation.NavigationItemController
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.navigation.NavigationController
import com.velvatra.common.dragselection.DragSelectionListener
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.IntentExtrasUtil
import com.oplus.encrypt.EncryptActivity
import com.oplus.filemanager.shortcutfolder.R
import com.oplus.labelmanager.AddFileLabelController
import com.oplus.selectdir.SelectPathController
import app.base.BaseFileBean
import app.loader.ActionCallback
import app.loader.ActionListener
import app.loader.ActionResultListener
import app.loader.ActivityResultHandler
import app.loader.BackPressHandler
import app.loader.FileTypeProvider
import loader.LabelListener
import java.util.ArrayList

class ShortcutFolderActivity : EncryptActivity(), NavigationItemController,
    NavigationBarView.c_2, ActivityResultHandler, FileTypeProvider,
    BaseVMActivity.ActivityCallback, DragSelectionListener, LabelListener, ActionCallback,
    ActionListener {
    companion object {
        private const val TAG = "ShortcutFolderActivity"
        private const val TAG_FRAGMENT_SHORTCUT_FOLDER = "TAG_SHORTCUT_FOLDER"
    }
    /**
     * pageTitle, filePath and dbId are filled only in initViews and are used only to build the
     * fragment's arguments.
     */
    private var pageTitle = ""
    private var filePath = ""
    private var dbId = 0L
    private var coordinatorLayout: ViewGroup? = null

    /**
     * Stays null until addShortcutFragment runs, so every forwarding method reaches it through a
     * safe call.
     */
    private var fragment: ShortcutFolderFragment? = null
    /**
     * Holds a single listener: each setNavigationBinder call replaces the previous one, and only
     * the latest receives activity results.
     */
    private var actionResultListener: ActionResultListener? = null

    override fun getCategoryType() = 2
    override val layoutId: Int get() = R.layout.activity_shortcut_folder

    /**
     * Built on first use and tied to this activity's lifecycle; it draws the navigation bar into
     * R.id.navigation_tool.
     */
    private val navigationController by lazy {
        NavigationController(
            lifecycle,
            containerId = R.id.navigation_tool
        )
    }

    private val selectPathController by lazy {
        SelectPathController(lifecycle)
    }

    private val addFileLabelController by lazy {
        AddFileLabelController(this.lifecycle)
    }

    override fun initViews() {
        // Finishing here skips fragment setup entirely, so fragment remains null for the rest of
        // this instance.
        if (intent == null) {
            FileLogger.v(TAG, "intent null")
            finish()
            return
        }
        // Absent extras become an empty string and 0, and are forwarded to the fragment in that
        // form.
        pageTitle = IntentExtrasUtil.getStringExtra(intent, "P_TITLE") ?: ""
        filePath = IntentExtrasUtil.getStringExtra(intent, "file_path") ?: ""
        dbId = IntentExtrasUtil.getLongExtra(intent, "db_id", 0)

        coordinatorLayout = findViewById(R.id.coordinator_layout)
        // This must come after the extras are read, because addShortcutFragment copies these
        // fields into the fragment's bundle.
        addShortcutFragment()
    }

    override fun initData() {
        FileLogger.d(TAG, "initData")
    }
    fun createViewModel() {
        FileLogger.d(TAG, "startObserve")
    }

    /**
     * The bottom padding is recalculated from getNavPaddingBottom right after the bar is shown.
     */
    fun onNavigationSetup() {
        navigationController.showNavigation(this)
        applyBottomPadding()
    }

    fun hideNavigation() {
        navigationController.hideNavigation(this)
    }

    fun applyBottomPadding() {
        navigationController.adjustBottomPadding(getNavPaddingBottom())
    }

    /**
     * The activity is passed explicitly, but the call is equivalent to using this activity's own
     * fragment.
     */
    private fun onResumeFragment(activity: ShortcutFolderActivity) {
        activity.fragment?.onResumeLoadData()
    }

    override fun onPermissionSuccess(isLimitedStorage: Boolean?) {
        super.onPermissionSuccess(isLimitedStorage)
        // Posting defers the reload to a later pass of the view's message queue; if
        // coordinatorLayout was never found, no reload happens.
        coordinatorLayout?.post {
            onResumeFragment(this)
        }
    }

    fun onPermissionEmpty() {
        fragment?.setPermissionEmptyVisible(View.VISIBLE)
    }

    override fun onRefreshData() {
        fragment?.onResumeLoadData()
    }

    private fun addShortcutFragment() {
        // A fragment restored under the same tag is reused; a new instance is created when the tag
        // is missing or holds another type.
        val oldFragment = supportFragmentManager.findFragmentByTag(TAG_FRAGMENT_SHORTCUT_FOLDER)
        if (oldFragment == null || oldFragment !is ShortcutFolderFragment) {
            fragment = ShortcutFolderFragment()
        } else {
            fragment = oldFragment
        }
        // The arguments are rebuilt on every call, so a reused fragment also receives the current
        // intent's values; the category defaults to -1 when its extra is absent.
        val bundle = Bundle()
        bundle.putString("P_TITLE",pageTitle)
        bundle.putString("file_path", filePath)
        bundle.putLong("db_id", dbId)
        val category = IntentExtrasUtil.getIntExtra(intent, "DIDE_CATEGORY_TYPE", -1)
        bundle.putInt("DIDE_CATEGORY_TYPE", category)
        fragment?.arguments = bundle
        // Replacing under a fixed tag keeps at most one fragment in R.id.content; commit schedules
        // the transaction instead of running it immediately.
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(
            R.id.content,
            fragment!!,
            TAG_FRAGMENT_SHORTCUT_FOLDER
        )
        fragmentTransaction.show(fragment!!)
        fragmentTransaction.commit()
    }

    override fun setNavigateItemAble(onPicMode: Boolean, onAllMode: Boolean,
                                     onMultiChoiceMode: Boolean) {
        // onMultiChoiceMode is not used; only the picture and all-mode flags reach the navigation
        // controller.
        navigationController.setNavigateItemAble(onPicMode, onAllMode)
    }

    override fun setNavigationBinder(actionActivityResultListener: ActionResultListener) {
        this.actionResultListener = actionActivityResultListener
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        // The superclass handles the result first; the registered listener then sees the same
        // request code, result code and data.
        super.onActivityResult(requestCode, resultCode, resultData)
        actionResultListener?.onActivityResult(requestCode, resultCode, resultData)
    }

    override fun isPanelShowing(): Boolean {
        // Returns true if either dialog is showing; the path dialog is checked first, and the
        // label dialog is looked up through supportFragmentManager.
        if (selectPathController.isDialogShowing()) {
            return true
        }
        
        if (addFileLabelController.isDialogShowing(supportFragmentManager)) {
            return true
        }
        
        return false
    }

    fun getFileList(): ArrayList<*>? {
        return fragment?.getFileList()
    }

    fun getCurrentPathName(): String? {
        return fragment?.getCurrentPath()
    }

    fun showLoading() {
        fragment?.showLoading()
    }

    override fun refresh() {
        // refresh, onRefreshData and onItemRenamed all trigger the same onResumeLoadData reload.
        fragment?.onResumeLoadData()
    }

    /** Selection mode began: the bottom navigation shows. */
    override fun reset() {
        onNavigationSetup()
    }

    override fun refreshData() {
        // The qualified super call runs EncryptActivity's version of refreshData.
        super<EncryptActivity>.refreshData()
    }

    fun onRenameResult(newName: String, renameResult: Long) {

    }

    fun onDismiss() {
        fragment?.dismissDialogs()
    }

    override fun showSelectPathDialog(action: Int) {
        selectPathController.showSelectPathFragment(supportFragmentManager, action)
    }

    override fun onPathSelected(path: String) {
        fragment?.onPathSelected(path)
    }

    fun getCurrentPath(): String? {
        // Delegates to getCurrentPathName, so both return null while there is no fragment.
        return getCurrentPathName()
    }

    fun onItemRenamed(oldPath: String?, newPath: String?) {
        fragment?.onResumeLoadData()
    }

    fun onPathScanned(path: String) {
        fragment?.postDelayedAction(path, 4000000)
    }

    fun onFolderOpened(path: String?) {
        selectPathController.openSelectPath(supportFragmentManager, path)
    }

    fun onFileCreated(newName: String, file: BaseFileBean) {

    }

    override fun onSelect(action: Int, files: List<String>?) {
        // The select-path controller is torn down before the chosen action and files are handed to
        // the fragment.
        selectPathController.onDestroy()
        fragment?.updateItems(action, files)
    }

    override fun showLabelDialog(fileList: ArrayList<BaseFileBean>) {
        addFileLabelController.showDialog(supportFragmentManager,fileList)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The superclass is consulted only when the fragment's answer is null, which includes the
        // case where there is no fragment.
        return fragment?.onMenuItemSelected(item) ?: super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Once a fragment exists, the fragment populates the menu and true is returned so the menu
        // is shown.
        return if (fragment != null) {
            val menuInflater = menuInflater
            fragment?.onCreateOptionsMenu(menu, menuInflater)
            true
        } else {
            super.onCreateOptionsMenu(menu)
        }
    }

    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        return if (fragment != null) {
            return fragment?.onNavigationItemSelected(menuItem) ?: false
        } else {
            false
        }
    }

    override fun handleDragEvent(event: DragEvent?): Boolean? {
        // A null event returns null without reaching the fragment; a missing fragment also yields
        // null.
        return (if (null != event) {
            fragment?.handleDragEvent(event)
        } else {
            null
        })

    }

    override fun onBackPressed() {
        // The fragment gets the first chance to handle back only if it implements
        // BackPressHandler; a true result consumes the press.
        if ((fragment as? BackPressHandler)?.pressBack() == true) {
            return
        }
        super.onBackPressed()
    }

    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        // The activity handles the config change first, then the fragment, and finally the path
        // dialog's height is adjusted.
        super.onUIConfigChanged(configList)
        fragment?.onUIConfigChanged(configList)
        selectPathController.updateDialogHeightIfNeed(supportFragmentManager)
    }
}
