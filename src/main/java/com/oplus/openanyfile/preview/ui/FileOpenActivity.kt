/*
 * Previews a file by loading its URL into a WebView and talking to the page through two JavaScript
 * bridges: one returns a token, and the other reports when the cache is ready and sends file bytes
 * as Base64 to be saved. initView sets filePath and fileType first. setupWebView then reuses a
 * WebView from FileIconHelper's shared map and queue, or creates a new one, and after the toolbar
 * is measured configureWebView loads the URL. Saving runs saveFile, then an optional mobile-data
 * confirmation, then the path picker, then onSelect calls the page's saveAs(), and the reply
 * arrives in onLoadedFile and writeFileToDownloads. If the cache key has not arrived, onDestroy
 * keeps the WebView in the shared map and queue, and onLoadFileFinish or NetWorkChangeReceiver
 * later removes it. CAD files get an edit bar that opens an external app or offers to download it.
 */
package com.oplus.openanyfile.preview.ui

import app.fold.FoldConfig
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Environment
import android.os.Handler
import android.util.Base64
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.IdRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.velvatra.common.MyApplication as AppContextHolder

import com.garberex.appcompat.bottomnavigation.COUINavigationView
import com.garberex.appcompat.snackbar.COUISnackBar
import com.garberex.appcompat.toolbar.COUIToolbar
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.navigation.NavigationController
import com.velvatra.common.controller.navigation.NavigationType
import com.velvatra.common.utils.ClickUtils
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.KtAppUtils
import com.google.android.material.appbar.COUIDividerAppBarLayout
import com.velvatra.setting.ui.about.SettingAboutActivity
import com.oplus.openanyfile.bean.AppInfo
import com.oplus.openanyfile.superpreview.receiver.PkgChangeReceiver
import com.oplus.selectdir.SelectPathController

import app.compat2.MediaScanHelper

import com.velvatra.fileoperate.FileOperateUtil

import app.animation.DialogAnimationUtils

import app.loader.ActivityResultHandler

import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import com.velvatra.common.utils.DeviceStatusUtils

import openanyfile.FileIconHelper
import openanyfile.R

import opener.CadFileOpener
import com.oplus.filemanager.MainApi
import com.velvatra.fileoperate.open.FileActionOpen

import org.apache.commons.io.FilenameUtils

import thirdapp.OpenAnyFileStatistics
import thirdapp.ThirdAppHelper

import com.velvatra.common.utils.FileLogger as AppLogger
import com.velvatra.common.utils.PackageUtils as AppUtils
import com.velvatra.common.utils.IntentExtrasUtil
import network.NetworkUtils
import com.velvatra.common.utils.PermissionUtils
import com.velvatra.common.utils.PreferencesUtils
import com.velvatra.common.utils.StatusBarUtils as StatusBarUtil
import com.velvatra.common.utils.ToastUtils
import utils.toKey

import viewmodel.FileOpenViewModel


/**
 * onSelect, showSelectPathDialog and onNavigationItemSelected are overrides from the implemented
 * interfaces and base class, so the path picker and bottom bars call back into this activity.
 */
class FileOpenActivity : BaseVMActivity(), ActivityResultHandler, COUINavigationView.l_2 {

