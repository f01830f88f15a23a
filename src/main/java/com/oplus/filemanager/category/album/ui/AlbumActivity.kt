/*
 * Hosts one AlbumFragment for a single album. initViews reads the album's relative path, cover
 * path and title from the launching intent and passes the two paths to the fragment as arguments.
 * Navigation bar, menu, drag, permission and result callbacks are mostly forwarded to that
 * fragment; without it they do nothing or fall back to defaults. Three lazily built controllers
 * share the activity lifecycle and run the bottom navigation tool, the path selection dialog and
 * the label dialog. Forwarding can reach nothing until showAlbumFragment has run, because the
 * fragment reference stays null until then.
 */
package com.oplus.filemanager.category.album.ui

import app.fold.FoldConfig

import android.content.Intent
import android.os.Bundle
import android.view.DragEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import app.loader.ActionListener
import app.loader.ActionResultListener
import app.loader.ActivityResultHandler
import app.loader.BackPressHandler
import app.navigation.NavigationItemController
import app.res2.LayoutIds
import app.res2.ViewIds
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.LoaderViewModel
import com.velvatra.common.controller.navigation.NavigationController
import com.velvatra.common.dragselection.DragSelectionListener
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.IntentExtrasUtil
import com.oplus.encrypt.EncryptActivity
import com.oplus.labelmanager.AddFileLabelController
import com.oplus.selectdir.SelectPathController
import app.base.BaseFileBean
import loader.LabelListener

