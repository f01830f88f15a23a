/*
 * Runs a share-and-save screen: it picks a destination folder for incoming content and then
 * returns a path, writes shared text, or copies shared URIs into it. restoreState fills the fields
 * from a saved bundle or from the launching intent. applyTheme, openFragmentByAction and onSelect
 * read those fields, so restoreState has to run before them. openFragmentByAction chooses a
 * select-path panel by intent action, and onSelect receives the chosen path and branches on the
 * same action. Every exit goes through postFinish, which posts one shared finish runnable that
 * onDestroy cancels.
 */
package com.oplus.filemanager.filechoose.ui.share

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import app.base.BaseFileBean
import app.compat2.MediaScanHelper
import app.resources.StyleIds
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.controller.PrivacyPolicyController
import com.velvatra.common.fileutils.FileMediaHelper
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.IntentExtrasUtil
import com.velvatra.common.utils.Logger
import com.velvatra.common.utils.PermissionUtils
import com.velvatra.common.utils.TextPatterns
import com.velvatra.fileoperate.FileOperateUtil
import com.velvatra.fileoperate.copy.FileCopyObserver
import com.velvatra.fileoperate.save.FileActionSave
import com.oplus.selectdir.SelectPathController
import data.PathFileWrapper
import theme.ThemeResolver
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import intent.IntentUtils
import org.apache.commons.io.FilenameUtils

/**
 * The intent and fragment manager are read once when the handler is built, so an intent set on the
 * activity later is not seen here.
 */
