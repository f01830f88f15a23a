/*
 * Runs a file picker that answers other apps' pick requests. It either hands the request on to the
 * system document picker or shows a PickerFragment inside a bottom panel. Selection state lives in
 * PickerSelectedViewModel. The fragment reports picks back through the PickerHost and PickerView
 * callbacks, and each result path turns paths into URIs, grants URI permissions, sets RESULT_OK
 * and then closes the panel before finishing. A media broadcast receiver and the finishRequested
 * flag tie the panel's life to the activity's.
 */
package com.oplus.filemanager.picker

import app.fold.FoldConfig
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.LiveData as v_2

import app.ui.alias.AliasViewUpdater
import app.base.BaseFileBean
import com.garberex.appcompat.panel.COUIPanelFragment
import com.garberex.appcompat.panel.f_2
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.PrivacyPolicyController
import com.velvatra.common.dragselection.DragSelectionListener
import com.velvatra.common.fileutils.MediaUriGenerator
import com.velvatra.common.fileutils.UriHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.IntentExtrasUtil
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.PermissionUtils
import com.velvatra.common.utils.registerReceiverCompat
import com.oplus.filemanager.picker.controller.ActionModeController
import app.loader.FileTypeProvider
import app.loader.PickerHost
import interfaces.PickerView
import filepicker.FilePickerUtil
import app.result.RecentFileEntity
import com.oplus.filemanager.recent.utils.RecentDataCache

import java.util.Locale

