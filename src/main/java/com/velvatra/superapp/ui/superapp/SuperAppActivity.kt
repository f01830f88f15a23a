/*
 * Hosts one SuperAppParentFragment and forwards nearly all screen work to it, acting as the bridge
 * between the launch intent, system callbacks and that fragment. initViews creates or restores the
 * fragment. initData then reads the intent and gives the fragment either a source card, a package
 * card, or a set of path parameters. Three lazily built controllers, each bound to the activity
 * lifecycle, handle the bottom navigation bar, folder selection and the label dialog. Activity
 * results go to whichever listener was last registered through setNavigationBinder. Every call
 * that goes through parentFragment does nothing until initViews has assigned it.
 */
package com.velvatra.superapp.ui.superapp

import app.fold.FoldConfig

import android.content.Intent
import android.os.Bundle
import android.view.DragEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.navigation.NavigationController
import com.velvatra.common.dragselection.DragSelectionListener
import com.velvatra.common.utils.IntentExtrasUtil
import com.velvatra.common.utils.Logger2
import com.velvatra.superapp.R
import com.velvatra.superappsource.helper.SuperAppHelper
import com.oplus.encrypt.EncryptActivity
import com.oplus.labelmanager.AddFileLabelController
import com.oplus.selectdir.SelectPathController
import app.loader.ActionListener
import app.base.BaseFileBean
import loader.LabelListener
import app.loader.ActionResultListener
import app.loader.ActivityResultHandler
import app.navigation.NavigationItemController

/**
 * Most interface callbacks below only delegate to parentFragment or one of the controllers, so
 * behaviour lives in those objects.
 */
class SuperAppActivity : EncryptActivity(), NavigationItemController, NavigationBarView.OnItemSelectedListener, ActivityResultHandler, BaseVMActivity.ActivityCallback, DragSelectionListener, ActionListener, LabelListener {
    /**
     * Built on first use and bound to the activity lifecycle, with the navigation bar placed in
     * the navigation_tool container.
     */
    private val navigationControllerLazy: Lazy<NavigationController> = lazy {
        NavigationController(
            lifecycle,
            containerId = R.id.navigation_tool
        )
    }
    private val selectPathControllerLazy = lazy { SelectPathController(lifecycle) }
    private val addFileLabelControllerLazy = lazy { AddFileLabelController(lifecycle) }

    /**
     * Assigned in initViews. While it is null, the safe calls make every delegating method a
     * no-op, and some of them return null or false.
     */
    private var parentFragment: SuperAppParentFragment? = null

    /**
     * Replaced on each setNavigationBinder call, so only the latest listener receives results in
     * onActivityResult.
     */
    private var actionResultListener: ActionResultListener? = null

    private val addFileLabelController: AddFileLabelController by addFileLabelControllerLazy
    private val navigationController: NavigationController by navigationControllerLazy
    private val selectPathController: SelectPathController by selectPathControllerLazy

    fun getPageTitle(): String? = null

    override fun getLayoutResId(): Int = R.layout.super_app_activity

    /**
     * Padding is applied again after showing the bar so that it respects the current
     * navPaddingBottom.
     */
    override fun reset() {
        navigationController.showNavigation(this)
        onPaddingUpdated()
    }

    override fun onPaddingUpdated() {
        navigationController.adjustBottomPadding(navPaddingBottom)
    }

