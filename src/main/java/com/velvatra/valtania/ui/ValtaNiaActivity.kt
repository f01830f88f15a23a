/*
 * Opens an archive handed over by an intent and shows its contents, either by reopening a preview
 * directory passed as the CurrentDir extra or by extracting the archive into the public Downloads
 * folder first. initData shows the preview fragment straight away when CurrentDir is present.
 * Otherwise onPermissionSuccess posts startDecompressOnce, which runs checkIntentData and then
 * checkCompressFileState through resolveLaunchState, and hands the archive to ValtaNiaTask with
 * two observers. The fields currentDir, currentFile, originalFile and errorMessage are shared
 * state that showCompressFragment packs into the fragment's arguments. Menu, navigation,
 * back-press and config events go to that fragment once it exists.
 */
package com.velvatra.valtania.ui

import app.fold.FoldConfig

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.base.BaseFileBean
import app.valtania.LayoutIds
import app.valtania.ViewIds
import app.decompress.cache.ValtaNiaTask
import app.decompress.cache.PasswordDecompressObserver
import app.decompress.cache.PreviewCacheHelper
import app.loader.ActionActivityResultListener
import app.loader.ActivityResultHandler
import loader.LabelListener
import app.loader.BackPressHandler
import app.navigation.NavigationItemController
import app.thread.NamedRunnable
import com.garberex.appcompat.material.navigation.NavigationBarView
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.navigation.NavigationController
import com.velvatra.common.controller.navigation.NavigationType
import com.velvatra.common.dragselection.DragDropSelectionViewModel
import com.velvatra.common.fileutils.FileMediaHelper
import com.velvatra.common.fileutils.FileUtils2
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.IntentExtrasUtil
import com.velvatra.fileoperate.FileOperatorListenerImpl
import com.velvatra.fileoperate.NormalFileOperateController
import com.velvatra.fileoperate.decompress.DecompressHelper
import com.velvatra.fileoperate.decompress.FileDecompressObserver
import com.velvatra.fileoperate.decompress.P7ZipDecompressHelper
import com.oplus.labelmanager.AddFileLabelController
import com.oplus.selectdir.SelectPathController
import com.oplus.filemanager.R.anim as AnimIds
import data.PathFileWrapper
import file.browser.FileBrowserLauncher
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

class ValtaNiaActivity : BaseVMActivity(), NavigationBarView.OnItemSelectedListener, NavigationItemController, ActivityResultHandler, BaseVMActivity.ActivityCallback, LabelListener {

