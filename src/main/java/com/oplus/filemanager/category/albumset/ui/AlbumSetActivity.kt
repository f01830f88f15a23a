/*
 * Hosts one album-set fragment: it works out a title from the intent, attaches the fragment and
 * forwards back presses, menu, drag, config-change and reload calls to it. A select-path
 * controller shows the path dialog. When a path is picked, onSelect tears that controller down and
 * passes the choice to a lazily built file-operate controller. albumSetFragment stays null until
 * initViews has run addAlbumSetFragment, so every forwarding call uses a safe call and does
 * nothing before then. The ad manager is created only when initAd's checks pass.
 */
package com.oplus.filemanager.category.albumset.ui

import app.fold.FoldConfig

import android.content.res.Resources
import android.view.DragEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import ads.AdBase
import ads.AdRequestManager
import app.loader.ActionListener
import app.loader.ActivityResultHandler
import app.loader.BackPressHandler
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.dragselection.DragDropSelectionViewModel
import com.velvatra.common.dragselection.DragSelectionListener
import com.velvatra.common.utils.DeviceStatusUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.IntentExtrasUtil
import com.velvatra.common.utils.StatisticsUtils
import com.velvatra.fileoperate.FileOperatorListenerImpl
import com.velvatra.fileoperate.NormalFileOperateController
import com.oplus.filemanager.category.albumset.AlbumSetLayouts
import com.oplus.filemanager.category.albumset.AlbumSetViewIds
import com.oplus.selectdir.SelectPathController