    /**
     * The base class handles the change first, then the path dialog is resized, then the fragment
     * adapts its own layout.
     */
    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        super.onUIConfigChanged(configList)
        selectPathController.updateDialogHeightIfNeed(supportFragmentManager)
        parentFragment?.onUIConfigChanged(configList)
    }

    override fun initViews() {
        registerVmChangedReceiver(null)
        // After the activity is recreated, the fragment manager already holds the tagged fragment.
        // Reusing it and calling replace keeps a single instance in the container.
        val fragment = (supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) as? SuperAppParentFragment)
            ?: SuperAppParentFragment()
        parentFragment = fragment
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container_view, fragment, FRAGMENT_TAG)
            .commit()
    }

    override fun onNewIntent(newIntent: Intent?) {
        super.onNewIntent(newIntent)
        // Only the SOURCES_DOC action is handled here; any other action, or a null intent, is
        // ignored.
        when (newIntent?.action) {
            "oplus.intent.action.filemanager.SOURCES_DOC" -> {
                // The refresh is skipped when there is no fragment or when findSourceCardBean
                // returns null for this intent.
                parentFragment?.findSourceCardBean(newIntent) ?: return
                parentFragment?.refreshByNewIntent()
            }
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Returns false when no fragment exists, which tells the bar not to select the item.
        return parentFragment?.onNavigationItemSelected(item) ?: false
    }

    override fun setNavigationBinder(actionActivityResultListener: ActionResultListener) {
        actionResultListener = actionActivityResultListener
    }

    /**
     * The base class sees the result first, then the registered listener.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        actionResultListener?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * A panel counts as showing when either the path selection dialog or the label dialog is
     * visible.
     */
    override fun isPanelShowing(): Boolean {
        return selectPathController.isDialogShowing()
                || addFileLabelController.isDialogShowing(supportFragmentManager)
    }

    override fun onPathSelected(requestCode: Int, result: String?) {
        super<ActivityResultHandler>.onPathSelected(requestCode, result)
    }

    override fun onBackPressed() {
        // The fragment can consume back, for example to leave a nested state, before the activity
        // finishes.
        if (parentFragment?.pressBack() == true) return
        super.onBackPressed()
    }

    override fun initData() {
        Logger2.debugWithTag(TAG, "initData -> action = ${intent.action}")
        // Three launch modes are handled: a source action, a package name extra, or explicit path
        // parameters.
        if (intent.action == "oplus.intent.action.filemanager.SOURCES_DOC"
            || intent.action == ACTION_SUPER_APP
        ) {
            parentFragment?.findSourceCardBean(intent)
        } else if (intent.hasExtra(PKG_NAME)) {
            parentFragment?.findPackageCardBean(intent)
        } else {
            // A missing TITLE_RES_ID gives -1, so any value of zero or less falls back to the
            // TITLE string extra. A value of 5, for example, is resolved with getString.
            val titleResId =
                IntentExtrasUtil.getIntExtra(intent, TITLE_RES_ID, -1)
            var title = if (titleResId > 0) {
                getString(titleResId)
            } else {
                IntentExtrasUtil.getStringExtra(intent, TITLE)
            }

            // Any exception while reading extras or looking up categories is only logged, and the
            // fragment then receives no arguments.
            try {
                val plist = intent.getStringArrayExtra(P_SUPER_PATH_LIST)
                // With no SUPER_DIR_DEPTH extra, the depth is 0.
                val maxDepth = intent.getIntExtra(SUPER_DIR_DEPTH, 0)
                val packageName = intent.getStringExtra(P_PACKAGE)
                // When a category item's packageName matches P_PACKAGE, the first such item's name
                // replaces the title resolved above.
                packageName?.let {
                    SuperAppHelper.getCategoryItems(MyApplication.context).find { spaceClassify ->
                        spaceClassify.packageName == it
                    }?.let { spaceClassify ->
                        title = spaceClassify.name
                    }
                }

                val filePath = intent.getStringExtra(EXTRA_FILE_PATH)
                // With no category extra, the key is -1.
                val categoryKey =
                    IntentExtrasUtil.getIntExtra(intent, EXTRA_KEY_DIDE_CATEGORY_TYPE, -1)

                // The bundle stores the final title, after any package override, next to the raw
                // titleResId that was read.
                val bundle = Bundle().apply {
                    putString(TITLE, title)
                    putStringArray(P_SUPER_PATH_LIST, plist)
                    putInt(SUPER_DIR_DEPTH, maxDepth)
                    putString(P_PACKAGE, packageName)
                    putInt(TITLE_RES_ID, titleResId)
                    putInt(EXTRA_KEY_DIDE_CATEGORY_TYPE, categoryKey)
                    putString(EXTRA_FILE_PATH, filePath)
                }
                // The fragment gets the same values twice: once as arguments and once directly
                // through setPathParams.
                parentFragment?.arguments = bundle
                parentFragment?.setPathParams(title, plist, maxDepth, packageName, filePath)
            } catch (e: Exception) {
                Logger2.errorWithTag(TAG, "initData: ${e.message}")
            }
        }
    }

    fun showFolderPicker(currentPath: String?) {
        selectPathController.openSelectPath(supportFragmentManager, currentPath)
    }

    /**
     * Returns null when there is no fragment.
     */
    fun getSelectedFiles(): ArrayList<*>? {
        return parentFragment?.getFileList()
    }

    override fun setNavigateItemAble(
        copy: Boolean,
        delete: Boolean,
        move: Boolean
    ) {
        navigationController.setNavigateItemAble(
            copy, delete
        )
    }

    override fun showSelectPathDialog(type: Int) {
        selectPathController.showSelectPathFragment(supportFragmentManager, type)
    }

    override fun refreshCurrentPage(oldValue: String?, newValue: String?) {
        parentFragment?.refreshCurrentFragment()
    }

    fun clearSelection() {
        parentFragment?.showLoading()
    }

    fun onClearData() {
        parentFragment?.saveState()
    }

    fun showPermissionEmpty() {
        parentFragment?.setPermissionEmptyVisible(View.VISIBLE)
    }

    fun onResumeData() {
        parentFragment?.onResumeLoadData()
    }

    override fun refresh() {
        navigationController.detachNavigation(this)
    }

    /**
     * The path selection controller is shut down before the chosen position and list reach the
     * fragment.
     */
    override fun onSelect(position: Int, list: List<String>?) {
        selectPathController.onDestroy()
        parentFragment?.updateItems(position, list)
    }

    fun getSuperPathList(): Array<String>? {
        return parentFragment?.getSuperPathList()
    }

    /**
     * Returns null when the event or the fragment is null; otherwise it returns the fragment's
     * answer.
     */
    override fun handleDragEvent(event: DragEvent?): Boolean? {
        return event?.let { parentFragment?.handleDragEvent(it) }
    }

    /**
     * Posting to the decor view runs the refresh on a later pass of the main thread, after the
     * base class has finished its own handling.
     */
    override fun onPermissionSuccess(isSuccess: Boolean?) {
        super.onPermissionSuccess(isSuccess)
        window.decorView.post {
            parentFragment?.refreshCurrentFragment()
        }
    }

    fun onResumeReload() {
        parentFragment?.onResumeLoadData()
    }

    override fun onRefreshData() {
        super.onRefreshData()
        parentFragment?.refreshRecyclerView()
    }

    fun onPrepareView() = Unit

    override fun showLabelDialog(fileList: ArrayList<BaseFileBean>) {
        addFileLabelController.showDialog(supportFragmentManager, fileList)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returns true even without a fragment, so the menu is always displayed, even when nothing
        // was added to it.
        parentFragment?.onCreateOptionsMenu(menu, menuInflater)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Falls back to the base class only when no fragment exists, not when the fragment
        // declines the item.
        return parentFragment?.onMenuItemSelected(item) ?: super.onOptionsItemSelected(item)
    }

    /**
     * Unregisters the receiver that was registered in initViews and shuts down the path selection
     * controller.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterVmChangedReceiver()
        selectPathController.onDestroy()
    }

    /**
     * These strings are used both as intent extra keys and as keys in the bundle handed to the
     * fragment.
     */
    companion object {
        private const val TAG = "SuperAppActivity"
        private const val FRAGMENT_TAG = "superAppParentFragment"
        private const val ACTION_SUPER_APP = "oplus.intent.action.filemanager.SUPER_APP"
        private const val PKG_NAME = "pkgName"
        private const val TITLE_RES_ID = "TITLE_RES_ID"
        private const val TITLE = "TITLE"
        private const val P_SUPER_PATH_LIST = "P_SUPER_PATH_LIST"
        private const val SUPER_DIR_DEPTH = "SUPER_DIR_DEPTH"
        private const val P_PACKAGE = "P_PACKAGE"
        private const val EXTRA_FILE_PATH = "file_path"
        private const val EXTRA_KEY_DIDE_CATEGORY_TYPE = "DIDE_CATEGORY_TYPE"
    }
}
