/*
 * Hosts a single DocParentFragment that lists documents, and turns the launching intent into that
 * fragment's arguments before it loads. initViews attaches the fragment and calls initIntentData,
 * which resolves the query, title, format list and content URI with fallbacks, and finishes the
 * activity when none of them can be found. Menu, navigation, drag, back, permission and
 * configuration events are mostly passed on to the fragment. The activity itself keeps the
 * select-path dialog, the label dialog and the navigation bar. Activity results go to whichever
 * listener was last handed in through setNavigationBinder.
 */
package com.oplus.filemanager.category.document.ui

import app.fold.FoldConfig

import app.loader.ActionListener
import app.base.BaseFileBean
import loader.LabelListener
import app.loader.ActionResultListener
import app.loader.ActivityResultHandler
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.DragEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.navigation.NavigationController
import com.velvatra.common.dragselection.DragSelectionListener
import com.velvatra.common.fileutils.UriHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.IntentExtrasUtil
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.StatisticsUtils
import com.oplus.encrypt.EncryptActivity
import com.oplus.filemanager.category.document.DocumentLayouts
import com.oplus.filemanager.category.document.DocumentViewIds
import com.oplus.labelmanager.AddFileLabelController
import com.oplus.selectdir.SelectPathController
import app.category2.FileListHelper
import app.navigation.NavigationItemController