    companion object {
        /**
         * Lazy, so the public Downloads path is resolved once on first use and then shared by
         * every instance.
         */
        private val downloadDirProvider =
            lazy { Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath }

        fun getDownloadDirPath(): String = downloadDirProvider.value

        /**
         * Packs the arguments into the extras that initView and onNewIntent read back. extra.first
         * becomes the token the page gets from FileOpen.getToken, and extra.second marks a launch
         * from a third app, which handleBack checks. fileSize must be decimal text, because it is
         * parsed with toLong.
         */
        fun launch(
            context: Context,
            url: String,
            fileName: String,
            fileSize: String,
            filePath: String?,
            extra: Pair<String, Boolean>
        ) {
            val intent = Intent()
            intent.setClass(context, FileOpenActivity::class.java)
            intent.putExtra("extra_url", url)
            intent.putExtra("extra_name", fileName)
            intent.putExtra("extra_filesize", fileSize)
            intent.putExtra("extra_file_path", filePath)
            intent.putExtra("extra_file_token", extra.first)
            intent.putExtra("from_third_app", extra.second)
            // A non-Activity context such as the application context has no task to start into, so
            // the new-task flag is needed for startActivity to succeed.
            if (context !is android.app.Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        private var TAG = "FileOpenActivity"

        /**
         * The preference file holds two flags per file: one under the raw path (the file was
         * saved) and one under toKey(path) (the save recommendation was shown).
         */
        private const val KEY_SP_NAME_BACK_SAVE = "sp_name_back_save"
        private const val SHAREDPREFERENCES_NAME_RECOMMEND_SAVE = "recommend_save"
        private const val KEY_MOBILE_NO_ASK = "mobile_no_ask"

        private const val SCROLL_SNACK_BAR_ANIM_DURATION = 101

        /**
         * 20 × 1024 × 1024 = 20,971,520 bytes. Files at or below this size never trigger the
         * mobile-data warning.
         */
        private const val TWENTY_MB = 20 * 1024 * 1024

        private const val COPY_OR_MOVE_PATH_REQUEST_CODE = 73

        /**
         * These are used as preference file names. recordCachePaths stores cacheKey under the file
         * path in the CACHE_KEY file and the current time under the file path in the CACHE_TIME
         * file.
         */
        private const val OPEN_ANY_CONFIG_CACHE_KEY = "open_any_config_cache_key"
        private const val OPEN_ANY_CONFIG_CACHE_TIME = "open_any_config_cache_time"
        /**
         * This is a key inside the CACHE_KEY file whose string set collects every path that has a
         * recorded cache.
         */
        private const val OPEN_ANY_CONFIG_CACHED_PATH = "open_any_config_cached_path"
        /**
         * This is a key inside the CACHE_KEY file whose string set lists the cache keys that
         * deleteCache hands to the page and then clears.
         */
        private val OPEN_ANY_MANAGER_DELETE_SET = "open_any_manager_delete_set"

        /**
         * The `what` value of messages sent to FileIconHelper.handler, with the WebView to drop as
         * the message object.
         */
        private const val MESSAGE_DESTROY_WEB_VIEW = 0x1111

        /**
         * setupWebView evicts the oldest parked WebView once the shared queue already holds this
         * many.
         */
        private val MAX_WEB_VIEW_NUM = 2

        /**
         * 16 × 1024 × 1024 = 16,777,216 Base64 characters. This is both the chunk size and the
         * unit of the chunked-decode threshold in onLoadedFile.
         */
        private const val ONE_SIZE = 1024 * 1024 * 16
    }

    /**
     * This is either taken over from the background map or newly created with the application
     * context, so it can outlive this activity when parked.
     */
    private var webView: WebView? = null
    private var url: String? = null
    private var viewModel: FileOpenViewModel? = null
    /**
     * The size in bytes parsed from the extra, or 0 if the extra is absent. It feeds the save
     * dialog title, the 20 MB check and the free-space check.
     */
    private var fileSize: Long = 0
    private var fileToken: String? = null
    private var fromThirdApp: Boolean = false
    private var pkgChangeReceiver: PkgChangeReceiver? = null
    private var appInfo: AppInfo? = null

    /**
     * Set to true only in setupWebView when a background entry matched this path; it then
     * suppresses creating a new WebView.
     */
    private var reusedWebView = false
    private var snackBar: COUISnackBar? = null


    /**
     * Serves as the key into the shared WebView map and the preferences, and as the base for saved
     * file names. It is empty when the extra is missing.
     */
    private var filePath = ""
    /**
     * Stays empty until the page calls onLoadFileFinish. onDestroy uses emptiness to choose
     * between parking and destroying the WebView, and onNewIntent resets it for the new file.
     */
    private var cacheKey: String = ""

    /**
     * Chooses whether the save bar, the CAD edit bar and the bottom margin are used.
     */
    private var fileType = 1

    /**
     * The directory picked in onSelect. writeFileToDownloads creates the saved file directly
     * inside it.
     */
    private var cachePath: String = ""
    /**
     * Built lazily and bound to the lifecycle, so no dialog or navigation controller exists until
     * first used.
     */
    private val selectPathController: SelectPathController by lazy {
        SelectPathController(lifecycle)
    }

    private val saveNavigationController: NavigationController by lazy {
        NavigationController(
            lifecycle,
            NavigationType.OPENANYFILE_SAVE,
            R.id.navigation_save
        )
    }

    private val editNavigationController: NavigationController by lazy {
        NavigationController(
            lifecycle,
            NavigationType.OPENANYFILE_EDIT,
            R.id.navigation_edit
        )
    }

    /**
     * filePath and fileType must be set before setupWebView, because it looks up the background
     * map by filePath, and the layout pass it schedules reads fileType.
     */
    override fun initView() {
        url = IntentExtrasUtil.getStringExtra(intent, "extra_url")
        fileToken = IntentExtrasUtil.getStringExtra(intent, "extra_file_token")
        AppLogger.d(TAG, "initView url = $url intent = $intent ${intent.hashCode()} token = $fileToken")
        FilenameUtils.getExtension(url)

        filePath = IntentExtrasUtil.getStringExtra(intent, "extra_file_path") ?: ""
        applyFileTypeMode(filePath)
        fileType = FileIconHelper.getFileType(filePath)
        fromThirdApp = IntentExtrasUtil.getBooleanExtra(intent, "from_third_app", false)
        val sizeText = IntentExtrasUtil.getStringExtra(intent, "extra_filesize")
        if (!sizeText.isNullOrEmpty()) {
            // Null or empty size text leaves fileSize at 0; any other text must be a decimal
            // integer or toLong throws NumberFormatException.
            fileSize = sizeText.toLong()
        }
        viewModel = ViewModelProvider(this).get(FileOpenViewModel::class.java)
        setupWebView()
        cancelNotification(intent)
    }

    /**
     * For extensions the helper flags, forces this activity into night mode (2 is
     * AppCompatDelegate.MODE_NIGHT_YES), unless the app default is already night mode.
     */
    private fun applyFileTypeMode(path: String) {
        val ext = FilenameUtils.getExtension(path)
        val needsNightMode = FileIconHelper.needsNightMode(ext.lowercase(Locale.getDefault()))
        if (needsNightMode && AppCompatDelegate.getDefaultNightMode() != 2) {
            delegate.localNightMode = 2
        }
    }

    /**
     * The receiver reports a pair. When its second value is 1, the first value, a package name,
     * goes to showOpenFileDialog, which ignores any package other than the recommended app.
     */
    override fun initObservers() {
        pkgChangeReceiver = PkgChangeReceiver(this).also {
            it.register { result ->
                if (result.second == 1) {
                    showOpenFileDialog(result.first)
                }
            }
        }
    }

    /**
     * Refits the path-picker dialog height after a fold or configuration change.
     */
    override fun onUIConfigChanged(configList: Collection<FoldConfig>) {
        super.onUIConfigChanged(configList)
        selectPathController.updateDialogHeightIfNeed(supportFragmentManager)
    }

    override fun onLabelsSaved() {
        AppLogger.d(TAG, "onUpdatedLabel")
    }

    /**
     * Only CAD files look up a recommended app. For other files appInfo stays null, and the CAD
     * methods fall back to a fixed default package name and app name.
     */
    override fun initData() {
        if (FileIconHelper.isCadType(fileType)) {
            appInfo = viewModel?.getRecommendApp()
            AppLogger.d(TAG, "cad recommend app:$appInfo")
        }
    }

    /**
     * JavaScript is enabled because the page reports back only through the bridges added below,
     * while cross-origin access from file URLs stays off. LOAD_CACHE_ELSE_NETWORK serves cached
     * resources even when they are stale. This runs for reused WebViews too, so the URL is loaded
     * again either way.
     */
    private fun configureWebView() {
        webView?.settings?.apply {
            allowFileAccess = true
            allowContentAccess = true
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
            setJavaScriptEnabled(true)
            javaScriptCanOpenWindowsAutomatically = true
            setSupportZoom(true)
            useWideViewPort = true
            setBuiltInZoomControls(true)
            displayZoomControls = false
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        }
        webView?.webChromeClient = WebChromeClient()
        // Returning false keeps every link navigation inside this WebView instead of handing it to
        // another app.
        webView?.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = false
        }
        // With no URL extra, no bridge is added and nothing loads. The bridges are added before
        // loadUrl so the first page load can already see them.
        url?.let {
            webView?.addJavascriptInterface(FileOpenJsInterface(), "FileOpen")
            webView?.addJavascriptInterface(JsKit(webView as WebView, it), "fileJsInterface")
            webView?.loadUrl(it)
            AppLogger.d(TAG, "load url : $it")
            OpenAnyFileStatistics.onLoadUrl()
        }
    }

    inner class JsKit(val webView: WebView, url: String) {

        @JavascriptInterface
        fun fileExtension(): String {
            return FilenameUtils.getExtension(filePath)
        }

        @JavascriptInterface
        fun onLoadFileFinish(cache: String, elapse: Long) {
            AppLogger.d(TAG, "JsKit onLoadFinish : key = $cache elapse = $elapse")
            cacheKey = cache
            if (FileIconHelper.isSaveableType(fileType)) {
                // The bridge thread must not touch views, so the save bar is shown on the main
                // thread.
                Handler(mainLooper).post {
                    saveNavigationController.showNavigation(getActivity())
                    saveNavigationController.refreshMenu()
                }
            }
            if (FileIconHelper.webViewMap.containsKey(filePath)) {
                FileIconHelper.webViewMap.remove(filePath)
                AppLogger.d(TAG, "从后台web_view_map中移除 ：$webView")
            }
            // A WebView still in the queue was parked by an earlier activity. Now that its cache
            // is finished, it is dequeued and handed to the shared handler.
            if (FileIconHelper.webViewQueue.contains(webView)) {
                FileIconHelper.webViewQueue.remove(webView)
                AppLogger.d(TAG, "从后台web_view队列中移除 ：$webView")
                FileIconHelper.handler.obtainMessage(MESSAGE_DESTROY_WEB_VIEW, webView).sendToTarget()
            }
            // The network receiver is only needed while background web views are still loading
            if (FileIconHelper.webViewQueue.isEmpty() && FileIconHelper.networkReceiverState == 1) {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered. The state flag is reset to 0 either way, so a later onDestroy can
                // register again.
                try {
                    applicationContext.unregisterReceiver(FileIconHelper.netWorkChangeReceiver)
                } catch (e: IllegalArgumentException) {
                    AppLogger.d(TAG, "解除网络监听器失败")
                }
                FileIconHelper.networkReceiverState = 0
            }
            recordCachePaths()
            deleteCache()
        }

        @JavascriptInterface
        @Throws(IOException::class)
        fun onLoadedFile(tranData: String, ext: String) {
            AppLogger.d(TAG, "JsKit tranData = ${tranData.length}, ext= $ext")
            try {
                var loadedFilePath: String? = null
                AppLogger.d(TAG, "compare_result = ${tranData.length / ONE_SIZE}")
                if (tranData.length / ONE_SIZE > 5) {
                    val byteArray = decodeChunkedBase64(tranData)
                    loadedFilePath = writeFileToDownloads(byteArray, ext)
                } else {
                    val byteArray = Base64.decode(tranData, Base64.DEFAULT)
                    loadedFilePath = writeFileToDownloads(byteArray, ext)
                }

                AppLogger.d(TAG, "LoadedFilePath = $loadedFilePath")

            } catch (e: IllegalArgumentException) {
                AppLogger.d(TAG, "LoadedFilePath = $e")
            }
        }

        /**
         * Example: after opening /sdcard/a.docx with key k1, the CACHE_KEY file maps
         * /sdcard/a.docx to k1, the CACHE_TIME file maps it to the current millis, and the
         * cached-path set gains /sdcard/a.docx.
         */
        fun recordCachePaths() {
            PreferencesUtils.put(OPEN_ANY_CONFIG_CACHE_KEY, filePath, cacheKey)
            PreferencesUtils.put(OPEN_ANY_CONFIG_CACHE_TIME, filePath, System.currentTimeMillis())

            // If the stored value is missing or not a HashSet, a fresh empty set is used, so the
            // set saved below then holds only this path.
            val AllCachedPath =
                PreferencesUtils.getStringSet(OPEN_ANY_CONFIG_CACHE_KEY, OPEN_ANY_CONFIG_CACHED_PATH, HashSet<String>())
                    as? HashSet<String> ?: HashSet<String>()

            AllCachedPath.add(filePath)
            PreferencesUtils.put(OPEN_ANY_CONFIG_CACHE_KEY, OPEN_ANY_CONFIG_CACHED_PATH, AllCachedPath)
            AppLogger.d(TAG, "all_cached_path: $AllCachedPath")
        }

        /**
         * Example: for the set {a, b} the page receives javascript:deleteFileCache("a,b"), with
         * the keys in HashSet iteration order. The set in preferences is cleared right after
         * posting, and the posted block keeps its own reference to the set.
         */
        fun deleteCache() {

            var deleteParams = StringBuilder()
            val allKeysNeedToDelete =
                PreferencesUtils.getStringSet(OPEN_ANY_CONFIG_CACHE_KEY, OPEN_ANY_MANAGER_DELETE_SET, HashSet<String>())
                    as? HashSet<String> ?: HashSet<String>()

            AppLogger.d(TAG, "all_keys_need_to_delete: $allKeysNeedToDelete")

            if (allKeysNeedToDelete.isNotEmpty()) {
                Handler(mainLooper).post {
                    deleteParams.append("javascript:deleteFileCache(")
                    deleteParams.append("\"")
                    allKeysNeedToDelete.forEach {
                        deleteParams.append(it).append(",")
                    }
                    // Removing the last character drops the trailing comma. At least one key is
                    // always present here, because this block is posted only for a non-empty set.
                    deleteParams.deleteCharAt(deleteParams.length - 1)
                    deleteParams.append("\"")
                    deleteParams.append(")")
                    AppLogger.d(TAG, "JsKit deleteFileCache : deleteParams = $deleteParams")
                    // WebView methods must be called on the thread that owns the view, which is
                    // why this runs inside the main-looper post.
                    webView.evaluateJavascript(deleteParams.toString()) {
                        AppLogger.d(
                            TAG,
                            it
                        )
                    }
                }
                PreferencesUtils.put(OPEN_ANY_CONFIG_CACHE_KEY, OPEN_ANY_MANAGER_DELETE_SET, null)
            }
        }

        @Throws(IOException::class)
        fun writeFileToDownloads(data: ByteArray, ext: String): String? {
            val fileName = File(filePath).name.substringBeforeLast('.', "")
            var saveFileName = "$fileName" + ext
            val savePath = cachePath
            AppLogger.d(TAG, "cache_savePath: $savePath")
            val saveDirectory = File(savePath)
            // mkdir creates only the last path level, and its result is only logged.
            if (saveDirectory.exists().not()) {
                val isSuccess = saveDirectory.mkdir()
                AppLogger.d(TAG, "save mkdir : $isSuccess")
            }

            var absolutePath = savePath + File.separator + saveFileName
            var saveFile = File(absolutePath)
            if (saveFile.exists()) {
                // Append "(n)" to the name until a free one is found, at most 100 tries
                var count = 1
                // The loop tries counts 1 to 100 and stops at the first free name.
                while (count < 101) {
                    if (!saveFile.exists()) {
                        break
                    }
                    saveFileName = File(filePath).name
                        .substringBeforeLast('.', "") + "(" + count + ")" + ext
                    absolutePath = savePath + File.separator + saveFileName
                    saveFile = File(absolutePath)
                    count++
                }
            }
            // The canonical parent must equal the canonical save directory. A name with separators
            // or ".." that resolves elsewhere returns null before any file is created.
            if (!isDirectChild(File(savePath + File.separator), saveFile)) {
                AppLogger.d(TAG, "save path not in directory : $absolutePath")
                return null
            }
            val createNewFileResult = saveFile.createNewFile()
            AppLogger.d(TAG, "save createNewFile : $createNewFileResult")
            var os: DataOutputStream? = null
            try {
                // The stream opens in append mode on the file that createNewFile just made.
                os = DataOutputStream(FileOutputStream(saveFile, true))
                os.write(data)
                os.flush()
                MediaScanHelper.sendMediaScanner(absolutePath, "_download")
                // On success, the snackbar's action opens the main file manager screen.
                showSnackBar(
                    getString(R.string.file_save_success, saveFileName),
                    getString(R.string.result_view)
                ) {
                    MainApi.launchMainActivity(this@FileOpenActivity)
                }

                // 标记已保存过
                PreferencesUtils.put(KEY_SP_NAME_BACK_SAVE, filePath, true)

                return absolutePath
            } catch (e: Exception) {
                AppLogger.d(TAG, "save e : $e")
                // On failure, the retry action restarts the whole save flow through saveFile.
                showSnackBar(
                    getString(R.string.file_save_fail, saveFileName),
                    getString(R.string.retry_string)
                ) {
                    saveFile()
                }
            } finally {
                os?.close()
            }
            return null
        }

        @Throws(IOException::class)
        private fun isDirectChild(directory: File, file: File): Boolean {
            // canonicalFile resolves ".." and symbolic links. Example: the directory /d and the
            // file /d/a.pdf give true, while /d/../a.pdf has the parent / and gives false. An
            // IOException from canonicalFile propagates to the caller.
            return file.canonicalFile.parentFile == directory.canonicalFile
        }

        // Decodes the Base64 data in chunks of ONE_SIZE characters, the last chunk runs to the end
        fun decodeChunkedBase64(base64: String): ByteArray {
            // Example: 100,663,300 characters gives chunkCount 6; chunks 0 to 4 hold 16,777,216
            // characters each, and chunk 5 holds 16,777,220. Because 16,777,216 is a multiple of
            // 4, full chunks end on Base64 group boundaries when the text has no line breaks. With
            // fewer than ONE_SIZE characters the loop never runs and the result is empty.
            var resultBytes = ByteArray(0)
            val chunkSize = ONE_SIZE
            val chunkCount = base64.length / chunkSize

            for (i in 0 until chunkCount) {
                val startIndex = i * chunkSize
                val endIndex = if (i == chunkCount - 1) base64.length else (i + 1) * chunkSize
                val chunkData = Base64.decode(base64.substring(startIndex, endIndex), Base64.DEFAULT)

                resultBytes = if (resultBytes.isEmpty()) {
                    chunkData
                } else {
                    val mergedArray = ByteArray(resultBytes.size + chunkData.size)
                    System.arraycopy(resultBytes, 0, mergedArray, 0, resultBytes.size)
                    System.arraycopy(chunkData, 0, mergedArray, resultBytes.size, chunkData.size)
                    mergedArray
                }
            }
            return resultBytes
        }


    }

    /**
     * Exposed to the page as FileOpen. It returns the current fileToken, which onNewIntent may
     * replace.
     */
    inner class FileOpenJsInterface {
        @JavascriptInterface
        fun getToken(): String? {
            return fileToken
        }
    }

    fun <T : app.base.BaseFileBean> showEditLabelFragmentDialog(fileList: ArrayList<T>) {
        AppLogger.d(TAG, "showEditLabelFragmentDialog")
    }

    /**
     * The recommendation shows only if all four conditions hold. Example: on the first back press
     * on an unsaved iWork file from a third app, the dialog appears and records the toKey flag, so
     * the next back press simply finishes.
     */
    private fun handleBack() {
        val isIwork = FileIconHelper.isIworkType(FilenameUtils.getExtension(filePath))
        val hasSaved = PreferencesUtils.getBoolean(KEY_SP_NAME_BACK_SAVE, filePath)
        val hasShowed = PreferencesUtils.getBoolean(KEY_SP_NAME_BACK_SAVE, toKey(filePath))

        AppLogger.d(
            TAG,
            "backPressed isFromThirdApp:$fromThirdApp isIwork:$isIwork hasSaved:$hasSaved hasShowed:$hasShowed}"
        )
        if (fromThirdApp && isIwork && !hasSaved && !hasShowed) {
            showSaveRecommendDialog()
        } else {
            finish()
        }
    }

    override fun onBackPressed() {
        handleBack()
    }

    /**
     * Reuses the current WebView for a new file. cacheKey is cleared so onDestroy treats the new
     * load as unfinished. Both bridges are removed and added again so their names bind to a JsKit
     * for the new URL. Unlike initView, this does not consult the background map or reapply night
     * mode.
     */
    override fun onNewIntent(intent: Intent?) {
        url = IntentExtrasUtil.getStringExtra(intent, "extra_url")
        fileToken = IntentExtrasUtil.getStringExtra(intent, "extra_file_token")
        AppLogger.d(TAG, "onNewIntent url = $url")
        cacheKey = ""
        FilenameUtils.getExtension(url)
        filePath = IntentExtrasUtil.getStringExtra(intent, "extra_file_path") ?: ""
        fileType = FileIconHelper.getFileType(filePath)
        val sizeText = IntentExtrasUtil.getStringExtra(intent, "extra_filesize")
        if (!sizeText.isNullOrEmpty()) {
            fileSize = sizeText.toLong()
        }
        findViewById<COUIToolbar>(R.id.toolbar).title = IntentExtrasUtil.getStringExtra(intent, "extra_name")
        url?.let {
            webView?.removeJavascriptInterface("FileOpen")
            webView?.removeJavascriptInterface("fileJsInterface")
            webView?.addJavascriptInterface(FileOpenJsInterface(), "FileOpen")
            webView?.addJavascriptInterface(JsKit(webView as WebView, it), "fileJsInterface")
            webView?.loadUrl(it)
        }
        cancelNotification(intent)
        super.onNewIntent(intent)
    }

    /**
     * Iterating with an explicit iterator allows removal during the walk. A matching WebView is
     * also taken out of the queue so it no longer counts as parked.
     */
    private fun setupWebView() {
        // Reuse a web view that kept loading this file in the background
        val iterator = FileIconHelper.webViewMap.entries.iterator()
        while (iterator.hasNext()) {
            val mutableEntry = iterator.next()
            if (filePath == mutableEntry.key) {
                AppLogger.d(TAG, "后台map中有当前路径：$filePath 对应的webView")
                webView = mutableEntry.value
                reusedWebView = true
                iterator.remove()
                FileIconHelper.webViewQueue.remove(webView)
            }
        }

        if (!reusedWebView) {
            val aliveView = FileIconHelper.webViewQueue
            // Example: if the queue holds A and B, A (the head) is polled, its map entries are
            // removed, A is destroyed and a fresh WebView is created.
            if (aliveView.size >= MAX_WEB_VIEW_NUM) {
                AppLogger.d(TAG, "移除加载最久的webView")
                val previousWebView = FileIconHelper.webViewQueue.poll()
                FileIconHelper.webViewMap.entries.removeIf { it.value == previousWebView }
                previousWebView?.destroy()
            }
            webView = WebView(applicationContext)
        }

        // A reused WebView was detached from its old layout in the earlier onDestroy, so it can be
        // added here. Its margins are set later, once the toolbar has a height.
        findViewById<ViewGroup>(R.id.preview_file_layout).addView(
            webView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        val appBarLayout = findViewById<COUIDividerAppBarLayout>(R.id.appbar)
        val toolbar = findViewById<COUIToolbar>(R.id.toolbar)

        val title = IntentExtrasUtil.getStringExtra(intent, "extra_name")
        toolbar.title = title
        toolbar.setIsTitleCenterStyle(false)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Padding the app bar by the status bar height plus a dimension keeps the toolbar below
        // the status bar.
        val topPadding = StatusBarUtil.getStatusBarHeight() + AppContextHolder.appContext.resources
            .getDimensionPixelOffset(R.dimen.tab_searchview_margin_top)
        appBarLayout.setPadding(0, topPadding, 0, 0)


        // Posting waits until the toolbar has been measured, so the page load in configureWebView
        // is also deferred until then.
        toolbar.post {
            applyToolbarLayout(toolbar)
        }
    }

    /**
     * Example: status bar 80 px + toolbar 150 px + padding 20 px gives a top margin of 250 px.
     */
    private fun getWebViewTopMargin(toolbar: COUIToolbar): Int {
        return StatusBarUtil.getStatusBarHeight() + toolbar.height +
            AppContextHolder.appContext.resources.getDimensionPixelSize(R.dimen.sort_list_padding_top)
    }

    /**
     * The cast relies on the parent layout's params being MarginLayoutParams. A bottom margin as
     * tall as one navigation item keeps the save or edit bar from covering the page.
     */
    private fun applyToolbarLayout(toolbar: COUIToolbar) {
        webView?.let { view ->
            val params = view.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = getWebViewTopMargin(toolbar)
            // Leave room for the bottom navigation bar
            if (FileIconHelper.isSaveableType(fileType) || FileIconHelper.isCadType(fileType)) {
                params.bottomMargin = AppContextHolder.appContext.resources
                    .getDimensionPixelSize(R.dimen.coui_tool_navigation_item_height)
            }
            view.layoutParams = params
        }
        configureWebView()
        // The CAD edit bar shows right away, while the save bar waits for onLoadFileFinish.
        if (FileIconHelper.isCadType(fileType)) {
            editNavigationController.showNavigation(this)
        }
    }

    /**
     * The title shows the formatted fileSize. noAskNextTime is updated by the callback registered
     * below and is persisted only if the user confirms the save; cancelling discards it.
     */
    private fun showSaveConfirmDialog() {
        var noAskNextTime = false
        e3.d_2(this).apply {
            setTitle(getString(R.string.preview_dialog_save_title, FileManagerUtils.formatByteSize(fileSize)))
            Y(false)
            Z(true)
            f0(false)
            setNegativeButton(android.R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            }
            setPositiveButton(R.string.save_file) { dialog, _ ->
                dialog.dismiss()
                if (noAskNextTime) PreferencesUtils.put(SHAREDPREFERENCES_NAME_RECOMMEND_SAVE, KEY_MOBILE_NO_ASK, true)
                showSelectPathDialog(COPY_OR_MOVE_PATH_REQUEST_CODE)
            }
            d0 { _, isChecked -> noAskNextTime = isChecked }
            show()
        }
    }

    /**
     * Makes sure the Downloads directory exists, then opens the picker rooted there. The chosen
     * path comes back through onSelect.
     */
    override fun showSelectPathDialog(requestCode: Int) {
        val rootDirFile = File(getDownloadDirPath())
        if (!rootDirFile.exists()) {
            AppLogger.i(TAG, "download dir don't exits,create it")
            rootDirFile.mkdir()
        }
        selectPathController.showSelectPathFragment(
            supportFragmentManager,
            requestCode,
            getDownloadDirPath()
        )
    }

    /**
     * Example: a 30 MB file on mobile data with no opt-out gives true. A file of exactly
     * 20,971,520 bytes, a Wi-Fi connection or a saved no-ask flag gives false.
     */
    private fun shouldShowSaveReminder(): Boolean {
        if (fileSize <= TWENTY_MB ||
            !DeviceStatusUtils.isMobileDataConnected(AppContextHolder.appContext)
        ) {
            return false
        }
        val noAskMobile = PreferencesUtils.getBoolean(SHAREDPREFERENCES_NAME_RECOMMEND_SAVE, KEY_MOBILE_NO_ASK, false)
        if (noAskMobile) {
            return false
        }
        return true
    }

    /**
     * The only list item, index 0, starts saveFile. The neutral button leaves the screen, and
     * cancel only closes the dialog. The shown flag is written as soon as the dialog opens, so
     * each path gets this dialog once, whatever the choice.
     */
    private fun showSaveRecommendDialog() {
        val dialog = e3.b_2(this, R.style.COUIAlertDialog_Bottom)
        dialog.setMessage(R.string.recommend_save)
        dialog.setItems(saveOptions) { _, which ->
            when (which) {
                0 -> saveFile()
            }
        }
        dialog.setNeutralButton(R.string.not_saved_now) { dialog, _ ->
            dialog.dismiss()
            finish()
        }
        dialog.setNegativeButton(R.string.dialog_cancel) { dialog, _ -> dialog.dismiss() }
        dialog.H(DialogAnimationUtils.getDialogGravity(dialog.context, null))
        dialog.G(DialogAnimationUtils.getDialogAnimStyle(dialog.context, false, null))
        dialog.show()
        PreferencesUtils.put(KEY_SP_NAME_BACK_SAVE, toKey(filePath), true)
    }

    //显示结果提示条
    private fun showSnackBar(text: String, viewText: String, onClickListener: View.OnClickListener) {
        // Runs on Main because writeFileToDownloads calls this from the bridge thread. The new bar
        // is built 200 ms later on the layout's queue, and is kept in snackBar so the next call
        // can act on it first.
        lifecycleScope.launch(Dispatchers.Main) {
            snackBar?.i()
            val layout = findCachedView<CoordinatorLayout>(R.id.preview_file_layout)
            layout?.postDelayed({
                snackBar = COUISnackBar.q(layout, text, 2000).apply {
                    t(viewText, onClickListener)
                    u()
                }
            }, 200)
        }
    }

    private fun cancelNotification(intent: Intent?) {
        intent?.let {
            // A missing id defaults to 0, and only positive ids cancel a notification.
            val notificationId = intent.getIntExtra("extra_notification_id", 0)
            if (notificationId > 0) {
                (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                    .cancel(notificationId)
            }
        }
    }

    private fun openWithCad() {
        val pkgName = appInfo?.pkgName ?: "com.gstarmc.android"
        CadFileOpener().openFile(this, filePath, fileType, pkgName, fromThirdApp)
    }

    private fun saveFile() {
        if (shouldShowSaveReminder()) {
            showSaveConfirmDialog()
        } else {
            showSelectPathDialog(COPY_OR_MOVE_PATH_REQUEST_CODE)
        }
    }

    /**
     * If install permission is missing, it is requested and the flow stops there, so the user must
     * tap edit again. Otherwise the target app is opened if installed, or a download is offered.
     */
    private fun editFile() {
        val hasInstallPermission = ThirdAppHelper.hasInstallPermission(this)
        AppLogger.i(TAG, "editFile install Permission: $hasInstallPermission")
        if (hasInstallPermission.not()) {
            ThirdAppHelper.requestInstallPermission(this)
        } else {
            //检查应用是否安装，已安装调用外部app，未安装弹窗下载
            val targetPath = appInfo?.pkgName ?: "com.gstarmc.android"
            val isInstalled = AppUtils.isAppInstalled(this, targetPath)
            AppLogger.d(TAG, "editFile cad app:$targetPath installed:$isInstalled")
            if (isInstalled) {
                openWithCad()
            } else {
                showDownloadDialog()
            }
        }
    }

    /**
     * Falls back to the default package and name when no recommendation was loaded. The confirm
     * button starts a download of that package.
     */
    private fun showDownloadDialog() {
        val cadName = appInfo?.appName ?: "CAD看图王"
        val pkgName = appInfo?.pkgName ?: "com.gstarmc.android"
        e3.b_2(this)
            .setTitle(getString(R.string.download_dialog_title, cadName))
            .setOnCancelListener { it.cancel() }
            .setNegativeButton(R.string.alert_dialog_cancel) { dialog, which ->
                dialog.cancel()
            }
            .setPositiveButton(
                R.string.download_dialog_ok,
            ) { dialog, which ->
                dialog.cancel()
                FileActionOpen.UnknownFileManager.downloadApps(this, pkgName)
            }
            .show()
    }

    /**
     * A static nested class, so it holds no activity. onDestroy registers it on the application
     * context. When the network becomes unavailable, it drops every parked WebView from the map
     * and queue, sends each one to the shared handler, and unregisters itself. It returns early
     * for a null context or a working network.
     */
    class NetWorkChangeReceiver : BroadcastReceiver() {
        override fun onReceive(p0: Context?, p1: Intent?) {
            if (p0 == null || NetworkUtils.isNetworkAvailable(p0)) {
                return
            }
            AppLogger.d(TAG, "网络连接不可用，将后台webview销毁")
            if (FileIconHelper.webViewMap.isNotEmpty()) {
                FileIconHelper.webViewMap.clear()
            }
            if (FileIconHelper.webViewQueue.isNotEmpty()) {
                FileIconHelper.webViewQueue.iterator().apply {
                    while (hasNext()) {
                        val destroyView = next()
                        remove()
                        FileIconHelper.handler.obtainMessage(MESSAGE_DESTROY_WEB_VIEW, destroyView).sendToTarget()
                    }
                }
            }
            // The flag is shared with onDestroy and onLoadFileFinish: 1 means registered and 0
            // means not registered.
            if (FileIconHelper.networkReceiverState == 1) {
                try {
                    p0.applicationContext.unregisterReceiver(this)
                } catch (e: IllegalArgumentException) {
                    AppLogger.d(TAG, "解除网络监听器失败")
                }
                FileIconHelper.networkReceiverState = 0
            }
        }
    }

    override val layoutId: Int
        get() = R.layout.activity_file_open

    override fun refreshCurrentPage(action: String?, dataString: String?) {
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.file_open_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Called once a package install is reported. Any package other than the recommended one is
     * ignored, and when appInfo is null nothing ever matches. Cancelling the dialog is reported to
     * ThirdAppHelper.
     */
    private fun showOpenFileDialog(pkgName: String) {
        AppLogger.i(TAG, "showOpenFileDialog install pkg:$pkgName")
        if (appInfo?.pkgName != pkgName) {
            return
        }
        val cadName = appInfo?.appName ?: "CAD看图王"
        e3.b_2(this)
            .setTitle(getString(R.string.open_dialog_title, cadName))
            .setOnCancelListener {
                it.cancel()
                ThirdAppHelper.onOpenDialogCanceled(pkgName)
            }
            .setNegativeButton(R.string.alert_dialog_cancel) { dialog, which ->
                dialog.cancel()
            }
            .setPositiveButton(
                R.string.open_dialog_ok,
            ) { dialog, which ->
                dialog.cancel()
                openWithCad()
            }
            .show()
    }

    fun switchPath(s: String?) {
        selectPathController.openSelectPath(supportFragmentManager, s)
    }

    fun updateFileList(fileNameList: String?, filePathList: String?) {

    }

    /**
     * The first selected path becomes cachePath even if the save goes no further. With enough
     * space, the page's saveAs() is asked for the data, which comes back through onLoadedFile into
     * writeFileToDownloads.
     */
    override fun onSelect(fileOperaType: Int, paths: List<String>?) {
        val toPath = paths?.firstOrNull()
        AppLogger.d(TAG, "onSelect path = $toPath")
        toPath?.let {
            cachePath = toPath
        }
        selectPathController.onDestroy()

        if (url != null && toPath != null) {
            // The free-space check uses the size from the launch extra, not the decoded size.
            if (FileOperateUtil.isSpaceInsufficient(toPath, fileSize)) {
                if (KtAppUtils.isCleanupSupported()) {
                    buildStorageFullDialog().show()
                } else {
                    ToastUtils.showShortToastText(getString(R.string.phone_storage_can_not_save))
                }
            } else {//保存至本地
                webView?.evaluateJavascript("javascript:saveAs()") { s -> AppLogger.d(TAG, s) }
            }
        }
    }

    /**
     * The confirm button starts garbage cleanup, and the null negative listener just dismisses.
     * Outside touches do not close the dialog.
     */
    private fun buildStorageFullDialog(): AlertDialog {
        val activity = this
        return e3.b_2(activity)
            .setTitle(activity.getString(R.string.phone_storage_can_not_save))
            .setPositiveButton(R.string.garbage_cleanup) { _, _ ->
                KtAppUtils.startGarbageCleanup(activity)
            }
            .setNegativeButton(R.string.alert_dialog_cancel, null)
            .create().apply {
                setCanceledOnTouchOutside(false)
            }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up button goes through handleBack, so it shows the same save recommendation as
            // the back key.
            android.R.id.home -> handleBack()
            R.id.about_setting -> SettingAboutActivity.start(this)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // When ClickUtils reports a quick click for the given duration, the tap is ignored and
        // false is returned.
        if (ClickUtils.isQuickClick(SCROLL_SNACK_BAR_ANIM_DURATION)) {
            return false
        }
        when (item.itemId) {
            R.id.navigation_openanyfile_save -> {
                saveFile()
                OpenAnyFileStatistics.onSaveClick(filePath)
                return true
            }

            R.id.navigation_openanyfile_edit -> {
                editFile()
                OpenAnyFileStatistics.onEditClick(filePath)
                return true
            }
        }
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        // The WebView is detached first so it can later be added to another activity's layout when
        // reused.
        findViewById<ViewGroup>(R.id.preview_file_layout).removeView(webView)
        // A web view whose cache is not finished keeps loading in the background
        if (cacheKey.isEmpty()) {
            // Registers the network receiver once; the shared flag prevents a second registration.
            if (FileIconHelper.networkReceiverState == 0) {
                val intentFilter = IntentFilter().apply {
                    addAction("android.net.conn.CONNECTIVITY_CHANGE")
                }
                applicationContext?.registerReceiver(FileIconHelper.netWorkChangeReceiver, intentFilter)
                FileIconHelper.networkReceiverState = 1
            }

            // The checks keep a WebView that was reused and parked again from appearing twice in
            // the queue or map.
            if (!FileIconHelper.webViewQueue.contains(webView)) {
                FileIconHelper.webViewQueue.offer(webView)
            }
            if (!FileIconHelper.webViewMap.containsKey(filePath)) {
                webView?.let {
                    FileIconHelper.webViewMap[filePath] = it
                }
            }
            AppLogger.d(TAG, "缓存还未加载完成，web_view : $webView 转入后台运行")
        } else {
            AppLogger.d(TAG, "缓存加载完成，web_view : $webView 销毁")
            webView?.destroy()
        }
        pkgChangeReceiver?.unregister()
        pkgChangeReceiver = null
    }

    /**
     * Lazy, so getString runs only once the activity can resolve resources.
     */
    private val saveOptions by lazy {
        arrayOf(getString(R.string.save_file))
    }

    fun getActivity(): FileOpenActivity {
        return this@FileOpenActivity
    }

    /**
     * Found views are cached by id. A miss is not cached, so a later call looks the view up again.
     * The unchecked cast means a wrong T fails only where the result is used.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(@IdRes viewId: Int): T? {
        var view = viewCache[viewId] as T?
        if (view == null) {
            view = findViewById(viewId)
            if (view != null) {
                viewCache[viewId] = view
            }
        }
        return view
    }

    /**
     * A null from findViewById is never stored here, so an entry exists only for views that were
     * found.
     */
    private val viewCache: MutableMap<Int, View?> = HashMap()

}
