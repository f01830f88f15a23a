/*
 * Hosts a single CompressParentFragment and forwards most callbacks to it or to its current child
 * fragment: permission results, refreshes, back presses, menus, navigation items, drag events,
 * select-path results and fold configuration changes. Three controllers are created lazily on
 * first use and bound to the activity lifecycle. They handle the bottom navigation bar, the
 * select-path dialog and the add-label dialog. mParentFragment is only set in initViews, so any
 * forwarded call made before that does nothing, because every call goes through a safe call.
 * initData relies on that fragment already existing when it copies sort extras into the fragment's
 * arguments.
 */
package com.velvatra.categorycompress.ui

import app.fold.FoldConfig

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.velvatra.categorycompress.R
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.IntentExtrasUtil
import com.velvatra.common.utils.StatisticsUtils

class CategoryCompressActivity : com.oplus.encrypt.EncryptActivity(), app.navigation.NavigationItemController, com.garberex.appcompat.material.navigation.NavigationBarView.OnItemSelectedListener, app.loader.ActivityResultHandler, com.velvatra.common.base.BaseVMActivity.ActivityCallback, com.velvatra.common.dragselection.DragSelectionListener, app.loader.ActionListener, loader.LabelListener {

    /**
     * Built only on the first navigation call (show, detach, padding or item state), with
     * R.id.navigation_tool as the container it manages.
     */
    private val navigationControllerLazy = lazy { com.velvatra.common.controller.navigation.NavigationController(this.lifecycle, containerId = R.id.navigation_tool) }
    private val navigationController: com.velvatra.common.controller.navigation.NavigationController
        get() = navigationControllerLazy.value

    private val selectPathControllerLazy = lazy { com.oplus.selectdir.SelectPathController(this.lifecycle) }
    private val selectPathController: com.oplus.selectdir.SelectPathController
        get() = selectPathControllerLazy.value

    private val addFileLabelControllerLazy = lazy { com.oplus.labelmanager.AddFileLabelController(this.lifecycle) }
    /**
     * Stored by setNavigationBinder and handed every onActivityResult after the base class has
     * handled it; while it is null, those results go no further than the base class.
     */
    private var actionResultListener: app.loader.ActionResultListener? = null

    private val addFileLabelController: com.oplus.labelmanager.AddFileLabelController
        get() = addFileLabelControllerLazy.value
    /**
     * Null until initViews runs; every use is a safe call, so a call that arrives earlier is
     * silently ignored.
     */
    private var mParentFragment: com.velvatra.categorycompress.ui.CompressParentFragment? = null

    override fun onPermissionSuccess(granted: Boolean?) {
        super.onPermissionSuccess(granted)
        mParentFragment?.onResumeLoadData()
    }

    override fun refreshData() {
        mParentFragment?.onResumeLoadData()
    }

    override fun showLabelDialog(fileList: java.util.ArrayList<app.base.BaseFileBean>) {
        addFileLabelController.showDialog(this.supportFragmentManager, fileList)
    }

    override fun setNavigationBinder(actionActivityResultListener: app.loader.ActionResultListener) {
        actionResultListener = actionActivityResultListener
    }

    override fun refreshCurrentPage(oldPath: String?, newPath: String?) {
        mParentFragment?.refreshData()
    }

    override fun showSelectPathDialog(actionId: Int) {
        // Without a parent or a current child fragment the dialog is not shown, since onSelect
        // delivers its result to that child.
        mParentFragment?.currentFragment() ?: return
        this.selectPathController.showSelectPathFragment(this.supportFragmentManager, actionId)
    }

    override fun onSelect(durationMillis: Int, oldPaths: List<String>?) {
        // Tears down the controller's dialog state before the duration and old paths reach the
        // current child fragment.
        this.selectPathController.onDestroy()
        mParentFragment?.currentFragment()?.fromSelectPathResult(durationMillis, oldPaths)
    }

    override fun handleDragEvent(event: android.view.DragEvent?): Boolean? {
        // A null event gives null; otherwise the result is whatever the parent fragment reports.
        return event?.let { mParentFragment?.handleDragEvent(it) }
    }

    fun showPermissionEmpty() {
        mParentFragment?.setPermissionEmptyVisible(View.VISIBLE)
    }

    override fun startObserve() {

    }