class DocumentActivity : EncryptActivity(), NavigationBarView.OnItemSelectedListener,
    NavigationItemController, ActivityResultHandler, BaseVMActivity.ActivityCallback, DragSelectionListener,
    ActionListener, LabelListener {

    /**
     * Created on first use; the bar lives in the navigation_tool container and follows this
     * activity's lifecycle.
     */
    private val navigationController: NavigationController by lazy {
        NavigationController(this.lifecycle, containerId = DocumentViewIds.navigation_tool)
    }

    private var parentFragment: DocParentFragment? = null
    var sql: String? = null
    private var externalUri: String? = null
    var dataUri: Uri? = null
    var pageTitle: String? = null
    var docFormatList: ArrayList<String>? = null
    /**
     * Set by setNavigationBinder and receives every onActivityResult; a later call replaces the
     * earlier listener.
     */
    private var actionResultListener: ActionResultListener? = null
    private val selectPathController by lazy { SelectPathController(lifecycle) }
    val addFileLabelController by lazy { AddFileLabelController(lifecycle) }

    companion object {
        const val TAG = "DocumentActivity"
    }

    override fun getLayoutResId(): Int = DocumentLayouts.activity_document

    override fun initViews() {
        // Paired with unregisterVmChangedReceiver in onDestroy.
        registerVmChangedReceiver(null)

        // An instance found by tag, as after recreation, is reused instead of building a second
        // fragment, so this tag must match the one used in replace below.
        val fragment =
            supportFragmentManager.findFragmentByTag("doc_parent_fragment") as? DocParentFragment
                ?: DocParentFragment()

        parentFragment = fragment

        supportFragmentManager.beginTransaction()
            .replace(DocumentViewIds.fragment_container_view, parentFragment!!, "doc_parent_fragment")
            .commit()

        initIntentData(parentFragment!!)
    }

    /**
     * Returns false and finishes the activity when no URI, query or title can be found; otherwise
     * the fragment's arguments hold every resolved value. Title example: a TITLE_RES_ID of -1
     * skips the resource, then a missing TITLE extra leaves the title empty, so the default
     * documents string is used.
     */
    fun initIntentData(fragment: DocParentFragment): Boolean {
        sql = IntentExtrasUtil.getStringExtra(intent, "SQL")

        val titleResId = IntentExtrasUtil.getIntExtra(intent, "TITLE_RES_ID", -1)
        pageTitle = if (titleResId > 0) {
            getString(titleResId)
        } else {
            ""
        }
        if (pageTitle.isNullOrEmpty()) {
            pageTitle = IntentExtrasUtil.getStringExtra(intent, "TITLE")
        }

        pageTitle = if (pageTitle.isNullOrEmpty()) {
            MyApplication.getAppContext()
                .getString(FileManagerStringIds.string_documents)
        } else {
            pageTitle
        }

        // The format list comes from FileListHelper, is written into the intent and then read
        // back; with no injected helper the extra is null, and so is docFormatList.
        val fileListHelper = LazyResolver.injectFactory<FileListHelper>()
        intent.putStringArrayListExtra(
            "document_format_array",
            fileListHelper?.loadFiles(this) as ArrayList<String>?
        )

        docFormatList = IntentExtrasUtil.getStringArrayListExtra(intent, "document_format_array")
        dataUri = intent.data
        externalUri = IntentExtrasUtil.getStringExtra(intent, "EXTERNALURI")
        val fromPkg = IntentExtrasUtil.getStringExtra(intent, "from_package")

        // Marks launches from the named side-bar package; a non-empty sourceAppName below sets it
        // too, and the value reaches the fragment as lastOpenTime.
        var lastOpenTime = fromPkg == "com.coloros.smartsidebar"

        FileLogger.debugWithTag(
            TAG,
            "initIntentData mSql = $sql ," +
                    "\n mTitle = $pageTitle " +
                    "\n mDocArray = $docFormatList " +
                    ",\n mUri = $dataUri ," +
                    "\n mExternalUri = $externalUri " +
                    "\n fromPackage:$fromPkg")

        // With no SQL extra the query falls back to the helper's root path, and it stays null if
        // no helper is injected.
        if (sql == null) {
            val sqlHelper = LazyResolver.injectFactory<FileListHelper>()
            sql = sqlHelper?.getRootPath(this)
        }

        val sourceName: String? = IntentExtrasUtil.getStringExtra(intent, "sourceAppName")
        if (!sourceName.isNullOrEmpty()) {
            StatisticsUtils.reportSimpleEvent(
                MyApplication.getAppContext(),
                "recent_file_card_click"
            )
            lastOpenTime = true
        }

        // The external URI string is used only when the intent carries no data URI, and in that
        // case FileManagerUtils is switched off; in every other case it is switched on.
        if (dataUri == null && externalUri != null) {
            FileManagerUtils.setEnabled(false)
            dataUri = Uri.parse(externalUri)
        } else {
            FileManagerUtils.setEnabled(true)
        }

        // This is the last fallback, so after this step dataUri is null only when getMediaUri
        // returns null.
        if (dataUri == null) {
            dataUri = UriHelper.getMediaUri(3)
        }

        if (dataUri == null && TextUtils.isEmpty(sql) && TextUtils.isEmpty(pageTitle)) {
            FileLogger.errorWithTag(TAG, "initIntentData data(uri, sql, title) error")
            finish()
            return false
        }

        // The keys mirror the intent extras, and URI is stored with toString, so the fragment gets
        // text rather than a Uri.
        val bundle = Bundle()
        bundle.putString("SQL", sql)
        bundle.putString("TITLE", pageTitle)
        bundle.putStringArrayList("document_format_array", docFormatList)
        bundle.putString("URI", dataUri.toString())
        bundle.putString("EXTERNALURI", externalUri)
        bundle.putBoolean("lastOpenTime", lastOpenTime)
        fragment.arguments = bundle
        return true
    }

    override fun onRefreshData() {
        super.onRefreshData()
        parentFragment?.onViewReady()
    }


    override fun onPaddingUpdated() {
        navigationController.adjustBottomPadding(this.navPaddingBottom)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        parentFragment?.onCreateOptionsMenu(menu, this.menuInflater)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Falls back to the default handling only when no fragment is held.
        return parentFragment?.onOptionsItemSelected(item) ?: super.onOptionsItemSelected(item)
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        return parentFragment?.onNavigationItemSelected(item) ?: false
    }

    /**
     * Only navigationChange and add reach the navigation controller; search is not passed on.
     */
    override fun setNavigateItemAble(navigationChange: Boolean, add: Boolean, search: Boolean) {
        navigationController.setNavigateItemAble(navigationChange, add)
    }

    fun clearSelection() {
        // Acts on the child fragment the parent currently shows, and does nothing if any link in
        // that chain is null.
        parentFragment?.getCurrentFragment()?.fragmentViewModel?.setSelectionMode(1)
    }

    override fun reset() {
        // Padding is reapplied after showing so the bar matches navPaddingBottom again.
        navigationController.showNavigation(this)
        onPaddingUpdated()
    }

    override fun refresh() {
        navigationController.detachNavigation(this)
    }

    override fun handleDragEvent(event: DragEvent?): Boolean? {
        // A null event, or no fragment, yields null rather than false.
        return event?.let { parentFragment?.handleDragEvent(it) }
    }

    fun getCustomTitle(): String? = null

    fun showPermissionEmptyView() {
        parentFragment?.setPermissionEmptyVisible(View.VISIBLE)
    }

    override fun onPermissionSuccess(success: Boolean?) {
        super.onPermissionSuccess(success)
        parentFragment?.loadCurrentFragmentData()
    }

    fun onResumeLoad() {
        parentFragment?.onResumeLoadData()
    }

    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        super.onUIConfigChanged(configList)
        parentFragment?.onUIConfigChanged(configList)
        // Lets an open select-path dialog resize after a fold or window size change.
        selectPathController.updateDialogHeightIfNeed(supportFragmentManager)
    }

    fun exitSelectionMode() {
        parentFragment?.hideLoading()
    }

    fun onEmptyHook() {}

    override fun refreshCurrentPage(filePath: String?, fileName: String?) {
        parentFragment?.loadCurrentFragmentData()
    }


    fun onCreatedHook() {}

    fun getSelectedFiles(): ArrayList<*>? {
        return parentFragment?.getFileList()
    }

    override fun isPanelShowing(): Boolean {
        // True while either the select-path dialog or the label dialog is open.
        if (selectPathController.isDialogShowing()
            || addFileLabelController.isDialogShowing(supportFragmentManager)
        ) {
            return true
        }
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterVmChangedReceiver()
    }

    override fun onBackPressed() {
        // The fragment gets the first chance to consume back; only when it returns false or is
        // absent does the default back handling run.
        if (parentFragment?.pressBack() == true) {
            return
        }
        super.onBackPressed()
    }

    override fun showSelectPathDialog(type: Int) {
        // The dialog is shown only once the fragment and its view model exist, so a request that
        // comes earlier is dropped.
        if (parentFragment == null || parentFragment!!.getDocViewModel() == null) {
            return
        }
        selectPathController.showSelectPathFragment(supportFragmentManager, type)
    }

    override fun showLabelDialog(fileList: ArrayList<BaseFileBean>) {
        addFileLabelController.showDialog(supportFragmentManager, fileList)
    }

    fun showSelectPathFor(targetPath: String?) {
        selectPathController.openSelectPath(supportFragmentManager, targetPath)
    }

    override fun onSelect(requestCode: Int, resultCodes: List<String>?) {
        // The select-path controller is torn down before the chosen paths go, with the same
        // requestCode, to the child fragment currently shown.
        selectPathController.onDestroy()
        parentFragment?.getCurrentFragment()?.performFileOperation(requestCode, resultCodes)
    }

    override fun setNavigationBinder(actionActivityResultListener: ActionResultListener) {
        this.actionResultListener = actionActivityResultListener
    }

    fun refreshList() {
        parentFragment?.saveState()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded after the default handling; nothing is forwarded until setNavigationBinder has
        // been called.
        actionResultListener?.onActivityResult(requestCode, resultCode, data)
    }
}