class AlbumSetActivity : BaseVMActivity(), ActivityResultHandler, BaseVMActivity.ActivityCallback,
    DragSelectionListener, ActionListener {
    /**
     * Resolved in initViews and handed to the fragment. It starts as "" so a failed resource
     * lookup still leaves a non-null value for the fallbacks.
     */
    private var title: String? = ""

    private var albumSetFragment: AlbumSetFragment? = null

    /**
     * Stays null unless all three checks in initAd pass. Others can read it, but only this class
     * assigns it.
     */
    var albumSetAd: AdRequestManager? = null
        private set
    private var coordinatorLayout: ViewGroup? = null

    private val selectPathController: SelectPathController by lazy {
        SelectPathController(lifecycle)
    }

    /**
     * Built on first access, so a screen that never finishes a path selection never creates it.
     */
    private val fileOperateController: NormalFileOperateController by lazy {
        // The same view model is shared by the controller and its listener
        val dragSelectionViewModel = DragDropSelectionViewModel()
        NormalFileOperateController(
            lifecycle,
            1,
            dragSelectionViewModel,
            9,
        ).apply {
            setResultListener(FileOperatorListenerImpl(dragSelectionViewModel))
        }
    }

    override fun getLayoutResId(): Int {
        return AlbumSetLayouts.album_set_activity
    }

    override fun initAd() {
        // All three conditions must hold. If any fails, albumSetAd keeps its previous value, null
        // on first run.
        if (AdBase.shouldShowAd() && AdRequestManager.isSupportAlbumSetAd() && DeviceStatusUtils.isNetworkAvailable(MyApplication.getAppContext())) {
            albumSetAd = AdRequestManager(lifecycle)
        }
        val cardType = IntentExtrasUtil.getStringExtra(intent, "cardType")
        val sourceAppName = IntentExtrasUtil.getStringExtra(intent, "sourceAppName")
        // The click event is reported only when both extras are present and non-empty.
        if (!cardType.isNullOrEmpty() && !sourceAppName.isNullOrEmpty()) {
            StatisticsUtils.reportSimpleEvent(MyApplication.getAppContext(), "recent_file_card_click")
        }
    }

    override fun initViews() {
        // Paired with unregisterVmChangedReceiver in onDestroy.
        registerVmChangedReceiver(null)
        val intent = intent
        if (intent == null) {
            FileLogger.verboseWithTag(
                "AlbumActivity",
                "intent null"
            )
            finish()
            return
        }
        // Title fallback order is resource id, then the "TITLE" extra, then the default photos
        // string. A missing extra gives -1, which fails the > 0 test and sets "", so the next
        // check moves on.
        val resId: Int = IntentExtrasUtil.getIntExtra(intent, "TITLE_RES_ID", -1)
        try {
            title = if (resId > 0) getString(resId) else ""
        } catch (e: Resources.NotFoundException) {
            FileLogger.errorWithTag(
                "AlbumActivity",
                "Resources.NotFoundException resId = $resId"
            )
        }
        if (title.isNullOrEmpty()) {
            title = IntentExtrasUtil.getStringExtra(intent, "TITLE")
        }
        if (title.isNullOrEmpty()) {
            title = MyApplication.getAppContext()
                .getString(FileManagerStringIds.string_photos)
        }
        coordinatorLayout = findViewById<ViewGroup>(AlbumSetViewIds.coordinator_layout)
        addAlbumSetFragment()
    }

    private fun addAlbumSetFragment() {
        // Reuses a fragment already registered under the tag, such as one restored after
        // recreation, instead of stacking a second one.
        var fragment = supportFragmentManager.findFragmentByTag(ALBUM_FRAGMENT_TAG)

        if (fragment == null) {
            fragment = AlbumSetFragment()
        }

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(AlbumSetViewIds.main_frame, fragment, ALBUM_FRAGMENT_TAG)
        fragmentTransaction.show(fragment)
        // Does not throw if the state has already been saved; state changed after that point may
        // be lost.
        fragmentTransaction.commitAllowingStateLoss()

        // If the tag found a fragment of another type, albumSetFragment stays null and every
        // forwarded call becomes a no-op.
        if (fragment is AlbumSetFragment) {
            fragment.setTitle(title)
            this.albumSetFragment = fragment
        }
    }

    override fun backToTop() {
        super.backToTop()
        albumSetFragment?.getRecyclerView()?.resetScrollPosition()
    }

    fun getSubtitle(): String? {
        return null
    }

    override fun onBackPressed() {
        val fragment = albumSetFragment
        // The fragment gets the back press first; true means it handled it and the activity must
        // not finish.
        if (fragment is BackPressHandler && (fragment as BackPressHandler).pressBack()) {
            return
        }
        super.onBackPressed()
    }

    fun onUpdatedLabel() {
        FileLogger.debugWithTag("AlbumActivity", "onUpdatedLabel")
    }

    override fun isPanelShowing(): Boolean {
        return selectPathController.isDialogShowing()
    }

    fun getEmptyList(): ArrayList<*>? {
        return null
    }

    fun onEmptyAction() {

    }

    override fun onPermissionSuccess(cancel: Boolean?) {
        super.onPermissionSuccess(cancel)
        // Posting defers the reload to the view's message queue; if the layout was never found, no
        // reload happens.
        coordinatorLayout?.post { resumeLoadData(this) }
    }

    fun showPermissionEmptyView() {
        albumSetFragment?.setPermissionEmptyVisible(View.VISIBLE)
    }

    override fun showSelectPathDialog(optType: Int) {
        selectPathController.showSelectPathFragment(supportFragmentManager, optType)
    }

    override fun refreshCurrentPage(action: String?, dataString: String?) {
        albumSetFragment?.onResumeLoadData()
    }

    override fun onSelect(opt: Int, vals: List<String>?) {
        // The dialog controller is cleaned up before the selection reaches the file-operate
        // controller.
        selectPathController.onDestroy()
        fileOperateController.onSelectPathReturn(this, opt, vals)
    }

    fun showEditLabelDialog(fileList: ArrayList<*>) {
        FileLogger.debugWithTag("AlbumActivity", "showEditLabelFragmentDialog")
    }

    fun showSelectPathDialog(title: String?) {
        selectPathController.openSelectPath(supportFragmentManager, title)
    }

    override fun onPathSelected(resultCode: Int, path: String?) {
        super<ActivityResultHandler>.onPathSelected(resultCode, path)
    }

    fun onPrepareResult() {}

    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        super.onUIConfigChanged(configList)
        albumSetFragment?.let {
            it.onUIConfigChanged(configList)
        }
        selectPathController.updateDialogHeightIfNeed(supportFragmentManager)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (itemId == android.R.id.home) {
            finish()
            return true
        }
        // Home always finishes. Other items go to the fragment, and super is used only when there
        // is no fragment.
        return albumSetFragment?.onMenuItemSelected(item) ?: super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        albumSetFragment?.onCreateOptionsMenu(menu, menuInflater)
        // Returns true even without a fragment, so the menu is still displayed.
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterVmChangedReceiver()
        selectPathController.onDestroy()
    }

    fun onCleanup() {

    }

    private fun resumeLoadData(albumSetActivity: AlbumSetActivity) {
        albumSetActivity.albumSetFragment?.onResumeLoadData()
    }

    override fun handleDragEvent(event: DragEvent?): Boolean? {
        // A null event, or no fragment, yields null rather than false.
        event ?: return null
        return albumSetFragment?.handleDragEvent(event)
    }

    companion object {
        private const val ALBUM_FRAGMENT_TAG = "album_fragment_tag"
    }
}