class ShareFileSaveHandler(
    private val shareActivity: ShareActivity,
) {

    private val intent = shareActivity.intent
    private val fragmentManager: FragmentManager = shareActivity.supportFragmentManager
    /**
     * Created on first use and bound to the activity lifecycle; destroyPathController tears it
     * down before any save work starts.
     */
    private val selectPathController by lazy {
        SelectPathController(shareActivity.lifecycle)
    }

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * One runnable instance is reused for every post, so a single removeCallbacks in onDestroy
     * cancels all pending finishes, including delayed ones.
     */
    private val finishRunnable = Runnable { shareActivity.finish() }
    /**
     * Stays false until openFragmentByAction has run; showSaveFileDialogIfNeed uses it to choose
     * between opening the panel and forwarding a permission change.
     */
    private var hasShowSaveFileDialog = false
    /**
     * True only right after restoreState reads a saved bundle; it makes openFragmentByAction skip
     * reopening the panel once, and is then cleared.
     */
    private var restoredFromState = false

    private var filePath: String? = null
    /**
     * When null, handleOplusSendAction falls back to the public Downloads directory.
     */
    private var destinationDirPath: String? = null
    private var isOverride: Boolean = false
    private var title: String? = null
    private var btnTitle: String? = null

    private var fromOplusDocument = false

    /**
     * Stays -1 when the intent carries no mode; useDarkTheme tests it for 2 and applyTheme passes
     * it to ThemeResolver.
     */
    private var colorThemeMode: Int = -1

    /**
     * Never null after restoreState, which swaps a missing list for an empty one; both lists go
     * unchanged into the panel bundle.
     */
    private var fileExtList = ArrayList<String>()
    private var fileTypeFillNameList = ArrayList<String>()

    companion object {
        private const val TAG = "SelectPathAndSaveFile"

        // 文件类型：文本
        private const val TYPE_TEXT = 512

        // Action types passed to the select-path controller; what each one shows is decided by
        // that controller.
        private const val SP_COPY_MOVE = 74
        private const val SP_CHOOSE_PATH = 75
        private const val SP_MOVE_FOLDER_SELECT = 76

        // Custom actions, matched both when the panel is opened and when a chosen path comes back
        // in onSelect.
        private const val ACTION_OPLUS_SEND = "oplus.intent.action.filemanager.SEND"
        private const val ACTION_FOLDER_PICKER = "oplus.intent.action.folder.picker"

        // Hosts compared with the intent data's host in handleOtherAction to pick a default
        // folder.
        private const val TEST_WECHAT_APP_PROVIDER = "com.tencent.mm.external.fileprovider"
        private const val TEST_QQ_APP_PROVIDER = "com.tencent.mobileqq.fileprovider"

        // 1024 × 1024 bytes; multiplied by TEXT_FILE_TAG it gives the 10 MB minimum free space
        // checked before a text file is written.
        private const val ONE_MB_SIZE = 1048576L
        private const val TEXT_FILE_TAG = 10L

        // 获取下载目录默认路径
        private val downloadDirPath by lazy {
            // Lazy, so the storage path is resolved on first use rather than when the class loads.
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath
        }

        // 获取微信接收文件默认路径
        private val weChatDirPath by lazy {
            // Built from the external storage root, not from the Downloads constant, so the path
            // is always under /Download on that root.
            Environment.getExternalStorageDirectory().absolutePath + "/Download/WeiXin"
        }

        // 获取QQ接收文件默认路径
        private val qqRecvDirPath by lazy {
            Environment.getExternalStorageDirectory().absolutePath + "/Tencent/QQfile_recv"
        }
    }

    /**
     * 更新选择目录界面的高度
     */
    fun showSelectPath(){
        selectPathController.updateDialogHeightIfNeed(fragmentManager)
        // The select path is reloaded only for callers that set the flag; the height update runs
        // for every caller.
        if (fromOplusDocument) {
            selectPathController.reloadSelectPath()
        }
    }

    fun openFragmentByAction() {
        // Without an action there is nothing to route, so the activity finishes on the next
        // main-loop pass.
        intent?.action ?: run {
            Logger.e(TAG, "openFragmentByAction action is null, return")
            postFinish()
            return
        }
        // After recreation from saved state the panel is not opened again.
        if (!restoredFromState) {
            when(intent.action) {
                ACTION_OPLUS_SEND -> handleOplusSendAction()

                ACTION_FOLDER_PICKER -> openFolderPicker()

                else -> handleOtherAction()
            }
        }
        // Marked as shown even when the open was skipped, so later showSaveFileDialogIfNeed calls
        // only forward permission changes.
        hasShowSaveFileDialog = true
        restoredFromState = false
    }

    /**
     * The Boolean tells onSelect whether to go on and save the listed URIs. Text with a non-empty
     * EXTRA_TEXT is written here directly and returns false, so onSelect stops.
     */
    private fun handleSendAction(filePath: String): Pair<Boolean, ArrayList<Uri>> {
        val mimeType = intent.type
        if (mimeType != null && FileTypeHelper.getFileCategory(mimeType) == TYPE_TEXT) {
            val text = IntentExtrasUtil.getStringExtra(intent, Intent.EXTRA_TEXT)
            if (!text.isNullOrEmpty()) {
                handleSendTextFile(intent, filePath)
                return Pair(false, ArrayList())
            }
        }
        val listUris = ArrayList<Uri>()
        (IntentExtrasUtil.getParcelableExtra(intent, Intent.EXTRA_STREAM) as? Uri)?.let { listUris.add(it) }
        return Pair(true, listUris)
    }

    private fun handleSendMultipleAction(): Pair<Boolean, ArrayList<Uri>> {
        val listUris = ArrayList<Uri>()
        // Each element is cast to Uri; a null or empty list gives an empty result, which onSelect
        // treats as a failure.
        IntentExtrasUtil.getParcelableArrayListExtra(intent, Intent.EXTRA_STREAM)?.let {
            if (it.size > 0) {
                it.forEach { uri ->
                    listUris.add(uri as Uri)
                }
            }
        }
        return Pair(true, listUris)
    }

    private fun handleViewAction(): Pair<Boolean, ArrayList<Uri>> {
        val listUris = ArrayList<Uri>()
        intent?.data?.let { listUris.add(it) }
        return Pair(true, listUris)
    }

    private fun openFolderPicker() {
        // Passes an empty path, so the controller picks its own starting folder.
        openFragment(SP_MOVE_FOLDER_SELECT, "", hasPermission = PermissionUtils.hasStoragePermission(shareActivity))
    }

    /**
     * Returns the chosen folder to the caller under the "filePath" extra, finishes after 500 ms
     * and returns false, so nothing is copied.
     */
    private fun handleOplusFolderPicker(filePath: String): Pair<Boolean, ArrayList<Uri>> {
        Logger.d(TAG, "handleOplusFolderPicker : file path $filePath")
        val result = Intent()
        result.putExtra("filePath", filePath)
        shareActivity.setResult(Activity.RESULT_OK, result)
        postFinish(500)
        return Pair(false, ArrayList())
    }

    private fun handleOplusSendAction() {
        // A null or empty path ends the screen, because there is no file name to offer.
        filePath?.takeIf { it.isNotEmpty() } ?: run {
            Logger.e(TAG, "handleOplusAction filePath is null, return")
            postFinish()
            return
        }
        val desDir = destinationDirPath ?: downloadDirPath
        Logger.i(TAG, "handleOplusAction destinationDirPath $destinationDirPath, desDir = $desDir")
        val hasPermission = PermissionUtils.hasStoragePermission(shareActivity)
        val dirFile = File(desDir)
        // mkdir creates only the last segment, so a missing parent leaves the folder uncreated.
        if (!dirFile.exists()){
            Logger.e(TAG, "destination dir don't exits,create it")
            dirFile.mkdir()
        }
        // getBaseName drops the folder and extension, so /sdcard/a/report.pdf becomes report. The
        // other keys pass the caller's options through.
        val bundle = Bundle().apply {
            putString("file_name", FilenameUtils.getBaseName(filePath))
            putStringArrayList("file_ext", fileExtList)
            putStringArrayList("fileTypeFillNameList", fileTypeFillNameList)
            putBoolean("is_override", isOverride)
            putString("title", title)
            putString("btn_confirm", btnTitle)
        }
        openFragment(SP_COPY_MOVE, desDir, bundle, hasPermission)
    }

    fun isFromOplusDocument() = fromOplusDocument

    /** The caller asked for the dark colour theme (mode 2). */
    fun useDarkTheme() = colorThemeMode == 2

    /** Opens the select-path panel for [actionType] at [downloadPath]. */
    fun startAction(actionType: Int, downloadPath: String) {
        openFragment(actionType, downloadPath, hasPermission = PermissionUtils.hasStoragePermission(shareActivity))
    }

    /**
     * The file name holds a 14-digit year-to-second stamp; the fixed locale keeps the digits ASCII
     * on every device locale.
     */
    private fun handleSendTextFile(intent: Intent, path: String) {
        val text = IntentExtrasUtil.getStringExtra(intent, Intent.EXTRA_TEXT) ?: return
        var saveSuccess = true
        val datetime = SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)
        val currentDateTime = datetime.format(Date())
        val file = File(path, "Transfer Dock_Text_${currentDateTime}.txt")
        // Disk work runs on IO, and toasts and notices switch back to Main.
        shareActivity.lifecycleScope.launch(Dispatchers.IO) {
            var fos: FileOutputStream? = null
            val useSize = text.toByteArray().size.toLong()
            // Requires the larger of 10 MB and text size plus 1 MB: 3 MB of text needs 10 MB free,
            // 20 MB needs 21 MB.
            val spaceIsEnough = !FileOperateUtil.isSpaceInsufficient(path,
                max(TEXT_FILE_TAG * ONE_MB_SIZE, (useSize + ONE_MB_SIZE))
            )
            if (!spaceIsEnough) {
                withContext(Dispatchers.Main) {
                    FileOperateUtil.showStorageSaveFailure(shareActivity)
                }
                return@launch
            }
            try {
                fos = FileOutputStream(file)
                fos.write(text.toByteArray())
                // The media scanner is notified only after a successful write, because an
                // IOException skips this line.
                MediaScanHelper.sendMediaScanner(path, "_save")
            } catch (e: IOException) {
                saveSuccess = false
                Logger.d(TAG, "handleSendTextFile save fail e = $e")
            } finally {
                // The stream is closed even after a failed write; a close failure is only logged
                // and does not change saveSuccess.
                try {
                    fos?.close()
                } catch (e: IOException) {
                    Logger.d(TAG, "handleSendTextFile close fail e = $e")
                }
            }
            withContext(Dispatchers.Main) {
                if (saveSuccess) {
                    FileOperateUtil.savedFileNotice(shareActivity, path)
                    // Success waits 2000 ms so the saved notice stays visible; failure finishes
                    // after 500 ms.
                    postFinish(2000)
                } else {
                    FileOperateUtil.showDragSavedFailToast()
                    postFinish(500)
                }
            }
        }
    }

    /**
     * Returns the chosen folder under "returnPath" through IntentUtils rather than putExtra, and
     * returns false so no copy happens.
     */
    private fun handleOplusInnerSendAction(filePath: String): Pair<Boolean, ArrayList<Uri>> {
        Logger.d(TAG, "handleOplusInnerSendAction : file path $filePath")
        val result = Intent()
        IntentUtils.putExtra(result, filePath, "returnPath")
        shareActivity.setResult(Activity.RESULT_OK, result)
        postFinish(500)
        return Pair(false, ArrayList())
    }

    private fun handleOtherAction() {
        val hasPermission = PermissionUtils.hasStoragePermission(shareActivity)
        // A missing data Uri or host gives an empty string, which falls through to Downloads.
        val shareHost = intent?.data?.host ?: ""
        Logger.d(TAG, "handleOtherAction shareHost = $shareHost")
        val savePath = when {
            shareHost == TEST_WECHAT_APP_PROVIDER -> weChatDirPath
            shareHost == TEST_QQ_APP_PROVIDER -> qqRecvDirPath
            else -> downloadDirPath
        }
        Logger.d(TAG, "openFragmentByAction savePath:$savePath")
        openFragment(SP_CHOOSE_PATH, savePath, hasPermission = hasPermission)
    }

    fun showSaveFileDialogIfNeed() {
        val hasPermission = PermissionUtils.hasStoragePermission(shareActivity)
        Logger.d(TAG, "showSaveFileDialogIfNeed hasStoragePermission $hasPermission, hasShowSaveFileDialog = $hasShowSaveFileDialog")
        // The first call opens the panel only once the privacy policy is agreed; if not, the flag
        // stays false and a later call tries again.
        if (!hasShowSaveFileDialog) {
            if (PrivacyPolicyController.isAgreed()) {
                openFragmentByAction()
            }
            return
        }
        // Once the panel is up, only the new permission state is forwarded.
        selectPathController.onStoragePermissionChange(hasPermission, fragmentManager)
    }

    /**
     * hasPermission defaults to true when a caller does not pass it.
     */
    private fun openFragment(actionType: Int, path: String, bundle: Bundle? = null, hasPermission: Boolean = true) {
        selectPathController.showSelectPathFragment(
            fragmentManager, actionType, path, bundle, hasPermission)
    }

    fun restoreState(savedInstanceState: Bundle?) {
        // A bundle counts only when saveState marked it with fromSaveInstance; otherwise every
        // field is read again from the intent extras.
        if (savedInstanceState != null && savedInstanceState.getBoolean("fromSaveInstance")) {
            filePath = savedInstanceState.getString("filePath")
            fromOplusDocument = savedInstanceState.getBoolean("fromOplusDocument", false)
            colorThemeMode = savedInstanceState.getInt("color_theme_mode")
            destinationDirPath = savedInstanceState.getString("destinationDirPath")
            isOverride = savedInstanceState.getBoolean("is_override")
            // The keys mirror saveState one for one, so renaming a key in one place needs the same
            // change in the other.
            fileExtList = savedInstanceState.getStringArrayList("fileExtList") ?: ArrayList()
            fileTypeFillNameList = savedInstanceState.getStringArrayList("fileTypeFillNameList") ?: ArrayList()
            title = savedInstanceState.getString("title")
            btnTitle = savedInstanceState.getString("btn_confirm")
            restoredFromState = true
        } else {
            filePath = (IntentExtrasUtil.getParcelableExtra(intent, Intent.EXTRA_STREAM) as? Uri)?.path
            fromOplusDocument = IntentExtrasUtil.getBooleanExtra(intent, "fromOplusDocument", false)
            colorThemeMode = IntentExtrasUtil.getIntExtra(intent, "color_theme_mode", -1)
            destinationDirPath = IntentExtrasUtil.getStringExtra(intent, "destinationDirPath")
            isOverride = IntentExtrasUtil.getBooleanExtra(intent, "is_override", false)
            fileExtList = IntentExtrasUtil.getStringArrayListExtra(intent, "fileExtList") ?: ArrayList()
            fileTypeFillNameList = IntentExtrasUtil.getStringArrayListExtra(intent, "fileTypeFillNameList") ?: ArrayList()
            title = IntentExtrasUtil.getStringExtra(intent, "title")
            btnTitle = IntentExtrasUtil.getStringExtra(intent, "btn_confirm")
            restoredFromState = false
        }
        Logger.d(TAG,
            "filePath = $filePath, fromOplusDocument = $fromOplusDocument, " +
                "colorStyleMode = $colorThemeMode, destinationDirPath = $destinationDirPath, " +
                "warningDuplicateFile = $isOverride, fileExtList = $fileExtList, fileTypeFillNameList = $fileTypeFillNameList, " +
                "fromSaveInstance = $restoredFromState, title = $title, btnTitle = $btnTitle")
    }

    fun showFileNameDialog(filePath: String?){
        selectPathController.openSelectPath(fragmentManager, filePath)
    }

    fun applyTheme(){
        // setTheme affects only views inflated afterwards, so this has to run before the activity
        // sets its content. applyStyle with force true then overrides the matching attributes.
        val shareActivityThemeRes = ThemeResolver.getThemeRes(colorThemeMode)
        shareActivity.setTheme(shareActivityThemeRes)
        shareActivity.theme.applyStyle(StyleIds.AppNoTitleThemeTranslucentInShareActivity, true)
    }

    private fun showSaveFailToast() {
        Toast.makeText(shareActivity, FileManagerStringIds.drag_saved_fail, Toast.LENGTH_SHORT).show()
        // Finishes at once, without the delay postFinish offers.
        shareActivity.finish()
    }

    fun postFinish(delay: Long = 0) {
        // A zero delay still posts, so the finish runs after the current main-thread message.
        if (delay == 0L) {
            mainHandler.post(finishRunnable)
        } else {
            mainHandler.postDelayed(finishRunnable, delay)
        }
    }

    fun destroyPathController() {
        selectPathController.onDestroy()
    }

    fun onDestroy() {
        Logger.d(TAG, "onDestroy")
        // Dropping the pending finish stops a delayed finish from firing after destroy; the panel
        // dialog is hidden as well.
        mainHandler.removeCallbacks(finishRunnable)
        selectPathController.hideSelectPathFragmentDialog(fragmentManager)
    }

    fun saveState(outState: Bundle) {
        // Marker that restoreState checks before it trusts this bundle.
        outState.putBoolean("fromSaveInstance", true)
        outState.putString("filePath", filePath)
        outState.putBoolean("fromOplusDocument", fromOplusDocument)
        outState.putInt("color_theme_mode", colorThemeMode)
        outState.putString("destinationDirPath", destinationDirPath)
        outState.putBoolean("is_override", isOverride)
        outState.putStringArrayList("fileExtList", fileExtList)
        outState.putStringArrayList("fileTypeFillNameList", fileTypeFillNameList)
        outState.putString("title", title)
        outState.putString("btn_confirm", btnTitle)
    }

    fun isSelectPathValid() = selectPathController.isDialogShowing()

    fun onSelect(flag: Int, path: String?) {
        // The controller is destroyed before the path is checked, so even a null path ends the
        // panel.
        destroyPathController()
        if (path == null) {
            Logger.e(TAG, "path is null, return")
            return
        }
        intent?.action ?: run {
            Logger.e(TAG, "onSelect action is null, return")
            return
        }
        Logger.d(TAG, "action=${intent.action}, intent.type=${intent.type}")
        // A false first value means the branch already returned a result or wrote text. True with
        // an empty list shows the failure toast and finishes.
        val pair = when (intent.action) {
            Intent.ACTION_SEND -> {
                handleSendAction(path)
            }
            Intent.ACTION_SEND_MULTIPLE -> {
                handleSendMultipleAction()
            }
            Intent.ACTION_VIEW -> {
                handleViewAction()
            }
            ACTION_FOLDER_PICKER -> {
                handleOplusFolderPicker(path)
            }
            ACTION_OPLUS_SEND -> {
                handleOplusInnerSendAction(path)
            }
            else -> {
                Logger.e(TAG, "do nothing")
                Pair(false, ArrayList<Uri>())
            }
        }
        if (!pair.first) {
            Logger.e(TAG, "now need save file, return")
            return
        }
        if (pair.second.isNotEmpty()) {
            saveFiles(path, pair.second)
        } else {
            showSaveFailToast()
        }
    }

    /**
     * All URIs are resolved on IO, then the save starts on Main. Each bean's path is cacheDir/<uri
     * hash>/<display name>, e.g. cache/12345/a.jpg, and the hash is kept as thumbnailPath.
     */
    private fun saveFiles(filePath: String, listUris: ArrayList<Uri>) {
        val listBaseFileBeans = ArrayList<BaseFileBean>()
        shareActivity.lifecycleScope.launch(Dispatchers.IO) {
            listUris.forEach { uri ->
                Logger.d(TAG, "saveFile authority=${uri.authority}")
                // 来自文件管理自身的文件不再保存
                uri.authority?.let {
                    // One URI from any of the listed authorities abandons the whole batch and
                    // finishes after 500 ms.
                    if (it.contains("com.oplus.filemanager") ||
                        it.contains("com.coloros.filemanager") ||
                        it.contains("com.oneplus.filemanager")) {
                        postFinish(500)
                        return@launch
                    }
                }
                val wrapper = FileMediaHelper.queryFileInfo(shareActivity, uri)
                Logger.d(TAG, "onSelect name = ${wrapper.displayName} size = ${wrapper.size} uri = $uri")
                val baseFileBean = BaseFileBean()
                val hash = uri.hashCode()
                baseFileBean.path = shareActivity.cacheDir.absolutePath + File.separator + hash + File.separator + wrapper.displayName
                baseFileBean.uri = uri
                baseFileBean.size = wrapper.size
                baseFileBean.displayName = wrapper.displayName
                baseFileBean.thumbnailPath = hash.toString()
                listBaseFileBeans.add(baseFileBean)
                // The name is checked after the bean is added; an illegal name still abandons the
                // whole batch and finishes after 500 ms.
                if (TextPatterns.containsIllegalFileNameChars(baseFileBean.displayName)) {
                    Logger.e(TAG, "saveFile isIllegalPath")
                    postFinish(500)
                    return@launch
                }
            }
            Logger.d(TAG, " target file :$filePath")
            withContext(Dispatchers.Main) {
                // Built on Main with the collected beans and the chosen folder as the target.
                val fileActionSave = FileActionSave(
                    shareActivity,
                    listBaseFileBeans,
                    PathFileWrapper(filePath)
                )
                fileActionSave.attachObserver(object : FileCopyObserver(shareActivity) {
                    override fun handleCustomResult(context: Context, result: Pair<*, *>): Boolean {
                        // Code -1000 shows the saved notice with the second value as the path, and
                        // -1001 shows the failure toast. Both return false, and any other code
                        // goes to the parent class.
                        when (result.first) {
                            -1000 -> FileOperateUtil.savedFileNotice(shareActivity, result.second as? String)
                            -1001 -> FileOperateUtil.showDragSavedFailToast()
                            else -> return super.handleCustomResult(context, result)
                        }
                        return false
                    }

                    fun onActionReloadData() {
                        Logger.d(tag, "onActionReloadData")
                    }

                    override fun onActionDone(result: Boolean, data: Any?) {
                        // Success waits 2000 ms so its notice can be read; failure finishes after
                        // 500 ms.
                        val delayTime = if (result) {
                            2000L
                        } else {
                            500L
                        }
                        postFinish(delayTime)
                    }

                    override fun onDismissed() {
                        // Dismissing the progress UI also ends the screen after 500 ms.
                        postFinish(500)
                    }
                })
            }
        }
    }
}