class AlbumActivity : EncryptActivity(),NavigationItemController,NavigationBarView.c,ActivityResultHandler,
    BaseVMActivity.ActivityCallback,DragSelectionListener,ActionListener,LabelListener {

    /**
     * Set only by showAlbumFragment; every caller uses safe calls, so forwarding is a no-op while
     * this is null.
     */
    private var _fragment:AlbumFragment? = null
    /**
     * Taken from the "BUCKETDATA" extra, else from "images_relative_path", else the empty string
     * when both are missing.
     */
    var imagesRelativePath = ""
    var imageCoverPath = ""
    var albumTitle: String? = ""
    private var actionResultListener: ActionResultListener? = null
    private var _coordinatorLayout: ViewGroup? = null
    /**
     * Built on first use and places the bottom navigation tool in the navigation_tool container.
     */
    private val navigationController by lazy {
        NavigationController(
            lifecycle, containerId = ViewIds.navigation_tool)
    }
    private val selectPathController by lazy {
        SelectPathController(lifecycle)
    }
    private val addFileLabelController by lazy {
        AddFileLabelController(lifecycle)
    }

    /**
     * Detaches the navigation tool; reset shows it again and reapplies the bottom padding.
     */
    override fun refresh() {
        navigationController.detachNavigation(this)
    }

    override fun isPanelShowing(): Boolean {
        // True while either the path selection dialog or the label dialog in this activity's
        // fragment manager is open.
        return selectPathController.isDialogShowing()||addFileLabelController.isDialogShowing(supportFragmentManager)
    }

    override fun onPermissionSuccess(state: Boolean?) {
        super.onPermissionSuccess(state)
        // The reload is posted to run after the current message; if initViews has not found the
        // layout yet, no reload is queued.
        _coordinatorLayout?.post {
            _fragment?.onResumeLoadData()
        }
    }

    override fun backToTop() {
        super.backToTop()
        _fragment?.getRecyclerView()?.resetScrollPosition()
    }

    override fun refreshData() {
        _fragment?.onResumeLoadData()
    }

    override fun showLabelDialog(fileList: ArrayList<BaseFileBean>) {
        addFileLabelController.showDialog(supportFragmentManager, fileList)
    }

    override fun setNavigationBinder(actionActivityResultListener: ActionResultListener) {
        actionResultListener=actionActivityResultListener
    }


    override fun refreshCurrentPage(action: String?, dataString: String?) {
        _fragment?.onResumeLoadData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs after the base class handles the result and reaches only the listener last set
        // through setNavigationBinder.
        actionResultListener?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        _fragment?.let {
            it.onCreateOptionsMenu(menu, menuInflater)
        }
        // Returns true so the menu is shown even when no fragment is attached.
        return true
    }
    override fun onDestroy() {
        super.onDestroy()
        // Undoes the receiver registration made at the start of initViews and tears down the path
        // controller.
        unregisterVmChangedReceiver()
        selectPathController.onDestroy()
    }

    override fun showSelectPathDialog(fileOpType: Int) {
        selectPathController.showSelectPathFragment(
            supportFragmentManager,
            fileOpType
        )
    }
    override fun onSelect(
        fileOpType: Int,
        filePaths: List<String>?
    ) {
        // The controller is torn down before the fragment gets the chosen paths for the operation
        // type.
        selectPathController.onDestroy()
        _fragment?.updateItems(fileOpType, filePaths)
    }

    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        // With no fragment the item is reported as not handled.
        return _fragment?.onNavigationItemSelected(menuItem)?: false
    }

    override fun reset() {
        navigationController.showNavigation(this)
        onPaddingUpdated()
    }

    override fun onPaddingUpdated() {
        navigationController.adjustBottomPadding(navPaddingBottom)
    }


    override fun handleDragEvent(event: DragEvent?): Boolean? {
        // A null event or a missing fragment yields null instead of true or false.
        return event?.let {
            _fragment?.handleDragEvent(event)
        }
    }

    fun onEmpty() {}

    fun updatePermissionEmpty() {
        _fragment?.setPermissionEmptyVisible(View.VISIBLE)
    }

    fun onCleared() {

    }

    fun getSelectedFiles(): ArrayList<*>? {
        return _fragment?.fragmentViewModel?.getSelectedItems()
    }

    fun onSelectionCleared() {
        _fragment?.fragmentViewModel?.setSelectionMode(1)
    }

    fun getTitleOverride() = null

    override fun getLayoutResId(): Int =LayoutIds.album_activity

    override fun initViews() {
        // Registered before the intent check, so onDestroy's unregister still has a match if the
        // activity finishes early.
        registerVmChangedReceiver(null)
        val intent = intent
        // With no intent the activity logs and finishes without creating the fragment, leaving
        // every forwarding call inert.
        if (intent == null) {
            FileLogger.verboseWithTag(
                "AlbumActivity",
                "intent null"
            )
            this.finish()
            return
        }
        _coordinatorLayout = findViewById(ViewIds.coordinator_layout)

        // For example, an intent that carries both "BUCKETDATA" and "images_relative_path" uses
        // the "BUCKETDATA" value.
        imagesRelativePath =
            IntentExtrasUtil.getStringExtra(intent, "BUCKETDATA") ?:(IntentExtrasUtil.getStringExtra(intent, "images_relative_path")?:"")
        imageCoverPath = IntentExtrasUtil.getStringExtra(intent, "image_cover_path")?:""
        // May stay null when the extra is absent; it is passed unchanged to the fragment's
        // setTitle.
        albumTitle = IntentExtrasUtil.getStringExtra(intent, "TITLE")
        showAlbumFragment()
    }

    fun onDataChanged() {
        _fragment?.onResumeLoadData()
    }

    fun showAlbumFragment(){
        // Reuse the fragment already attached under the tag, if any
        var fragment = supportFragmentManager.findFragmentByTag( "category_images_tag")
        // A fragment found under the tag that is not an AlbumFragment is not reused; a new
        // AlbumFragment takes its place.
        if (fragment == null || fragment !is AlbumFragment) {
            fragment = AlbumFragment()
        }
        val bundle = Bundle()
        bundle.putString("images_relative_path", imagesRelativePath)
        bundle.putString("image_cover_path", imageCoverPath)
        fragment.arguments = bundle
        val fragment2 = supportFragmentManager.beginTransaction()
        fragment2.replace(ViewIds.main_frame, fragment, "category_images_tag")
        fragment2.show(fragment)
        // Unlike commit, this does not throw when called after the activity state has been saved;
        // the change may then be lost on restore.
        fragment2.commitAllowingStateLoss()
        (fragment as? AlbumFragment)?.apply{
            setTitle(albumTitle)
        }
        // Stored last, so forwarded calls reach the fragment from here on.
        _fragment=fragment
    }

    override fun setNavigateItemAble(isDecrypt:Boolean, isEscrow:Boolean, toEscrowBox:Boolean) {
        navigationController.setNavigateItemAble( isDecrypt, isEscrow)
    }

    fun setSelectPath(selectPath:String?){
        selectPathController.openSelectPath(
            supportFragmentManager,
            selectPath
        )
    }

    override fun onBackPressed() {
        // The fragment can consume the back press by returning true from pressBack; otherwise
        // default back handling runs.
        if ((_fragment is BackPressHandler) && (_fragment as BackPressHandler).pressBack()) {
            return
        }
        super.onBackPressed()
    }

    override fun onPathSelected(selectPath: Int, fileList: String?) {
        super<ActivityResultHandler>.onPathSelected(
            selectPath,
            fileList
        )
    }

    fun resumeLoad() {
        _fragment?.onResumeLoadData()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Falls back to default handling only when there is no fragment.
        return _fragment?.onMenuItemSelected(item)?:super.onOptionsItemSelected(item)
    }

    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        super.onUIConfigChanged(configList)
        _fragment?.onUIConfigChanged(configList)
        // Lets the controller resize an open path dialog after the window configuration changes.
        selectPathController.updateDialogHeightIfNeed(supportFragmentManager)
    }

    companion object{
    }
}
