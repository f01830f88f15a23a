/*
 * Hosts the APK category screen by reading the launch intent, resolving a content URI, a selection
 * SQL string and a title, and handing them as arguments to a single ApkParentFragment. After
 * setup, most callbacks are forwarded to that fragment: menus, back presses, drag events,
 * configuration changes, refreshes and navigation-item selection. Path-selection and label dialogs
 * belong to lazily created, lifecycle-bound controllers, and the bottom navigation bar is shown or
 * detached through NavigationController. Most forwarding calls use safe calls, so they do nothing
 * until initViews has assigned parentFragment.
 */
package com.oplus.filemanager.category.apk.ui

import app.fold.FoldConfig

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.DragEvent
import android.view.Menu
import android.view.MenuItem
import app.loader.ActionListener
import app.loader.ActionResultListener
import app.loader.ActivityResultHandler
import app.loader.FileTypeProvider
import app.navigation.NavigationItemController
import app.compat2.MediaStoreQuery
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.velvatra.common.MyApplication
import com.velvatra.common.controller.navigation.NavigationController
import com.velvatra.common.dragselection.DragSelectionListener
import com.velvatra.common.fileutils.UriHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.IntentExtrasUtil
import com.velvatra.common.utils.StatisticsUtils
import com.oplus.encrypt.EncryptActivity
import com.oplus.filemanager.category.apk.R
import com.oplus.labelmanager.AddFileLabelController
import com.oplus.selectdir.SelectPathController
import java.util.ArrayList
import app.base.BaseFileBean
import loader.LabelListener

