/*
 * Hosts one FilePickerFragment that lists files of the category named in the launching intent, and
 * forwards menu, navigation-bar, fold-configuration and reload events to it. initData reads the
 * category and then calls showFileSelectFragment. That method reuses or creates the fragment,
 * gives it the category as an argument and commits it into the main frame. It keeps a reference
 * that every forwarding method reads through null-safe calls. The bottom navigation controller is
 * built lazily and is shown, padded or detached through the ActivityCallback hooks. Granting
 * permission reloads the list after the next layout pass, and rejecting it closes the screen.
 */
package com.oplus.filemanager.filechoose.ui.filepicker

import app.fold.FoldConfig
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import app.loader.ActionResultListener
import app.navigation.NavigationItemController
import app.resources.LayoutIds
import app.resources.ViewIds
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.navigation.NavigationController
import com.velvatra.common.controller.navigation.NavigationType
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.IntentExtrasUtil
import com.oplus.encrypt.EncryptActivity

class FilePickerActivity : EncryptActivity(),
    NavigationItemController,
    NavigationBarView.c_2,
    BaseVMActivity.ActivityCallback {
    override val layoutId: Int get() {
        return LayoutIds.file_selection_activity
    }

    /**
     * The controller is built on first access from any navigation hook and is bound to this
     * activity's lifecycle at that point.
     */
    private val mNavigationControllerLazy: Lazy<NavigationController> = lazy {
        NavigationController(lifecycle, NavigationType.FILE_PICK, ViewIds.navigation_tool)
    }
    private val mNavigationController: NavigationController get() = mNavigationControllerLazy.value
    /**
     * This stays null until showFileSelectFragment runs. Before that, onCreateOptionsMenu still
     * returns true, onNavigationItemSelected returns false and onOptionsItemSelected falls back to
     * the superclass.
     */
    private var mFileListFragment: FilePickerFragment? = null
    private var mCoordinatorLayout: ViewGroup? = null
    /**
     * -1 is kept when the intent has no category extra, and that value is passed on to the
     * fragment unchanged.
     */
    private var mCurrentFileType = -1

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        mFileListFragment?.onCreateOptionsMenu(menu, menuInflater)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        releaseResources()
    }

    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        return mFileListFragment?.onNavigationItemSelected(menuItem) ?: false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return mFileListFragment?.onMenuItemSelected(item) ?: super.onOptionsItemSelected(item)
    }

    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        super.onUIConfigChanged(configList)
        mFileListFragment?.onUIConfigChanged(configList)
    }

    override fun setNavigateItemAble(
        w: Boolean,
        d: Boolean,
        e: Boolean
    ) {
        mNavigationController.setNavigateItemAble(w, d)
    }

    override fun initView() {
    }

    override fun initObservers() {
    }

    override fun initData() {
        // Setup order matters: the category must be read before showFileSelectFragment, which
        // copies it into the fragment's arguments.
        initToolbar(null)
        mCoordinatorLayout = findViewById(ViewIds.coordinator_layout)
        mCurrentFileType = IntentExtrasUtil.getIntExtra(intent, SELECTED_CURRENT_FILE_TYPE, -1)
        FileLogger.d(TAG, "initData: mCurrentFileType: $mCurrentFileType")
        showFileSelectFragment()
    }

    override fun refreshCurrentPage(action: String?, dataString: String?) {
        mFileListFragment?.onResumeLoadData()
    }

    /**
     * A fragment found under the tag, for example after recreation, is reused, but its arguments
     * are replaced with a new bundle holding the current category. The cast at the end assumes
     * anything stored under that tag is a FilePickerFragment.
     */
    private fun showFileSelectFragment() {
        var fileSelectFragment =
            supportFragmentManager.findFragmentByTag(FILE_SELECT_FRAGMENT_TAG)
        if (fileSelectFragment == null) {
            fileSelectFragment = FilePickerFragment()
        }
        val bundle = Bundle()
        bundle.putInt(EVENT_TYPE_CATEGORY, mCurrentFileType)
        fileSelectFragment.arguments = bundle
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(
            ViewIds.main_frame,
            fileSelectFragment, FILE_SELECT_FRAGMENT_TAG
        )
        transaction.show(fileSelectFragment)
        // commit() is asynchronous, so the reference below is kept before the fragment is actually
        // attached.
        transaction.commit()
        mFileListFragment = fileSelectFragment as FilePickerFragment
    }

    override fun setNavigationBinder(actionActivityResultListener: ActionResultListener) {
    }

    override fun onPermissionSuccess(type: Boolean?) {
        super.onPermissionSuccess(type)
        // Reload once the layout has been laid out after the permission grant
        mCoordinatorLayout?.let {
            it.post {
                mFileListFragment?.onResumeLoadData()
            }
        }
    }

    override fun onPermissionReject(type: Boolean) {
        super.onPermissionReject(type)
        // Any rejection finishes the activity, whatever the type flag is.
        finish()
    }

    override fun reset() {
        // The bar is shown first and the padding is applied afterwards, both on the same
        // controller.
        mNavigationController.showNavigation(this)
        onPaddingUpdated()
    }

    override fun onPaddingUpdated() {
        mNavigationController.adjustBottomPadding(getNavPaddingBottom())
    }

    override fun refresh() {
        mNavigationController.detachNavigation(this)
    }

    override fun resetRecyclerView() {
        super.resetRecyclerView()
        // Besides the superclass reset, the fragment's list is scrolled back to its start if the
        // fragment and its RecyclerView exist.
        mFileListFragment?.getRecyclerView()?.resetScrollPosition()
    }

    companion object {
        private const val TAG = "FileSelectionActivity"
        private const val FILE_SELECT_FRAGMENT_TAG = "file_select_tag"
        private const val SELECTED_CURRENT_FILE_TYPE = "selected_current_file_type"
        private const val EVENT_TYPE_CATEGORY = "CATEGORY_TYPE"
    }
}