    companion object {
        private const val TAG = "ValtaNiaActivity"
        private const val INTENT_CURRENT_DIR = "CurrentDir"
        /**
         * Status codes from resolveLaunchState. INTENT_ERROR_COMPRESS_FILE, DEST_FILE_ERROR and
         * INTERRUPTED_ERROR end the activity with that code as its result, and SUCCESS starts
         * extraction.
         */
        private const val INTENT_ERROR_COMPRESS_FILE = 1
        private const val SUCCESS = 0
        private const val DEST_FILE_ERROR = 4
        private const val INTERRUPTED_ERROR = 5
        /**
         * These two codes are matched against the data of a failed password-observer callback to
         * pick the error text shown in the fragment.
         */
        private const val CONDITIONS_NOT_ADAPTATION = 114
        private const val INSUFFICIENT_STORAGE_SPACE = 115

        /**
         * The public Downloads path, read once on first use. It is the extraction target and also
         * becomes originalFile, the destination path handed to the fragment on failure.
         */
        private val DEF_DEST_DIRECTORY_PATH by lazy {
            Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS
            ).toString()
        }
    }

    /**
     * Holds the directory to preview. It comes from the intent extra or from a successful
     * password-observer result, and a non-empty value makes startDecompressOnce only reload the
     * preview.
     */
    private var currentDir: String? = null

    private var coordinatorLayout: ViewGroup? = null

    private val selectPathController by lazy { SelectPathController(this.lifecycle) }

    private val navigationController by lazy {
        NavigationController(
            this.lifecycle,
            NavigationType.DECOMPRESS_PREVIEW,
            ViewIds.navigation_tool
        )
    }

    private val addLabelController by lazy {
        AddFileLabelController(this.lifecycle)
    }

    private val fileOperateController by lazy {
        val dragDropSelectionViewModel = DragDropSelectionViewModel()
        // The same DragDropSelectionViewModel instance is given to both the controller and its
        // result listener.
        NormalFileOperateController(this.lifecycle, 1, dragDropSelectionViewModel, 9).apply {
            setResultListener(FileOperatorListenerImpl(dragDropSelectionViewModel))
        }
    }

    /**
     * Set by showCompressFragment and cleared in onDestroy. Callbacks that use the safe-call
     * operator do nothing while it is null.
     */
    private var fragment: ValtaNiaFragment? = null

    private var actionResultListener: ActionActivityResultListener? = null

    /**
     * Stored by checkIntentData and read later by checkCompressFileState, so the intent must be
     * checked first.
     */
    private var compressFileUri: Uri? = null

    /**
     * Set by checkCompressFileState to either a path wrapper or a URI-only bean. Its displayName
     * becomes the fragment's root title.
     */
    private var currentFile: BaseFileBean? = null

    private var originalFile:BaseFileBean? = null

    /**
     * Put into the fragment's arguments as P_PREVIEW_ERROR_MSG. It must be assigned before
     * showCompressFragment is called to take effect.
     */
    private var errorMessage: String? = null

    /**
     * Runs at most once per activity instance. pendingStart is cleared before any work, so a later
     * permission callback or a failed start does not retry.
     */
    private fun startDecompressOnce() {
        if (!pendingStart) {
            return
        }
        pendingStart = false
        if (!currentDir.isNullOrEmpty()) {
            fragment?.loadPreviewData()
        } else {
            // Intent and file checks run here rather than in initData, so they happen only after
            // storage permission has been granted.
            val statusCode = resolveLaunchState()
            when (statusCode) {
                SUCCESS -> {
                    // checkCompressFileState assigns currentFile before it can return SUCCESS. The
                    // null check only guards the smart cast.
                    val targetFile = currentFile ?: return
                    // Whether or not extraction succeeds, this observer finishes the activity. On
                    // success its data is cast to a String path, and a file browser is opened
                    // there first.
                    val observer = object : FileDecompressObserver(this) {

                        override fun onActionDone(result: Boolean, data: Any?) {
                            FileLogger.debugWithTag(TAG, "decompressObserver onActionDone $result , data=$data")
                            if (result) {
                                //跳转到本地目录
                                val fileBrowserLauncher = Injector.injectFactory<FileBrowserLauncher>()
                                fileBrowserLauncher?.startFileBrowserFragment(this@ValtaNiaActivity, data as String)
                            }
                            finishWithAnimation(false)
                        }

                        override fun onDismissed() {
                            FileLogger.debugWithTag(TAG, "decompressObserver onActionCancelled")
                            finishWithAnimation(false)

                        }
                    }
                    observer.setShowSuccessToast(true)
                    val destPath = DEF_DEST_DIRECTORY_PATH
                    val destFile = PathFileWrapper(destPath)
                    // Handles the preview outcome. Success swaps in the extracted directory and
                    // shows it, while failures show the fragment with an error.
                    val passwordObserver = object : PasswordDecompressObserver(this) {

                        // Points currentDir at the archive itself, so the fragment opens on the
                        // archive and shows errMsg as its over message.
                        override fun showErrorMessage(errMsg: String) {
                            currentFile = targetFile
                            currentDir = targetFile.path
                            showCompressFragment(true, null, errMsg)
                        }

                        override fun onActionDone(result: Boolean, data: Any?) {
                            FileLogger.debugWithTag(TAG, "FileActionPreviewCompress onActionDone $result,data=$data")
                            // Success needs a Pair whose second item is null or a Map. For
                            // example, Pair("/d/x", null) sets currentDir to "/d/x" and passes a
                            // null cache.
                            if (result && data is Pair<*, *> && (data.second == null || data.second is Map<*, *>)) {
                                currentDir = data.first as String
                                PreviewCacheHelper.setCache(data.second as Map<*, *>?)
                                showCompressFragment(true, null, null)
                            } else {
                                // Any failure value other than these two codes leaves errorMessage
                                // as it was.
                                when (data) {
                                    CONDITIONS_NOT_ADAPTATION -> {
                                        errorMessage = getString(FileManagerStringIds.decompress_file_error)
                                    }
                                    INSUFFICIENT_STORAGE_SPACE -> {
                                        errorMessage = getString(FileManagerStringIds.storage_space_not_enough)
                                    }
                                }
                                // Shows the fragment with the Downloads path as
                                // P_PREVIEW_DEST_PATH.
                                showCompressFragment(true, originalFile?.path, null)
                            }
                        }

                        override fun onDismissed() {
                            super.onDismissed()
                            FileLogger.debugWithTag(TAG, "FileActionPreviewCompress onActionCancelled")
                            finishWithAnimation(false)
                        }
                    }
                    ValtaNiaTask(this, targetFile, observer, destFile).attachObserver(passwordObserver)
                }

                // The activity finishes with the status code as its result. errorMessage is
                // cleared only after finish has been requested.
                INTENT_ERROR_COMPRESS_FILE, DEST_FILE_ERROR, INTERRUPTED_ERROR -> {
                    finishWithResult(statusCode)
                    errorMessage = null
                }
                else -> {
                    errorMessage = getString(FileManagerStringIds.decompress_file_error)
                    showCompressFragment(true, originalFile?.path, null)
                }
            }
        }
    }

    /**
     * Reports true while either the path picker or the label dialog is on screen.
     */
    override fun isPanelShowing(): Boolean {
        return selectPathController.isDialogShowing() || addLabelController.isDialogShowing(supportFragmentManager)
    }

    override fun onPermissionSuccess(result: Boolean?) {
        super.onPermissionSuccess(result)
        // Deferred with post so it runs on the UI thread after the current work. If initData
        // returned early on a null intent, coordinatorLayout is null and nothing runs.
        coordinatorLayout?.post { startDecompressOnce() }
    }

    fun onEmptyAction() {
    }

    override fun showLabelDialog(fileList: ArrayList<BaseFileBean>) {
        addLabelController.showDialog(supportFragmentManager, fileList)
    }

    override fun setNavigationBinder(actionActivityResultListener: ActionActivityResultListener) {
        this.actionResultListener = actionActivityResultListener
    }

    /**
     * Both arguments are ignored; the reload always uses currentDir. The fragment is dereferenced
     * with !!, so it must already be shown whenever currentDir is set.
     */
    override fun refreshCurrentPage(curPath: String?, lastPath: String?) {
        currentDir?.let {dir ->
            fragment!!.setCurrentPath(dir)
            fragment!!.loadPreviewData()
        }
    }

    override fun showSelectPathDialog(selectPath: Int) {
        selectPathController.showSelectPathFragment(supportFragmentManager, selectPath)
    }

    /**
     * Tears down the picker first, then passes the chosen paths to both the fragment and the
     * file-operation controller.
     */
    override fun onSelect(requestCode: Int, fileList: List<String>?) {
        selectPathController.onDestroy()
        fragment?.onPermissionResult(requestCode, fileList)
        fileOperateController.onPermissionResult(this, requestCode, fileList)
    }

    override fun onPermissionReject(isExternalUri: Boolean) {
        finishWithAnimation(false)
    }

    fun onPermissionUpdated() {
        //do nothing
    }

    override fun onStoragePermissionRequired() {
        FileLogger.debugWithTag(TAG, "handleNoStoragePermission")
        showPermissionGuide()
    }

    override fun reset() {
        navigationController.showNavigation(this)
        onPaddingUpdated()
    }

    /**
     * Content padding changes only for a positive value, so a zero keeps whatever bottom padding
     * the view already had.
     */
    override fun onPaddingUpdated() {
        navigationController.adjustBottomPadding(navPaddingBottom)
        if (navPaddingBottom > 0) {
            findViewById<View>(android.R.id.content)?.let {
                it.setPadding(
                    it.paddingLeft, it.paddingTop, it.paddingRight, navPaddingBottom
                )
            }
        }
    }

    fun onResumeLoad() {
        fragment?.onResumeLoadData()
    }

    override fun refresh() {
        navigationController.detachNavigation(this)
    }

    override fun backToTop() {
        super.backToTop()
        fragment?.recyclerView?.resetScrollPosition()
    }

    override fun getLayoutResId(): Int = LayoutIds.file_browser_activity

    /**
     * 检查解压文件和目标路径状态
     */
    private fun checkCompressFileState(): Int {
        //判断压缩文件路径是否有效
        val compressFilePath = getFilePathFromUri(compressFileUri)
        // An empty string here means the path could not be resolved or the validator rejected it.
        if (compressFilePath.isNullOrEmpty()) {
            FileLogger.warnWithTag(TAG, "CompressFile path empty.  error 2")
            return INTENT_ERROR_COMPRESS_FILE
        }

        // Init current file.
        val file = File(compressFilePath)
        // A successful assignment yields Unit, so ret equals INTERRUPTED_ERROR only when the block
        // throws. A timeout past 300 ms is caught as an Exception too.
        val ret = runBlocking {
            try {
                withTimeout(300) {
                    // A readable regular file is wrapped by path. Anything else becomes a bean
                    // carrying only the URI, named after the last segment of the URI path.
                    currentFile = if (file.exists() && !file.isDirectory && file.canRead()) {
                        PathFileWrapper(compressFilePath)
                    } else {
                        BaseFileBean().apply {
                            uri = compressFileUri
                            displayName = FileUtils2.getFileNameFromPath(compressFileUri?.path.orEmpty())
                        }
                    }
                }
            } catch (e: Exception) {
                FileLogger.errorWithTag(TAG, "getFileByUri error ${e.message}")
                INTERRUPTED_ERROR
            }
        }
        if (ret == INTERRUPTED_ERROR){
            return INTERRUPTED_ERROR
        }

        //如果解压目录不存在或者不可读写，返回调整目录状态码
        val destPath = DEF_DEST_DIRECTORY_PATH
        originalFile = PathFileWrapper(destPath)
        // The Downloads directory must exist and be both readable and writable, or the launch ends
        // with DEST_FILE_ERROR.
        return if (!JavaFileHelper.exists2(originalFile!!) || !JavaFileHelper.canRead2(PathFileWrapper(destPath)) || !JavaFileHelper.canWrite2(PathFileWrapper(destPath))) {
            DEST_FILE_ERROR
        } else SUCCESS
    }

    /**
     * The intent is checked first, and the file checks run only when it passes. A missing intent
     * gives INTENT_ERROR_COMPRESS_FILE.
     */
    private fun resolveLaunchState(): Int {
        val intent = intent ?: return INTENT_ERROR_COMPRESS_FILE
        val statusCode = checkIntentData(intent)
        return if (statusCode != SUCCESS) statusCode else checkCompressFileState()
    }

    /**
     * Starts true and is cleared by the first call to startDecompressOnce.
     */
    private var pendingStart = true

    /**
     * Clears the URI temp directory. onDestroy submits it to a normal pool thread, so the UI
     * thread does not wait for the deletion.
     */
    private class TempDirCleanupTask : Runnable {
        override fun run() {
            FileUtils2.clearUriTempDirectory()
        }
    }

    /**
     * Turns a document, content or file URI into a filesystem path, then decodes and validates it.
     * Other schemes leave path null and give "".
     */
    private fun getFilePathFromUri(uri: Uri?): String? {
        if (uri == null) {
            return null
        }
        var path: String? = null
        if (DocumentsContract.isDocumentUri(this, uri)) {
            // 取 ":" 之后的相对路径，拼接到外部存储根目录
            path = FileMediaHelper.getDataPath(this, uri)
            if (!path.isNullOrEmpty()) {
                // Only the text after the first ":" is kept. A data path like "abc:Download/a.zip"
                // becomes the external storage root plus "/Download/a.zip".
                val array = path.split(":".toRegex()).toTypedArray()
                path = Environment.getExternalStorageDirectory().toString() + File.separator + array[1]
            } else {
                FileLogger.debugWithTag(TAG, "DocumentUri:$uri  format fail")
            }
        } else if ("content".equals(uri.scheme, ignoreCase = true)) {
            // MediaStore URIs resolve through the data-path lookup. Other providers use the raw
            // URI path with a marker removed.
            if ("media".equals(uri.authority, ignoreCase = true)) {
                path = FileMediaHelper.getDataPath(this, uri)
            } else {
                path = uri.path
                if (path.isNullOrEmpty()) {
                    return null
                } else {
                    // Only the first occurrence of each marker is removed. For example,
                    // "/root/sdcard/a.zip" becomes "/sdcard/a.zip", and "/extfiles/file:/x.zip"
                    // becomes "/file:/x.zip" and then "/x.zip".
                    if (path.contains("/root")) {
                        path = path.replaceFirst("/root".toRegex(), "")
                    } else if (path.contains("/extfiles")) {
                        path = path.replaceFirst("/extfiles".toRegex(), "")
                        if (path.contains("/file:")) {
                            path = path.replaceFirst("/file:".toRegex(), "")
                        }
                    }
                }
            }
        } else if ("file".equals(uri.scheme, ignoreCase = true)) {
            path = uri.path
        }
        // The path is decoded first, and validation runs on the decoded value that is returned. A
        // rejected or empty path gives "" rather than null, and the caller treats both as
        // INTENT_ERROR_COMPRESS_FILE.
        val decodedPath = if (path.isNullOrEmpty()) null else Uri.decode(path)
        return if (!decodedPath.isNullOrEmpty() && DecompressHelper.pathValidator.isValid(decodedPath)) decodedPath else ""
    }

    /**
     * Stores the intent's data URI for later steps. A missing URI gives
     * INTENT_ERROR_COMPRESS_FILE, and a URI string the validator rejects gives INTERRUPTED_ERROR.
     */
    private fun checkIntentData(intent: Intent): Int {
        compressFileUri = intent.data
        if (compressFileUri == null) {
            FileLogger.warnWithTag(TAG, "intent data empty.  error 1")
            return INTENT_ERROR_COMPRESS_FILE
        }
        FileLogger.debugWithTag(TAG, "getUriByIntent mCompressFileUri=$compressFileUri")
        if (!DecompressHelper.pathValidator.isValid(compressFileUri.toString())) {
            return INTERRUPTED_ERROR
        }
        return SUCCESS
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passed on to whichever listener the fragment registered through setNavigationBinder.
        actionResultListener?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // The fragment gets first chance at the back press. The activity handles it only when the
        // fragment returns false or is missing.
        if ((fragment as? BackPressHandler)?.pressBack() == true) {
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with registerVmChangedReceiver in initData.
        unregisterVmChangedReceiver()
        ThreadManager.getInstance().submitNormal(NamedRunnable(TempDirCleanupTask(), "DeleteUriTempDir"))
        selectPathController.onDestroy()
        fragment = null
    }

    /**
     * Returns false until a fragment has been shown.
     */
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean = fragment?.onNavigationItemSelected(menuItem) ?: false

    fun isSlideEnabled(): Boolean = false

    /**
     * Falls back to the base class only when no fragment exists, because the fragment's Boolean is
     * returned as is.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean = fragment?.onMenuItemSelected(item) ?: super.onOptionsItemSelected(item)

    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        super.onUIConfigChanged(configList)
        fragment?.onUIConfigChanged(configList)
    }

    /**
     * Reuses the fragment already tagged "file_browser_tag", or creates one. It fills the
     * arguments from the current shared fields and replaces the content container with it.
     */
    private fun showCompressFragment(isInitLoad: Boolean, destPath: String?, overMessage: String?) {
        var tempFragment: Fragment? = supportFragmentManager.findFragmentByTag("file_browser_tag")
        if (tempFragment !is ValtaNiaFragment) {
            tempFragment = ValtaNiaFragment()
        }
        // Arguments cannot be set on a fragment whose state has been saved, so the call does
        // nothing then and the fragment field stays unchanged.
        if (tempFragment.isStateSaved) {
            return
        }
        val bundle = Bundle()
        bundle.putString(INTENT_CURRENT_DIR, currentDir)
        bundle.putString("P_PREVIEW_ERROR_MSG", errorMessage)
        bundle.putString("P_PREVIEW_DEST_PATH", destPath)
        bundle.putString("P_PREVIEW_OVER_MSG", overMessage)
        bundle.putString("p_preview_root_title", currentFile?.displayName)
        // isInitLoad is false when the preview directory came straight from the intent extra, and
        // true after an extraction attempt.
        bundle.putBoolean("P_INIT_LOAD", isInitLoad)

        FileLogger.debugWithTag(TAG, "mCurrentPath $currentDir destPath $destPath mDisplayName ${currentFile?.displayName}")
        tempFragment.arguments = bundle
        supportFragmentManager.beginTransaction().apply {
            replace(ViewIds.content, tempFragment, "file_browser_tag")
            show(tempFragment)
            // The commit is allowed even after state loss, so a fragment shown late is not
            // rejected.
            commitAllowingStateLoss()
        }
        fragment = tempFragment
    }

    private fun finishWithResult(resultCode: Int) {
        setResult(resultCode)
        finishWithAnimation(false)
    }

    override fun setNavigateItemAble(copyAble: Boolean, cutAble: Boolean, deleteAble: Boolean) {
        navigationController.setNavigateItemAble(copyAble, cutAble)
    }

    /**
     * success drops the exit animation, and otherwise a slide-close animation is used. Any running
     * 7z extraction is cancelled before finish in both cases.
     */
    fun finishWithAnimation(success: Boolean) {
        if (success) {
            overridePendingTransition(0, 0)
        } else {
            overridePendingTransition(AnimIds.coui_close_slide_enter, AnimIds.coui_close_slide_exit)
        }
        P7ZipDecompressHelper.cancelDecompress()
        finish()
    }

    fun openSelectPath(selectPath: String?) {
        selectPathController.openSelectPath(supportFragmentManager, selectPath)
    }

    /**
     * Registers the receiver that onDestroy unregisters. A null intent finishes at once.
     */
    override fun initData() {
        registerVmChangedReceiver(null)
        val intent = intent
        if (intent == null) {
            FileLogger.verboseWithTag(TAG, "intent null")
            finishWithAnimation(false)
            return
        }
        coordinatorLayout = findViewById(ViewIds.coordinator_layout)
        currentDir = IntentExtrasUtil.getStringExtra(intent, INTENT_CURRENT_DIR)
        // Without CurrentDir nothing is shown yet. Extraction waits for onPermissionSuccess to
        // post startDecompressOnce.
        if (currentDir.isNullOrEmpty()) {
            return
        } else {
            // With CurrentDir set, the preview is shown immediately with isInitLoad false. Later,
            // startDecompressOnce only reloads it.
            showCompressFragment(false, null, null)
        }
    }
}
