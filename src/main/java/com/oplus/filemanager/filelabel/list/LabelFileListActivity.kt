package com.oplus.filemanager.filelabel.list

import app.fold.FoldConfig
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.DragEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import app.base.BaseFileBean
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.velvatra.common.base.BaseVMActivity.ActivityCallback
import com.velvatra.common.controller.navigation.NavigationController
import com.velvatra.common.dragselection.DragSelectionListener
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.IntentExtrasUtil
import com.velvatra.common.utils.PreferenceUtils
import com.oplus.encrypt.EncryptActivity
import com.oplus.labelmanager.AddFileLabelController
import com.oplus.selectdir.SelectPathController
import app.loader.ActionCallback
import app.loader.ActionListener
import app.loader.ActionResultListener
import app.loader.ActivityResultHandler
import app.loader.BackPressHandler
import app.loader.FileTypeProvider
import loader.LabelListener
import app.navigation.NavigationItemController
import org.json.JSONException
import org.json.JSONObject
import app.res.LayoutIds
import app.res.ViewIds

class LabelFileListActivity : EncryptActivity(), NavigationItemController,
    NavigationBarView.c_2, ActivityResultHandler, FileTypeProvider,
    ActivityCallback, DragSelectionListener, LabelListener,
    ActionListener, ActionCallback {

    companion object {
        private const val TAG = "LabelListActivity"
    }

    /**
     * The view model is assigned in initView, so reading it before initView runs, or after
     * initView finished early because the intent was null, throws.
     */
    private lateinit var mLabelFileListActivityViewModel: LabelFileListViewModel
    /**
     * Set by initFragment. While it is null, every method below that delegates to the fragment
     * does nothing or returns null or false.
     */
    private var labelFileListFragment: LabelFileListFragment? = null
    /**
     * Supplied through setNavigationBinder. onActivityResult forwards every result to it after the
     * superclass has handled the result.
     */
    private var actionActivityResultListener: ActionResultListener? = null


    /**
     * Looked up in initView. It is only used to post the reload after permission is granted.
     */
    private var coordinatorLayout: ViewGroup? = null

    private var isFilter = false
    private var isFromSearch = false

    private var title: String? = ""   //当前页面的名字

    private var labelId: Long = 0 //当前页面label 对应id

    private var showAddFileDialog = false //是否显示添加对话框

    /**
     * The lazy controllers are built on first use and share this activity's lifecycle.
     */
    private val navigationControllerLazy by lazy {
        NavigationController(lifecycle, containerId = ViewIds.navigation_tool)
    }

    private val selectPathControllerLazy by lazy {
        SelectPathController(lifecycle)
    }

    private val addFileLabelControllerLazy by lazy {
        AddFileLabelController(lifecycle)
    }

    /**
     * A panel counts as showing when either the select-path dialog or the add-label dialog is
     * open.
     */
    override fun isPanelShowing(): Boolean {
        return selectPathControllerLazy.isDialogShowing()
                || addFileLabelControllerLazy.isDialogShowing(supportFragmentManager)
    }

    override fun onPermissionSuccess(result: Boolean?) {
        super.onPermissionSuccess(result)
        // Posting defers the reload to the view's message queue instead of running it inside the
        // permission callback. If the layout was never found, no reload is posted.
        coordinatorLayout?.post { reloadFragmentData(this) }
    }

    private fun reloadFragmentData(context: LabelFileListActivity) {
        context.labelFileListFragment?.onResumeLoadData()
    }

    private fun initFragment() {
        // Reusing the fragment already registered under the tag, for example after the activity is
        // recreated, avoids adding a second list fragment. A new one is created only when none is
        // found.
        var fragment = supportFragmentManager.findFragmentByTag("label_list_tag")
        if (fragment !is LabelFileListFragment) {
            fragment = LabelFileListFragment()
        }
        // The arguments come from the fields filled in initView, so this must run after the intent
        // and the label card JSON have been parsed.
        val data = Bundle()
        data.putString("P_TITLE", title)
        data.putLong("labelId", labelId)
        data.putBoolean("is_filter", isFilter)
        data.putBoolean("is_from_search", isFromSearch)
        data.putBoolean("show_add_file_dialog", showAddFileDialog)
        // The category type is copied straight from the intent and defaults to -1 when it is
        // absent.
        data.putInt(
            "DIDE_CATEGORY_TYPE",
            IntentExtrasUtil.getIntExtra(
                intent,
                "DIDE_CATEGORY_TYPE",
                -1
            )
        )
        fragment.arguments = data
        val ft = supportFragmentManager.beginTransaction()
        // Replacing under the same tag lets the next findFragmentByTag call find this fragment.
        ft.replace(ViewIds.content, fragment, "label_list_tag")
        ft.show(fragment)
        ft.commit()
        // The reference is stored right away, although the committed transaction runs later. The
        // fragment may not be attached yet when other calls reach it.
        labelFileListFragment = fragment
    }

    override fun startObserve() {
        FileLogger.debugWithTag(TAG, "startObserve")

    }

    /**
     * Order matters here: plain extras are read first, then the label card JSON may override them,
     * then the flags are read, the view model is created and the fragment is built.
     */
    override fun initView() {
        //初始化参数
        if (intent == null) {
            FileLogger.verboseWithTag(TAG, "intent null")
            finish()
            return
        }
        // Example: with extra TITLE "A" and card JSON TITLE "B", title ends as "B", because
        // parseLabelCardParams runs next.
        title = IntentExtrasUtil.getStringExtra(intent, "TITLE")
        labelId = IntentExtrasUtil.getLongExtra(intent, "labelId", 0)
        parseLabelCardParams()
        isFilter = IntentExtrasUtil.getBooleanExtra(intent, "is_filter", false)
        isFromSearch = IntentExtrasUtil.getBooleanExtra(intent, "is_from_search", false)
        coordinatorLayout = findViewById(ViewIds.coordinator_layout)

        mLabelFileListActivityViewModel = ViewModelProvider(this)[LabelFileListViewModel::class.java]
        // The view count is recorded with the final title, which may still be null.
        mLabelFileListActivityViewModel.increaseViewCount(title)

        initFragment()
    }

    // 解析标签卡片传入的标题、标签id和是否显示添加对话框
    fun parseLabelCardParams() {
        val paramsFromLabelCard = IntentExtrasUtil.getStringExtra(intent, "title_and_label_id")
        // Each getter throws JSONException when its key is missing. Fields assigned before the
        // failure keep their new values. With TITLE and labelId present but show_add_file_dialog
        // absent, title and labelId change and showAddFileDialog stays false.
        if (!paramsFromLabelCard.isNullOrEmpty()) {
            try {
                val paramsJson = JSONObject(paramsFromLabelCard)
                title = paramsJson.getString("TITLE")
                labelId = paramsJson.getLong("labelId")
                showAddFileDialog = paramsJson.getBoolean("show_add_file_dialog")
            } catch (e: JSONException) {
                FileLogger.debugWithTag(TAG, "fromLabelCardData json $e")
            }
        }
        FileLogger.debugWithTag(TAG, "fromLabelCardData title:$title  labelId:$labelId  paramsFromLabelCard:$paramsFromLabelCard")
    }

    /**
     * Returns null until initFragment has run.
     */
    fun getFragmentLabelId(): Long? = labelFileListFragment?.labelId

    fun showPathDialog(title: String?) {
        selectPathControllerLazy.openSelectPath(supportFragmentManager, title)
    }

    override fun showLabelDialog(fileList: ArrayList<BaseFileBean>) {
        addFileLabelControllerLazy.showDialog(supportFragmentManager, fileList)
    }

    override fun setNavigateItemAble(
        navigateItemAble: Boolean,
        searchItemAble: Boolean,
        sortItemAble: Boolean
    ) {
        // Only the navigate and search flags reach the navigation controller.
        navigationControllerLazy.setNavigateItemAble(navigateItemAble, searchItemAble)
    }

    fun renameFile(newName: String, id: Long) {
        labelFileListFragment?.onLabelRenamed(newName, id)
    }

    fun onLabelUpdated(oldTitle: String?, newTitle: String?) {
        labelFileListFragment?.onResumeLoadData()
    }

    override fun initData() {
        FileLogger.debugWithTag(TAG, "initData")
    }

    override fun getLayoutResId(): Int {
        return LayoutIds.activity_label_list
    }

    fun exitSelectionMode() {
        labelFileListFragment?.showLoading()
    }

    /**
     * The navigation is shown first so that the bottom padding is adjusted for the navigation that
     * is now visible.
     */
    override fun reset() {
        navigationControllerLazy.showNavigation(this)
        onPaddingUpdated()
    }

    fun getLayoutMode(): Int {
        return 2
    }

    fun showPermissionEmpty() {
        labelFileListFragment?.setPermissionEmptyVisible(View.VISIBLE)
    }

    fun onOptionSelected(position: Int, data: String?) {
    }

    override fun onPathSelected(path: String) {
    }

    fun onPathChanged(path: String) {
        labelFileListFragment?.showMessage(path)
    }

    fun getBarTitle(): String? {
        return null
    }

    override fun onPaddingUpdated() {
        // The padding comes from getNavPaddingBottom, applied to the navigation tool container.
        navigationControllerLazy.adjustBottomPadding(getNavPaddingBottom())
    }

    override fun showSelectPathDialog(position: Int) {
        selectPathControllerLazy.showSelectPathFragment(
            supportFragmentManager,
            position
        )
    }

    override fun refresh() {
        navigationControllerLazy.detachNavigation(this)
    }

    override fun refreshData() {
        labelFileListFragment?.onResumeLoadData()
    }

    fun reloadData() {
        labelFileListFragment?.onResumeLoadData()
    }

    fun getSelectedFiles(): ArrayList<*>? {
        return labelFileListFragment?.fileList
    }

    override fun handleDragEvent(event: DragEvent?): Boolean? {
        // A null event yields null without consulting the fragment. A missing fragment also yields
        // null.
        return if (event == null) null else labelFileListFragment?.handleDragEvent(event)
    }

    override fun setNavigationBinder(actionActivityResultListener: ActionResultListener) {
        this.actionActivityResultListener = actionActivityResultListener
    }

    fun onFilesOperated(operation: Int, files: List<BaseFileBean>?) {
        // The select-path controller is torn down before the fragment updates its items for the
        // finished operation.
        selectPathControllerLazy.onDestroy()
        labelFileListFragment?.updateItems(operation, files)
    }

    fun onFileRenamed(newName: String, file: BaseFileBean) {
    }

    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        // Reports the item as unhandled when there is no fragment.
        return labelFileListFragment?.onNavigationItemSelected(menuItem) ?: false
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // When the fragment exists, it inflates the menu and true is returned. Only without a
        // fragment does the default menu handling run.
        labelFileListFragment?.let {
            it.onCreateOptionsMenu(menu, menuInflater)
            return true
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The superclass handles the item only when there is no fragment. Otherwise the fragment's
        // answer is final, even when it is false.
        return labelFileListFragment?.onMenuItemSelected(item) ?: super.onOptionsItemSelected(item)
    }

    fun refreshFragment() {
        labelFileListFragment?.onResumeLoadData()
    }


    override fun onResume() {
        super.onResume()
        // On every resume, the current title is written to preferences under
        // "label_name_file_list", overwriting the previous value.
        PreferenceUtils.putString("label_name_file_list", title)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded only after the superclass has seen them. Nothing is forwarded
        // until setNavigationBinder has been called.
        actionActivityResultListener?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // Back is consumed only when the fragment implements BackPressHandler and pressBack
        // returns true. Otherwise the default back handling runs.
        if ((labelFileListFragment as? BackPressHandler)?.pressBack() == true) {
            return
        }
        super.onBackPressed()
    }

    fun onSearchDismiss() {
        labelFileListFragment?.saveState()
    }

    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        super.onUIConfigChanged(configList)
        // The fragment adapts to the new configuration first. Then the select-path dialog height
        // is updated if that is needed.
        labelFileListFragment?.onUIConfigChanged(configList)
        selectPathControllerLazy.updateDialogHeightIfNeed(supportFragmentManager)
    }
}