import kotlin.LazyThreadSafetyMode

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PickerActivity : BaseVMActivity(), FileTypeProvider, BaseVMActivity.ActivityCallback, PickerHost, PickerView,
    DragSelectionListener {

    /**
     * Holds the selected files as a position-to-file map, which is the source for every selection
     * count, key list and statistics pass below.
     */
    private var viewModel: PickerSelectedViewModel? = null
    private var coordinatorLayout: View? = null
    private var pickerFragment: PickerFragment? = null
    /**
     * The panel currently shown or found again under the "BottomSheetFragmentDialog" tag, or null
     * before the first show.
     */
    private var bottomSheetPanel: f_2? = null
    /**
     * Set only by bottomSheetPanelOrFinish and cleared by finishIfRequested, so a dismissal
     * finishes the activity only after a finish was asked for.
     */
    private var finishRequested = false

    /**
     * Created lazily so the same receiver instance is used for both registerMainMediaReceiver and
     * the unregister call in onDestroy.
     */
    private val mPickerMountReceiver: BroadcastReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val action: String? = intent.action
                FileLogger.debugWithTag("PickerActivity", "onReceive action = $action")
                when (action) {
                    Intent.ACTION_MEDIA_CHECKING -> {
                        // A volume still being checked only moves the fragment into its checking
                        // state; it does not trigger a reload.
                        pickerFragment?.setOTGStateChecking()
                    }
                    Intent.ACTION_MEDIA_REMOVED,
                    Intent.ACTION_MEDIA_MOUNTED,
                    Intent.ACTION_MEDIA_SCANNER_FINISHED,
                    Intent.ACTION_MEDIA_UNMOUNTED,
                    Intent.ACTION_MEDIA_BAD_REMOVAL -> {
                        // Mount changes reload data only after the privacy policy was agreed,
                        // matching the guard in initPickerFragment.
                        if (PrivacyPolicyController.hasAgreePrivacy()) {
                            pickerFragment?.refreshDataWithMount()
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    companion object {
        /**
         * Fallback list of caller packages, used only when the injected AliasViewUpdater gives no
         * aliases; SYNCHRONIZED makes concurrent first reads build one list.
         */
        private val blacklistLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            arrayListOf(
                "com.alibaba.android.rimet",
                "com.moonshot.kimichat",
                "com.android.printspooler",
                "com.android.certinstaller"
            )
        }

        /**
         * Called from the post in onPermissionSuccess: resets the alias updater, then builds the
         * fragment with loading enabled if none exists yet, or asks the existing one to reload.
         */
        private fun reloadPickerData(activity: PickerActivity) {
            val aliasViewUpdater = Injector.injectFactory<AliasViewUpdater>()
            aliasViewUpdater?.reset()

            if (activity.pickerFragment == null) {
                activity.initPickerFragment(true)
            } else {
                activity.pickerFragment?.onResumeLoadData()
            }
        }

        /**
         * Callback target registered on the panel in both initPickerFragment and showBottomSheet.
         */
        private fun onBottomSheetDismissed(activity: PickerActivity) {
            activity.finishIfRequested()
        }
    }

    override val layoutId: Int
        get() = R.layout.picker_activity

    override fun initView() {
        setSupportActionBar(null)
        coordinatorLayout = findViewById(R.id.coordinator_layout)

        viewModel = ViewModelProvider(this).get(PickerSelectedViewModel::class.java)
    }

    override fun initData() {
        FileLogger.infoWithTag(
            "PickerActivity",
            "initData mPickerMimeType: ${getMimeTypeFromIntent()} mPickerMultipleType: ${getMimeTypes()}"
        )
        // Passes false so the first fragment is created without the "loaddata" flag; later
        // creation paths (ensurePickerFragment, reloadPickerData) pass true.
        initPickerFragment(false)
        registerMainMediaReceiver()

        // The referrer is reported as the caller of this picker show.
        val referPackage = FileManagerUtils.getActivityReferrer(this)
        OptimizeStatisticsUtil.reportPickerShow(referPackage)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, so a forwarded request still went through the base activity
        // setup before this activity finishes.
        handleBlackForward()
    }

    //通过黑名单，判断跳转到 DocumentsUI
    fun handleBlackForward() {
        // Hands the request to the system DocumentsUI picker when any of three cases holds: this
        // app lacks manage-documents permission, the caller is on the blacklist, or the action is
        // GET_CONTENT.
        val referPackage = FileManagerUtils.getActivityReferrer(this)
        val blackList = getPickerBlacklist()
        val hasManagerDocuments = PermissionUtils.hasManageDocumentsPermission(this)
        FileLogger.debugWithTag(
            "PickerActivity",
            "handleBlackForward referPackage = $referPackage ,hasManagerDocuments = $hasManagerDocuments"
        )
        if (!hasManagerDocuments || blackList.contains(referPackage) || intent?.action == Intent.ACTION_GET_CONTENT) {
            FileLogger.errorWithTag(
                "PickerActivity",
                "handleBlackForward forward documentsUI ${intent?.action}"
            )
            intent?.apply {
                // FORWARD_RESULT makes DocumentsUI reply straight to the original caller, so this
                // activity can finish without relaying anything.
                addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
                addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP)
                component =
                    ComponentName("com.android.documentsui", "com.android.documentsui.picker.PickActivity")
            }

            // If the start throws, the activity neither finishes nor retries and goes on as the
            // picker itself.
            try {
                startActivity(intent)
                finish()
            } catch (e: Throwable) {
                FileLogger.errorWithTag("PickerActivity", "handleBlackForward " + e.message)
            }
        }
    }

    /**
     * Returns the injected aliases when non-empty, otherwise the built-in list; for example, a
     * null or empty alias list yields the four fallback packages.
     */
    fun getPickerBlacklist(): ArrayList<String> {
        val aliasViewUpdater = Injector.injectFactory<AliasViewUpdater>()
        val pickerBlackList = aliasViewUpdater?.getAliases()
        val result = if (!pickerBlackList.isNullOrEmpty()) {
            FileLogger.debugWithTag(
                "PickerActivity",
                "getPickerBlacklist pickerBlackList size:${pickerBlackList.size}"
            )
            pickerBlackList
        } else {
            FileLogger.debugWithTag("PickerActivity", "getPickerBlacklist pickerBlackList empty")
            blacklistLazy.value
        }
        return result;
    }

    fun initPickerFragment(isReloadData: Boolean = false) {
        // Without privacy agreement no fragment is made, so pickerFragment stays null and every
        // forwarding call below is a no-op.
        if (!PrivacyPolicyController.hasAgreePrivacy()) {
            return
        }

        // After recreation the panel may still be in the fragment manager under this tag, so it is
        // reused instead of stacking a second one.
        val fragment = supportFragmentManager.findFragmentByTag("BottomSheetFragmentDialog")
        bottomSheetPanel = fragment as? f_2

        if (bottomSheetPanel != null) {
            // 优先找 Dialog 自己管理的 Fragment
            val childManager: FragmentManager? = bottomSheetPanel?.childFragmentManager
            val fragments = childManager?.fragments
            // Takes the panel's first child fragment as the picker fragment.
            val f = fragments?.get(0)
            pickerFragment = f as? PickerFragment
            // Points the callback at this activity instance, because the panel can outlive the
            // activity that first registered it.
            bottomSheetPanel?.Q1 {
                onBottomSheetDismissed(this)
            }
            FileLogger.debugWithTag(
                "PickerActivity",
                "initPickerFragment had exist mCurrentFragment:$pickerFragment"
            )
            return
        }

        val fragmentClz = PickerFragment()

        // The fragment reads its start directory, multi-select flag, MIME types and load flag from
        // these arguments.
        val args = getPickerMimeArgs(isReloadData)
        fragmentClz.arguments = args
        pickerFragment = fragmentClz

        showBottomSheet(fragmentClz)
    }

    private fun showBottomSheet(fragment: COUIPanelFragment) {
        // Runs with the previous panel, if there is one, before a new panel replaces
        // bottomSheetPanel.
        bottomSheetPanel?.C1(false)
        val panel = f_2()
        panel.O1(true)
        panel.P1(fragment)
        panel.isCancelable = true
        panel.N1(false)
        panel.Q1 {
            onBottomSheetDismissed(this)
        }
        panel.U1(true)
        // The tag must match the lookup in initPickerFragment for the panel to be found again.
        panel.show(supportFragmentManager, "BottomSheetFragmentDialog")
        bottomSheetPanel = panel
    }

    fun finishIfRequested() {
        if (finishRequested) {
            finishRequested = false
            finish()
        }
    }

    /**
     * The key "file mine type multiple" must match whatever the fragment reads; the spelling is
     * part of that contract.
     */
    fun getPickerMimeArgs(isLoadData: Boolean): Bundle {
        return Bundle().apply {
            putString("CurrentDir", getCurrentPath())
            putBoolean("SUPPORT_MULTIPLE_SELECTION", isMultipleAllowed())
            putStringArray("file mine type multiple", getMimeTypes())
            putBoolean("loaddata", isLoadData)
        }
    }

    override fun isMultipleAllowed(): Boolean {
        return IntentExtrasUtil.getBooleanExtra(intent, Intent.EXTRA_ALLOW_MULTIPLE, false)
    }

    override fun getMimeTypes(): Array<String>? {
        val intent = this.intent ?: return arrayOf("*/*")

        val multipleMimeTypes = if (intent.hasExtra(Intent.EXTRA_MIME_TYPES)) {
            // Null entries in the extra array are dropped before lowercasing.
            intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)?.mapNotNull { mimeType ->
                mimeType?.lowercase(Locale.getDefault())
            }?.toTypedArray()
        } else {
            arrayOf((getMimeTypeFromIntent() ?: "*/*").lowercase(Locale.getDefault()))
        }

        return multipleMimeTypes?.map { mimeType ->
            if (!mimeType.contains("/")) "*/*" else mimeType
        }?.toTypedArray()
    }

    /**
     * Order of precedence: a Uri extra "CurrentPath", then a string extra of the same key, then
     * the system INITIAL_URI extra; returns null if none is present.
     */
    fun getCurrentPath(): String? {
        val uri = IntentExtrasUtil.getParcelableExtra(intent, "CurrentPath") as? Uri
        if (uri != null) {
            return uri.toString()
        }

        val currentPath = IntentExtrasUtil.getStringExtra(intent, "CurrentPath")
        if (currentPath != null) {
            return currentPath
        }

        val initialUri = getInitialUri()
        return initialUri?.toString()
    }

    override fun getPickerAction(): String {
        return intent?.action ?: ""
    }

    override fun getSelectionLiveData(): v_2<*>? {
        return viewModel?.getSelectedFilesLiveData()
    }

    override fun getSelectedFiles(): MutableList<BaseFileBean> {
        // Values and keys are read from the same map, so getSelectedFiles and getSelectedKeys line
        // up item for item except where nulls are filtered.
        return viewModel?.getSelectedFiles()?.values?.filterNotNull()?.toMutableList() ?: mutableListOf()
    }

    override fun getSelectedKeys(): MutableList<Int> {
        return viewModel?.getSelectedFiles()?.keys?.filterNotNull()?.toMutableList() ?: mutableListOf()
    }

    fun getSelectedCount(): Int {
        return viewModel?.getSelectedFiles()?.size ?: 0
    }

    override fun hasSelection(): Boolean {
        return viewModel?.canSelectMore() ?: false
    }

    override fun backToTop() {
        super.backToTop()
        pickerFragment?.fastSmoothScrollToTop()
    }

    /**
     * Lets the fragment side ask for lazy creation; this creation path always loads data.
     */
    override fun ensurePickerFragment() {
        if (pickerFragment == null) {
            initPickerFragment(true)
        }
    }

    override fun updateEditCount() {
        pickerFragment?.onEditCountChange(getSelectedCount(), 0)
    }

    override fun updateCurrentPath(path: String?) {
        pickerFragment?.actionModeController?.updateCurrentPath(path, false)
    }

    fun openDirectory(path: String?, title: String? = null, resetFirst: Boolean = false) {
        // The path is updated in the action-mode controller before the fragment switches to the
        // browse view, with the same resetFirst flag.
        pickerFragment?.actionModeController?.updateCurrentPath(path, resetFirst)
        pickerFragment?.transformToFileBrowseFragment(path, title, resetFirst)
    }

    fun isOpenDocumentTree(): Boolean {
        return intent?.action == Intent.ACTION_OPEN_DOCUMENT_TREE
    }
    fun isCreateDocument(): Boolean {
        return intent?.action == Intent.ACTION_CREATE_DOCUMENT
    }
    override fun isCreateOrTreeMode(): Boolean {
        return isCreateDocument() || isOpenDocumentTree()
    }

    override fun onPickerReset() {
    }

    override fun needSetStatusBar(): Boolean {
        return false
    }

    override fun onBackPressed() {
        // The fragment gets first claim on back, for example to leave a subdirectory, and only an
        // unhandled back closes the picker.
        if (pickerFragment?.pressBack() == true) {
            return
        }
        finishActivity()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return if (pickerFragment != null) {
            // The fragment fills the menu using the activity's inflater, and true keeps the menu
            // shown.
            menuInflater.apply { pickerFragment?.onCreateOptionsMenu(menu, this) }
            true
        } else {
            super.onCreateOptionsMenu(menu)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (pickerFragment != null) pickerFragment!!.onMenuItemSelected(item) else super.onOptionsItemSelected(item)
    }

    override fun onPathPicked(path: String) {
        pickerFragment?.actionModeController?.onPathSelected(path)
    }

    /**
     * Single-file result. If the path cannot become a URI, the intent carries no data but is still
     * returned with RESULT_OK.
     */
    override fun onFileChosen(baseFileBean: BaseFileBean) {
        val thisResultIntent = Intent()

        val uri = getFileUri(baseFileBean)
        if (uri != null) {
            thisResultIntent.setData(uri)
            FilePickerUtil.grantUriPermissions(thisResultIntent,intent?.action)
        }

        // The file is stored before finishWithIntent so the statistics pass there counts this
        // pick.
        viewModel?.putSelectedFile(0, baseFileBean)

        finishWithIntent(thisResultIntent)
    }

    override fun initObservers() {
    }

    override fun refreshCurrentPage(action: String?, dataString: String?) {
        pickerFragment?.onResumeLoadData()
    }

    override fun onItemSelected(position: Int, file: BaseFileBean) {
        viewModel?.putSelectedFile(position, file)
        pickerFragment?.actionModeController?.updateSelectedCount(getSelectedCount())
    }

    override fun onItemDeselected(position: Int, file: BaseFileBean) {
        viewModel?.removeSelectedFile(position, file)
        pickerFragment?.actionModeController?.updateSelectedCount(getSelectedCount())
    }

    /**
     * Same flow as returnDirectoryUri, but convertPathToUri uses its default of false for the
     * recent-file flag.
     */
    fun returnPathAsUri(path: String) {
        val thisResultIntent = Intent()

        val uri = convertPathToUri(path)

        if (uri != null) {
            thisResultIntent.setData(uri)

            FilePickerUtil.grantUriPermissions(thisResultIntent, intent?.action)
        }

        finishWithIntent(thisResultIntent)
    }

    /**
     * The result is set first, then closing is queued on the main thread, and the statistics go
     * out on an IO coroutine.
     */
    fun finishWithIntent(thisResultIntent: Intent?) {
        setResult(Activity.RESULT_OK, thisResultIntent)
        finishActivity()

        lifecycleScope.launch(Dispatchers.IO) {
            var recentFileCount = 0

            viewModel?.getSelectedFiles()?.values?.forEach { file ->
                if (file is RecentFileEntity) {
                    recentFileCount++
                }
            }

            val action: String? = intent?.action
            val eventId: String
            //1：选中的没有最近文件 2：选中的全是最近文件 3：选中的不全是最近文件
            if (recentFileCount == 0) {
                eventId = "1"
            } else if (recentFileCount == getSelectedCount()) {
                eventId = "2"
            } else {
                eventId = "3"
            }
            OptimizeStatisticsUtil.reportPickerActionDone(action, eventId)
        }
    }

    /**
     * Deferred through lifecycleScope so closing runs on the main thread after the current call
     * returns.
     */
    fun finishActivity() {
        lifecycleScope.launch(Dispatchers.Main) {
            bottomSheetPanelOrFinish()
        }
    }

    /**
     * Sets the flag before dismissing so that the panel's dismissal callback ends in finish();
     * with no visible panel it finishes directly.
     */
    private fun bottomSheetPanelOrFinish() {
        finishRequested = true

        val sheet = bottomSheetPanel

        if (sheet != null && sheet.isVisible) {
            sheet.dismiss()
        } else {
            finish()
        }
    }

    fun startFragment(activity: Activity, type: Int, bundle: Bundle?): Boolean {
        return pickerFragment?.startFragment(activity, type, bundle) ?: false
    }

    fun transformCategory(fragment: Fragment, tag: String) {
        pickerFragment?.transformCategoryFragment(fragment, tag)
    }

    fun returnUriList(uris: List<BaseFileBean>) {
        val thisResultIntent = Intent()
        // A fresh Intent has no ClipData, so this starts as null.
        var clipData: ClipData? = thisResultIntent.getClipData()

        uris.forEach { file ->
            val uri = getFileUri(file)
            if (uri != null) {
                if (clipData == null) {
                    // 处理Intent数组为空的情况
                    var mimeTypes: Array<String> = getMimeTypes() ?: emptyArray()
                    if (mimeTypes.isEmpty()) {
                        mimeTypes = arrayOf("*/*")
                    }

                    clipData = ClipData(null, mimeTypes, ClipData.Item(uri))
                } else {
                    clipData?.addItem(ClipData.Item(uri))
                }
            }
        }

        thisResultIntent.clipData = clipData
        FilePickerUtil.grantUriPermissions(thisResultIntent, intent?.action)
        finishWithIntent(thisResultIntent)
    }

    /**
     * Recent-list entries are flagged so MediaUriGenerator can build their URI differently.
     */
    fun getFileUri(file: BaseFileBean): Uri? {
        val isShowRecentTypeFile = file is RecentFileEntity
        return convertPathToUri(file.path, isShowRecentTypeFile)
    }

    /**
     * The four document actions get media or document URIs and any other action gets a
     * FileProvider URI. A null path or any thrown error yields null, which callers treat as "no
     * data".
     */
    fun convertPathToUri(pickedPath: String?, isShowRecentTypeFile: Boolean = false): Uri? {
        try {
            if (pickedPath != null) {
                return when (intent?.action) {
                    Intent.ACTION_GET_CONTENT, Intent.ACTION_OPEN_DOCUMENT,
                    Intent.ACTION_CREATE_DOCUMENT, Intent.ACTION_OPEN_DOCUMENT_TREE -> MediaUriGenerator.getUriForPath(
                        pickedPath,
                        isShowRecentTypeFile
                    )
                    else -> UriHelper.getFileProviderUri(pickedPath)
                }
            }
        } catch (throwable: Throwable) {
            FileLogger.infoWithTag("PickerActivity", "Failed to convertUri error:" + throwable.message)
        }
        return null
    }

    fun returnDirectoryUri(path: String) {
        val thisResultIntent = Intent()

        val uri = convertPathToUri(path, false)

        if (uri != null) {
            thisResultIntent.setData(uri)

            FilePickerUtil.grantUriPermissions(thisResultIntent, intent?.action)
        }

        finishWithIntent(thisResultIntent)
    }

    /**
     * Accepts the INITIAL_URI extra either as a Uri or as a string that is parsed.
     */
    fun getInitialUri(): Uri? {
        return IntentExtrasUtil.getParcelableExtra(intent, "android.provider.extra.INITIAL_URI") as? Uri
            ?: IntentExtrasUtil.getStringExtra(intent, "android.provider.extra.INITIAL_URI")?.let { Uri.parse(it) }
    }

    private fun registerMainMediaReceiver() {
        IntentFilter().apply {
            // The media broadcasts carry file: data, so without this scheme the filter would not
            // match them.
            addDataScheme("file")
            addAction(Intent.ACTION_MEDIA_MOUNTED)
            addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED)
            addAction(Intent.ACTION_MEDIA_REMOVED)
            addAction(Intent.ACTION_MEDIA_UNMOUNTED)
            addAction(Intent.ACTION_MEDIA_BAD_REMOVAL)
            addAction(Intent.ACTION_MEDIA_CHECKING)
            try {
                // Registered on the application context, which is why onDestroy unregisters from
                // the same context.
                MyApplication.getContext().registerReceiverCompat(mPickerMountReceiver, this)
            } catch (e: Throwable) {
                FileLogger.errorWithTag("PickerActivity", "registerMainMediaReceiver " + e.message)
            }
        }
    }

    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        FileLogger.debugWithTag("PickerActivity", "onUIConfigChanged")
        super.onUIConfigChanged(configList)
        pickerFragment?.onUIConfigChanged(configList)
    }

    override fun onPermissionSuccess(isGranted: Boolean?) {
        super.onPermissionSuccess(isGranted)
        // Posted to the view so the reload runs on a later main-thread pass instead of inside the
        // permission callback.
        coordinatorLayout?.post { reloadPickerData(this) }
    }

    override fun getWindowWidth(editMode: Int): Int {
        return pickerFragment?.getWindowWidth() ?: 0
    }

    /**
     * The receiver is unregistered inside try because unregistering a receiver that never got
     * registered throws.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterVmChangedReceiver()
        pickerFragment?.onDestroy()
        bottomSheetPanel?.C1(false)
        try {
            MyApplication.getContext().unregisterReceiver(mPickerMountReceiver)
            RecentDataCache.getInstance().clearCaches()
        } catch (t: Throwable) {
            FileLogger.errorWithTag("PickerActivity", t.message)
        }
    }

    fun getMimeTypeFromIntent(): String? {
        return intent?.type
    }

    /**
     * Returns true at once when storage permission is held; otherwise it may start a request and
     * returns false either way, so callers must wait for onPermissionSuccess.
     */
    fun checkStoragePermission(isRequest: Boolean): Boolean {
        if (PermissionUtils.hasStoragePermissionNow()) {
            return true
        }
        if (isRequest) {
            PermissionUtils.requestStoragePermission(this)
        }
        return false
    }
}