class ApkActivity : EncryptActivity(), NavigationItemController, NavigationBarView.c_2,
    ActivityResultHandler, FileTypeProvider, DragSelectionListener, ActionListener, LabelListener {

    companion object {
        private const val TAG = "ApkActivity"
    }

    /**
     * Every delegated call goes through this fragment. It is reused from the fragment manager when
     * one with the same tag already exists, and created otherwise.
     */
    private var parentFragment: ApkParentFragment? = null

    private var title: String? = null

    /**
     * Selection handed to the fragment: the "SQL" extra with one hidden-path clause stripped, or
     * the MediaStoreQuery default when the extra is absent.
     */
    var sql: String? = null

    var uri: Uri? = null

    /**
     * False only when the intent carries no data URI but does carry an EXTERNALURI extra. It is
     * true in every other case, including when the URI later falls back to UriHelper.
     */
    var isInternal: Boolean = false

    /**
     * Set through setNavigationBinder, and receives every onActivityResult after the base class
     * has handled it.
     */
    private var actionResultListener: ActionResultListener? = null

    private val navigationController: NavigationController by lazy {
        NavigationController(lifecycle, containerId = R.id.navigation_tool)
    }

    private val selectPathController: SelectPathController by lazy {
        SelectPathController(lifecycle)
    }

    private val addFileLabelController: AddFileLabelController by lazy { AddFileLabelController(lifecycle) }

    override fun getLayoutResId(): Int {
        return R.layout.apk_activity
    }

    override fun initViews() {
        registerVmChangedReceiver(null)
        supportFragmentManager.apply {
            // Looking the fragment up by tag keeps a recreated activity from creating a second
            // instance. Replacing under the same tag keeps the next lookup working.
            val f = findFragmentByTag("apk_parent_fragment")
            parentFragment = if (f is ApkParentFragment) f else ApkParentFragment()
            beginTransaction()
                .replace(R.id.fragment_container_view, parentFragment!!, "apk_parent_fragment")
                .commit()
        }
        uri = intent.data
        val externalPath = IntentExtrasUtil.getStringExtra(intent, "EXTERNALURI")
        // The URI is resolved in this order: intent data, then the EXTERNALURI extra, then
        // UriHelper.getMediaUri(16).
        if (uri == null && externalPath != null) {
            isInternal = false
            uri = Uri.parse(externalPath)
        } else {
            isInternal = true
        }
        if (uri == null) {
            uri = UriHelper.getMediaUri(16)
        }
        // If no source yields a URI, the activity finishes before any arguments are attached to
        // the fragment.
        if (uri == null) {
            FileLogger.verboseWithTag(TAG, "mUri null")
            finish()
            return
        }
        sql = IntentExtrasUtil.getStringExtra(intent, "SQL")
        // Removing this exact substring, leading space included, drops the LIKE filter on paths
        // containing "/.", so such entries are no longer excluded. An SQL string phrased
        // differently is passed through unchanged.
        sql = sql?.replace(" AND _data NOT LIKE '%/.%'", "")
        val titleResId = IntentExtrasUtil.getIntExtra(intent, "TITLE_RES_ID", -1)
        // The title is chosen in this order: a positive resource id, then the "TITLE" extra, then
        // the default string_apk. For example, with no TITLE_RES_ID the default of -1 gives "",
        // then a missing TITLE extra gives null, so the default string is used.
        var title: String? = if (titleResId > 0) getString(titleResId) else ""
        this.title = title
        if (title.isNullOrEmpty()) {
            this.title = IntentExtrasUtil.getStringExtra(intent, "TITLE")
        }
        title = this.title
        if (title == null || title.isEmpty()) {
            this.title = MyApplication.getContext().getString(com.velvatra.common.R.string.string_apk)
        }
        if (sql == null) {
            sql = MediaStoreQuery.getMediaCountSql(16)
        }

        // When a source app name is present, the sort extras are written back into the intent
        // before the bundle below reads them, so the fragment receives type 9 and desc 0.
        val sourceAppName = IntentExtrasUtil.getStringExtra(intent, "sourceAppName")
        if (!sourceAppName.isNullOrEmpty()) {
            intent.putExtra("TEMP_SORT_TYPE", 9)
            intent.putExtra("TEMP_SORT_DESC", 0)
            StatisticsUtils.reportSimpleEvent(MyApplication.getContext(), "recent_file_card_click")
        }

        // TEMP_SORT_TYPE is always stored, as -1 when absent, while TEMP_SORT_DESC is stored only
        // when the intent actually carries a value.
        val bundle = Bundle().apply {
            putString("URI", uri.toString())
            putString("SQL", sql)
            putInt("TITLE_RES_ID", titleResId)
            putString("TITLE", this@ApkActivity.title)
            putInt("TEMP_SORT_TYPE", IntentExtrasUtil.getIntExtra(intent, "TEMP_SORT_TYPE", -1))
            val desc = IntentExtrasUtil.getIntExtra(intent, "TEMP_SORT_DESC", -1)
            if (desc != -1) {
                putInt("TEMP_SORT_DESC", desc)
            }
        }
        // A fragment reused from the fragment manager gets its arguments replaced with values from
        // the current intent.
        parentFragment?.arguments = bundle
    }

    override fun onRefreshData() {
        super.onRefreshData()
        parentFragment?.onViewReady()
    }

    fun getSubtitle(): String? {
        return null
    }

    override fun onPermissionSuccess(isMountPoint: Boolean?) {
        super.onPermissionSuccess(isMountPoint)
        parentFragment?.refreshData()
    }

    fun onResumeLoadData() {
        parentFragment?.onResumeLoadData()
    }

    /**
     * The panel counts as showing when either the select-path dialog or the label dialog is
     * visible.
     */
    override fun isPanelShowing(): Boolean {
        return selectPathController.isDialogShowing() || addFileLabelController.isDialogShowing(supportFragmentManager)
    }

    /**
     * The fragment gets the first chance to consume back. The activity's default behaviour runs
     * only when pressBack does not return true.
     */
    override fun onBackPressed() {
        if (parentFragment?.pressBack() == true) {
            return
        }
        super.onBackPressed()
    }

    /**
     * Returns true even without a fragment, so the options menu is still displayed.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        parentFragment?.onCreateOptionsMenu(menu, menuInflater)
        return true
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        return parentFragment?.onNavigationItemSelected(item) ?: false
    }

    override fun showLabelDialog(fileList: ArrayList<BaseFileBean>) {
        addFileLabelController.showDialog(supportFragmentManager, fileList)
    }

    /**
     * The select-path controller is torn down first. The chosen operation then runs on the current
     * child fragment with the selected paths, and is skipped if there is no child.
     */
    override fun onSelect(type: Int, list: List<String>?) {
        selectPathController.onDestroy()
        val f = parentFragment?.currentFragment ?: return
        f.performOperation(type, list)
    }

    override fun showSelectPathDialog(titleId: Int) {
        // The dialog opens only once both the fragment and its view model exist.
        if (parentFragment == null || parentFragment?.getViewModel() == null) {
            return
        }
        selectPathController.showSelectPathFragment(supportFragmentManager, titleId)
    }

    fun onOpenPath(path: String?) {
        selectPathController.openSelectPath(supportFragmentManager, path)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The superclass handles the item only when there is no fragment; otherwise the fragment's
        // answer is returned as is.
        return parentFragment?.onOptionsItemSelected(item) ?: super.onOptionsItemSelected(item)
    }

    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        super.onUIConfigChanged(configList)
        parentFragment?.onUIConfigChanged(configList)
        selectPathController.updateDialogHeightIfNeed(supportFragmentManager)
    }

    override fun onPathSelected(fileType: Int, typeStr: String?) {
        // The qualified super call picks the ActivityResultHandler default implementation among
        // the several supertypes.
        super<ActivityResultHandler>.onPathSelected(fileType, typeStr)
    }

    override fun refreshCurrentPage(action: String?, dataString: String?) {
        parentFragment?.reloadCurrentTab()
    }

    override fun setNavigationBinder(actionActivityResultListener: ActionResultListener) {
        this.actionResultListener = actionActivityResultListener
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        actionResultListener?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Returns null when either the event or the fragment is null.
     */
    override fun handleDragEvent(event: DragEvent?): Boolean? {
        return event?.let { parentFragment?.handleDragEvent(it) }
    }

    override fun refreshData() {
        //nothing.
    }

    override fun getCategoryType(): Int {
        return 1
    }

    fun getFileList(): ArrayList<*>? {
        return parentFragment?.getFileList()
    }

    /**
     * Detaches the navigation bar; reset shows it again and reapplies the bottom padding.
     */
    override fun refresh() {
        navigationController.detachNavigation(this)
    }

    override fun reset() {
        navigationController.showNavigation(this)
        onPaddingUpdated()
    }

    override fun setNavigateItemAble(insertAble: Boolean, detailAble: Boolean, selectAll: Boolean) {
        // The selectAll flag is not passed on to the controller.
        navigationController.setNavigateItemAble(insertAble, detailAble)
    }

    override fun onPaddingUpdated() {
        navigationController.adjustBottomPadding(getNavPaddingBottom())
    }

    fun saveState() {
        parentFragment?.saveState()
    }

    fun showLoading() {
        parentFragment?.showLoading()
    }

    fun hideLoading() {
        parentFragment?.hideLoading()
    }

    fun onVisibleNoop() {
    }

    /**
     * Unregisters the receiver registered in initViews and releases the select-path controller
     * before the base class finishes destruction.
     */
    override fun onDestroy() {
        unregisterVmChangedReceiver()
        selectPathController.onDestroy()
        super.onDestroy()
    }
}