    override fun initViews() {
        registerVmChangedReceiver(null)
        // Reuses a parent the fragment manager already holds under the tag, for example after the
        // activity is recreated; a new one is created only when none is found.
        var parentFragment = this.supportFragmentManager.findFragmentByTag(PARENT_FRAGMENT_ID) as? CompressParentFragment
        if (parentFragment == null) {
            parentFragment = CompressParentFragment()
        }
        mParentFragment = parentFragment
        val fragmentTransaction = this.supportFragmentManager.beginTransaction()
        // Replacing under the same tag keeps exactly one parent in the container and lets the
        // lookup above find it again.
        fragmentTransaction.replace(R.id.fragment_container_view, parentFragment, PARENT_FRAGMENT_ID)
        fragmentTransaction.commit()
    }

    fun getPageTag(): String? {
        return null
    }

    override fun reset() {
        // Shows the bar first, then sets its bottom padding from getNavPaddingBottom.
        navigationController.showNavigation(this)
        onPaddingUpdated()
    }

    override fun onPaddingUpdated() {
        this.navigationController.adjustBottomPadding(this.getNavPaddingBottom())
    }

    fun getSelectedFiles(): ArrayList<app.base.BaseFileBean>? {
        return mParentFragment?.currentFragment()?.getSelectedItems()
    }

    fun clearSelection() {
        mParentFragment?.currentFragment()?.exitSelectModeIfNeeded()
    }

    fun exitSelection() {
        mParentFragment?.currentFragment()?.exitSelectModeIfNeeded()
    }

    override fun refresh() {
        navigationController.detachNavigation(this)
    }

    override fun isPanelShowing(): Boolean {
        // True while either the select-path dialog or the add-label dialog is showing.
        if (selectPathController.isDialogShowing() || addFileLabelController.isDialogShowing(this.supportFragmentManager)) {
            return true
        }
        return false
    }

    override fun onRefreshData() {
        super.onRefreshData()
        mParentFragment?.onResumeLoadData()
    }

    override fun getLayoutResId(): Int {
        return R.layout.category_compress_activity
    }

    fun onEmptyStateShown() {
        mParentFragment?.currentFragment()?.hasShowEmptyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        actionResultListener?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // The parent fragment gets the first chance to consume back; default handling runs only
        // when it returns false or there is no parent.
        if (mParentFragment?.pressBack() == true) {
            return
        }
        super.onBackPressed()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        mParentFragment?.onCreateOptionsMenu(menu, menuInflater)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registerVmChangedReceiver call in initViews.
        unregisterVmChangedReceiver()
        this.selectPathController.onDestroy()
    }

    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        // Reports false when there is no parent fragment to handle the item.
        return mParentFragment?.onNavigationItemSelected(menuItem) ?: false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Falls back to super only when there is no parent; a parent that returns false is not
        // passed on to super.
        return mParentFragment?.onOptionsItemSelected(item) ?: super.onOptionsItemSelected(item)
    }

    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        super.onUIConfigChanged(configList)
        mParentFragment?.onUIConfigChanged(configList)
        // Resizes the select-path dialog after the fragments have applied the new configuration.
        this.selectPathController.updateDialogHeightIfNeed(this.supportFragmentManager)
    }

    override fun setNavigateItemAble(enable: Boolean, setChecked: Boolean, isChecked: Boolean) {
        this.navigationController.setNavigateItemAble(enable, setChecked)
    }

    override fun initData() {
        val sourceAppName = IntentExtrasUtil.getStringExtra(intent, "sourceAppName")
        // A missing or empty source app name leaves the intent, the fragment arguments and the
        // statistics untouched.
        if (sourceAppName.isNullOrEmpty()) {
            return
        }
        intent.putExtra("TEMP_SORT_TYPE", 9)
        intent.putExtra("TEMP_SORT_DESC", 0)
        if (mParentFragment?.arguments == null) {
            // Gives the parent an empty Bundle so the two putInt calls below have somewhere to
            // write; with no parent nothing is stored.
            mParentFragment?.arguments = Bundle()
        }
        // Reads back the values put on the intent just above, so the fragment receives a sort type
        // of 9 and a descending flag of 0.
        mParentFragment?.arguments?.putInt("TEMP_SORT_TYPE", IntentExtrasUtil.getIntExtra(intent, "TEMP_SORT_TYPE", -1))
        mParentFragment?.arguments?.putInt("TEMP_SORT_DESC", IntentExtrasUtil.getIntExtra(intent, "TEMP_SORT_DESC", -1))
        StatisticsUtils.reportSimpleEvent(MyApplication.getContext(), "recent_file_card_click")
    }

    fun onSelectPathChosen(path: String?) {
        this.selectPathController.openSelectPath(this.supportFragmentManager, path)
    }

    companion object {
        /**
         * Tag used by initViews both to look up and to replace the parent fragment.
         */
        private const val PARENT_FRAGMENT_ID = "doc_parent_fragment"
    }
}
