/*
 * Opens one file for a host activity by choosing a target app and launching an Intent, and reports
 * progress and outcomes to observers as integer codes. Callers set options through Builder, then
 * doInBackground checks the file and calls openFile. openFile resolves a numeric file type and a
 * content URI, builds a base Intent and routes by type. Media types get factory intents; documents
 * may be retargeted to the documents reader, WPS_APK_PACKAGE_NAME, its lite package or a reader
 * package by setting the Intent's package; anything unmatched goes to the open-any, market or
 * unknown-file flows. openFile either returns an early code or hands the Intent to
 * doStartActivity, and some routes also start dialog flows that finish later. UnknownFileManager
 * keeps the package list from its last match, and initUnknownFileDialog reads that list, so
 * openWithMarket must run before it.
 */
package com.velvatra.fileoperate.open

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils

import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope

import app.base.BaseFileBean
import app.compat2.FeatureCompat
import app.feature.gate.FeatureGate
import app.fileaction2.BaseFileAction
import app.evsatix.RestoreCallback
import app.evsatix.EvsaTixInstaller

import com.velvatra.common.FileTypeLists
import com.velvatra.common.MyApplication
import com.velvatra.common.fileutils.FileUtils2
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.fileutils.UriHelper
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.AndroidVersionChecks
import com.velvatra.common.utils.BlacklistUtils
import com.velvatra.common.utils.FileExtensionUtils2
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.FileTypeUtils
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.KtAppUtils
import com.velvatra.common.utils.MediaDurationUtil
import com.velvatra.common.utils.OpenAnyManager
import com.velvatra.common.utils.OptimizeStatisticsUtil
import com.velvatra.common.utils.PackageUtils
import com.velvatra.common.utils.StorageUtils
import com.velvatra.common.utils.TrackingUtils
import com.velvatra.common.utils.WpsPreviewUtils
import com.velvatra.fileoperate.MimeTypeDetector
import com.oplus.filemanager.interfaze.selronor.ISelroNor
import com.oplus.filemanager.interfaze.privacy.CollectPrivacyUtils

import data.MediaStoreFileWrapper
import data.PathFileWrapper

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import org.apache.commons.io.FilenameUtils

/**
 * 文件打开操作类，用于打开文件并处理各种打开方式的逻辑
 */
class FileActionOpen(private val builder: FileActionOpen.Companion.Builder) : BaseFileAction(builder.activity) {

    /**
     * The file to open, taken from the builder. doInBackground rejects it when isSelected is set
     * or it no longer exists.
     */
    val file: BaseFileBean
    /**
     * Always the builder's ComponentActivity, so the casts to Activity and ComponentActivity
     * elsewhere in this class hold.
     */
    val context: Context
    /**
     * When true, the documents-reader, reader and WPS retargeting steps are skipped and type 4
     * opens through a chooser. The flag is also forwarded to the target as two boolean extras.
     */
    private val isOpenByOtherWay: Boolean
    /**
     * Forwarded unchanged as the "file-manager-recent" extra on every base Intent.
     */
    private val isRecent: Boolean
    /**
     * When true, doStartActivity posts the launch to the UI thread. The host activity finishes
     * after a started launch, or when the install dialog is declined.
     */
    private val isFinishOnOpen: Boolean
    /**
     * When null, no "order-type" extra is added for images. buildOrderedIntent maps the value 2 to
     * 0.
     */
    private val mOrderType: Int?

    /**
     * 未知文件管理器，延迟初始化
     */
    private val mUnknownFileManager by lazy { UnknownFileManager() }

    /**
     * 对话框实例
     */
    private var mInstallDialog: Dialog? = null
    /**
     * Failure dialog from the restore flow, kept so that a dialog already showing is not shown
     * again.
     */
    private var mRemovableDialog: Dialog? = null
    /**
     * 可移除应用助手实例
     */
    private var mEvsaTixHelper: EvsaTixInstaller? = null

    /**
     * Copies the flags once, so later setter calls do not change them. mediaIdList is the
     * exception: openFile reads it from the builder at open time.
     */
    init {
        this.file = builder.file
        this.context = builder.activity
        this.isOpenByOtherWay = builder.isOpenByOtherWay
        this.isRecent = builder.isRecent
        this.isFinishOnOpen = builder.isFinishOnOpen
        this.mOrderType = builder.orderType
    }

    /**
     * 在后台执行文件打开操作
     */
    override fun doInBackground(): Boolean {
        // Fails before any Intent work. The observer gets 8 when StorageUtils reports the path's
        // DFM root missing and 1 otherwise. This is the only branch in which doInBackground
        // returns false.
        if (file.isSelected || !JavaFileHelper.exists2(file)) {
            FileLogger.errorWithTag("FileActionOpen", "file == null or file is a directory")
            if (StorageUtils.isDfmRootMissing(file.path)) {
                notifyObserver(8)
            } else {
                notifyObserver(1)
            }
            return false
        }

        // openFile may already have launched an activity or started a dialog. The code below only
        // decides which code to forward.
        val openResult = openFile()

        when (openResult) {
            -1001 -> {
                // -1001 comes from a missing path or URI, or from a launch that failed with no
                // URI. It is forwarded as is.
                notifyObserver(-1001)
                return true
            }

            -1000 -> {
                // Opens made through "other way" are counted here with the file extension, or with
                // null when the path is null.
                if (isOpenByOtherWay) {
                    val context = MyApplication.getContext()
                    val path = file.path
                    TrackingUtils.reportMapEvent(
                        context,
                        "other_ways_to_open",
                        mapOf("file_type" to path?.let { FileTypeUtils.getFileExtension(it) })
                    )
                }
                notifyObserver(-1000)
                return true
            }

            // openFile returns 5 only from its TYPE_DRM branch.
            5 -> {
                notifyObserver(5)
                return true
            }
        }
        return true
    }

    /**
     * 使用快速预览打开任意应用
     * @param intent 打开文件的Intent
     * @param fileType 文件类型
     * @param file_Path 文件路径
     * @param uri 文件URI
     * @return 打开结果状态码
     */
    private fun startOpenAnyApp(intent: Intent, fileType: Int, file_Path: String, uri: Uri?): Int {
        FileLogger.debugWithTag("FileActionOpen", "startOpenAnyApp")
        // When the documents reader package is available, the file goes straight to it. Otherwise
        // the restore/install flow starts, and this method returns -1000 before that flow
        // finishes.
        if (PackageUtils.isAvailable(
                MyApplication.getContext(),
                OPLUS_DOCUMENTSREADER_APP
            )
        ) {
            setOpenAnyAppIntent(intent, file_Path, uri, fileType)
            intent.setPackage(OPLUS_DOCUMENTSREADER_APP)
            CollectPrivacyUtils.collectInstalledAppList(OPLUS_DOCUMENTSREADER_APP)
            // The reparent flag is false, so a non-finishing launch notifies 3 only when fileType
            // is 4.
            return doStartActivity(intent, fileType, file_Path, uri, false)
        }

        val componentActivity = context as? ComponentActivity
        componentActivity?.let {
            // checkEvsaTix shows its dialogs asynchronously, and its outcome never reaches the
            // returned code.
            checkEvsaTix(it, file_Path, uri, intent, fileType)
        }

        return -1000
    }

    /**
     * 检查文件是否可以通过快速预览打开
     * @param file_Path 文件路径
     * @return 是否可以快速预览
     */
    private fun canOpenByQuickPreview(file_Path: String): Boolean {
        // Example: "/sdcard/Report.PDF" gives "PDF", which is lowered with Locale.ROOT to "pdf".
        // Locale.ROOT keeps locale rules, such as the Turkish dotless i, from changing the lookup.
        val extension = FilenameUtils.getExtension(file_Path)
        val lowerCaseExtension = extension.lowercase(Locale.ROOT)
        val canOpen = FileTypeLists.allExtensions.contains(lowerCaseExtension)
        FileLogger.debugWithTag("FileActionOpen", "canOpenByQuickPreview canOpen:$canOpen ext:$lowerCaseExtension")

        val hasIndependentApk = OpenAnyManager.hasIndependentApk()
        FileLogger.debugWithTag("FileActionOpen", "canOpenByQuickPreview -> hasIntegrated = $hasIndependentApk")

        // Both the extension list and OpenAnyManager.hasIndependentApk must agree before quick
        // preview is used.
        return canOpen && hasIndependentApk
    }

    /**
     * 检查指定包名的应用是否已安装
     * @param packageName 包名
     * @return 应用是否已安装
     */
    fun isPackageInstalled(packageName: String): Boolean {
        return PackageUtils.isPackageInstalled(MyApplication.getAppContext(), packageName)
    }

    /**
     * 检查意图是否只能被应用自己处理
     * @param intent 待检查的Intent
     * @return true表示只有应用自己的Activity可以处理此Intent
     */
    fun isOwnAppOnly(intent: Intent): Boolean {
        val pm = MyApplication.getContext().packageManager
        // If the query fails, the method answers false, so callers go on to launch instead of
        // reporting own-app-only.
        val resolveInfoList = try {
            pm.queryIntentActivities(intent, 0)
        } catch (e: Exception) {
            FileLogger.error("isForNameFindApp: queryIntentActivities failed")
            return false
        }
        val sizeAll = resolveInfoList.size
        val appPkgName = MyApplication.getContext().packageName
        // Example: a single resolver from this package gives true. Two resolvers, one resolver
        // from another app, or an empty list all give false.
        return sizeAll == 1 && resolveInfoList[0].activityInfo.packageName == appPkgName
    }

    /**
     * 文档阅读器可恢复安装时弹出安装确认框，否则按未知文件打开
     */
    private fun checkEvsaTix(
        componentActivity: ComponentActivity,
        file_Path: String,
        uri: Uri?,
        intent: Intent,
        fileType: Int
    ) {
        // Created once per action and reused later by the restore callback.
        if (mEvsaTixHelper == null) {
            mEvsaTixHelper = EvsaTixInstaller(componentActivity)
        }

        val evsaTixInfo = mEvsaTixHelper?.queryDocumentsReaderInfo()
        // Without restore info the unknown-file flow runs, but only when there is a URI. A null
        // URI ends the open with nothing shown.
        if (evsaTixInfo == null) {
            FileLogger.debugWithTag("FileActionOpen", "checkEvsaTix evsaTixInfo null")
            uri?.let {
                openUnknownFile(file_Path, it, intent, isFinishOnOpen, fileType)
            }
            return
        }

        // Dialog work runs on the main dispatcher of the activity's lifecycleScope, so it is
        // cancelled if the activity is destroyed first.
        componentActivity.lifecycleScope.launch(Dispatchers.Main) {
            mInstallDialog =
                mEvsaTixHelper?.createInstallConfirmDialog(componentActivity, evsaTixInfo) { confirmed ->
                    if (!confirmed) {
                        // Declining ends the open. The host activity finishes only in
                        // finish-on-open mode.
                        if (isFinishOnOpen) {
                            (context as Activity).finish()
                        }
                        return@createInstallConfirmDialog
                    }
                    // The confirm dialog is dismissed before the restore starts.
                    if (mInstallDialog != null && mInstallDialog?.isShowing == true) {
                        mInstallDialog?.dismiss()
                    }
                    // 调用 restoreApp 方法执行安装操作
                    mEvsaTixHelper?.restoreApp(
                        componentActivity,
                        evsaTixInfo,
                        object : RestoreCallback {
                            override fun onRestoreResult(success: Boolean) {
                                // Result handling moves to the UI thread because it starts
                                // activities and shows dialogs.
                                componentActivity.runOnUiThread {
                                    FileLogger.debugWithTag(
                                        "FileActionOpen",
                                        "onInstalledResult -> success = $success"
                                    )
                                    if (success) {
                                        // Now that the package exists, this repeats the direct
                                        // steps of startOpenAnyApp: open-any extras, explicit
                                        // package, then launch.
                                        setOpenAnyAppIntent(intent, file_Path, uri, fileType)
                                        intent.setPackage(OPLUS_DOCUMENTSREADER_APP)
                                        CollectPrivacyUtils.collectInstalledAppList(
                                            OPLUS_DOCUMENTSREADER_APP
                                        )
                                        doStartActivity(intent, fileType, file_Path, uri, false)
                                    } else {
                                        // 处理安装失败的情况
                                        mRemovableDialog =
                                            mEvsaTixHelper?.createInstallFailureDialog(
                                                componentActivity,
                                                this
                                            )
                                        // The dialog is shown only when the helper returned one
                                        // that is not already visible.
                                        if (mRemovableDialog != null && mRemovableDialog?.isShowing == false) {
                                            mRemovableDialog?.show()
                                        }
                                    }
                                }
                            }
                        })
                }
            // The event is reported before the dialog is shown, even when dialog creation returned
            // null.
            TrackingUtils.reportFileOpenMode(
                MyApplication.getContext(),
                "event_open_any_install_dialog",
                emptyMap<String, String>()
            )
            if (mInstallDialog != null && mInstallDialog?.isShowing == false) {
                mInstallDialog?.show()
            }
        }
    }

    /**
     * 设置OpenAnyApp的Intent
     */
    private fun setOpenAnyAppIntent(intent: Intent, file_Path: String, uri: Uri?, fileType: Int): Intent {
        // The MIME type comes from the resolved file type, not from the file's content. Data and
        // type are set in one call because Intent clears the type when data is set alone, and the
        // reverse.
        val mimeType = FileTypeHelper.getMimeType(fileType)
        intent.setDataAndType(uri, mimeType)
        intent.action = Intent.ACTION_VIEW

        // If the File is null, size and modification time fall back to 0.
        val file = FileUtils2.createFileIfAbsent(file_Path)
        val fileName = FilenameUtils.getName(file_Path)
        val fileSize = file?.length() ?: 0L
        val dateModified = file?.lastModified() ?: 0L

        FileLogger.debugWithTag(
            "FileActionOpen",
            "setOpenAnyAppIntent fileName:$fileName fileSize:$fileSize dateModified:$dateModified"
        )

        intent.putExtra(FILE_OPEN_ANY_KEY_FILE_NAME, fileName)
        intent.putExtra(FILE_OPEN_ANY_KEY_FILE_SIZE, fileSize)
        intent.putExtra(FILE_OPEN_ANY_KEY_FILE_MODIFY, dateModified)
        intent.putExtra(FILE_OPEN_ANY_ABSOLUTE_PATH, file_Path)
        // The label flag comes from this action's file, not from file_Path.
        intent.putExtra(FILE_OPEN_ANY_ANY_HAS_LABEL, this.file.hasLabel)

        return intent
    }

    /**
     * 检查是否有可处理该Intent的Activity，没有时转入其他打开方式
     * @param intent 主Intent
     * @param fileType 文件类型
     * @param file_Path 文件路径
     * @param uri 文件URI
     * @return 是否找到可处理的Activity
     */
    fun foundActivitiesByIntent(
        intent: Intent,
        fileType: Int,
        file_Path: String?,
        uri: Uri
    ): Boolean {
        val pm = MyApplication.getContext().packageManager
        val hasActivity = try {
            // Any non-empty resolver list counts, including this app's own activities.
            val resolveInfoList = pm.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES)
            resolveInfoList.isNotEmpty()
        } catch (e: ActivityNotFoundException) {
            FileLogger.errorWithTag("FileActionOpen", e.message)
            false
        }

        FileLogger.debugWithTag("FileActionOpen", "foundActivitiesByIntent hasActivity $hasActivity")

        // With no resolver, fallbackOpen runs here and openFile returns -1000 without starting the
        // original Intent.
        if (hasActivity) {
            return true
        } else {
            fallbackOpen(intent, fileType, file_Path, uri)
            return false
        }
    }

    /**
     * 初始化未知文件对话框
     * @return 是否可以显示对话框
     */
    private fun initUnknownFileDialog(): Boolean {
        // Without a network no dialog is offered, and openUnknownFile goes on to MIME detection.
        if (!isNetworkConnected()) {
            FileLogger.debugWithTag("FileActionOpen", "initUnknownFileDialog: no network connected")
            return false
        }

        // Both arrays hold the last match from UnknownFileManager.openWithMarket. For a
        // three-field rule the name array holds one empty string, so it still passes this check.
        if (mUnknownFileManager.unknownFileNames.isEmpty() || mUnknownFileManager.unknownPackageNames.isEmpty()) {
            FileLogger.debugWithTag("FileActionOpen", "mUnknownFileNameArray or mUnknownPckNameArray is empty")
            return false
        }

        val fileName = mUnknownFileManager.unknownFileNames[0]
        val packageName = mUnknownFileManager.unknownPackageNames[0]

        // Sends 4, then 6 with only the first file name and the first package name as a Pair.
        notifyObserver(4)
        notifyObserver(
            6,
            Pair(fileName, packageName)
        )
        return true
    }

    /**
     * 构建视频Intent
     * @param uri 文件URI
     * @param intent 原始Intent
     * @return 新的Intent
     */
    fun buildVideoIntent(uri: Uri, intent: Intent): Intent {
        val fileExtension = FileTypeUtils.getFileExtension(file.path)
        // Selected files and paths without an extension are reported as "other_file".
        val finalFileType = if (fileExtension == null || file.isSelected) "other_file" else fileExtension

        // The duration lookup runs on IO in a new MainScope and is not awaited, so the Intent is
        // returned before the event is reported.
        MainScope().launch(Dispatchers.IO) {
            // Example: 125400 ms divided by 1000L gives 125 s before formatting. The fraction is
            // dropped.
            val duration = StorageUtils.formatDuration(MediaDurationUtil.getDuration(file) / 1000L)
            val context = MyApplication.getContext()
            TrackingUtils.reportMapEvent(context, "open_video", mapOf("file_type" to finalFileType, "open_video_time" to duration))
        }
        notifyObserver(4)
        return OpenFileFactory.buildVideoIntent(uri, intent)
    }

    /**
     * 构建排序Intent
     * @param intent 原始Intent
     * @param file_Path 文件路径
     * @param uri 文件URI
     * @return 新的Intent
     */
    fun buildOrderedIntent(intent: Intent, file_Path: String?, uri: Uri): Intent {
        // Every ordered Intent gets file-type 2 before the image intent is built.
        intent.putExtra("file-type", 2)

        // Example: orderType 2 is sent as 0, orderType 1 is sent as 1, and null adds no extra.
        mOrderType?.let {
            if (it != 2) {
                intent.putExtra("order-type", it)
            } else {
                intent.putExtra("order-type", 0)
            }
        }

        return OpenFileFactory.buildImageIntent(file_Path, uri, intent)
    }


    /**
     * 报告文档打开事件
     */
    private fun reportOpenDocument() {
        val fileExtension = FileTypeUtils.getFileExtension(file.path)
        // Uses the same rule as buildVideoIntent: selected files and extensionless paths become
        // "other_file".
        val finalFileType = if (fileExtension == null
            || file.isSelected) "other_file"
        else {
            fileExtension
        }

        // 调用 reportMapEvent
        TrackingUtils.reportMapEvent(context, "open_doc", mapOf("file_type" to finalFileType))
    }

    /**
     * 处理Intent的打开结果
     * @param intent 打开文件的Intent
     * @param fileType 文件类型
     * @param file_Path 文件路径
     * @param uri 文件URI
     * @param isWpsActivityReparent 是否是WPS活动重新父化
     * @return 打开结果状态码
     */
    fun doStartActivity(
        intent: Intent,
        fileType: Int,
        file_Path: String?,
        uri: Uri?,
        isWpsActivityReparent: Boolean
    ): Int {
        FileLogger.debugWithTag("FileActionOpen", "doStartActivity")
        // In finish-on-open mode the launch is posted to the UI thread and -1000 is returned at
        // once. The caller therefore always sees -1000 in this mode, whatever startActivitySafely
        // later returns.
        return if (isFinishOnOpen) {
            (context as? Activity)?.runOnUiThread {
                startActivitySafely(intent, fileType, file_Path, uri, isWpsActivityReparent)
            }
            -1000
        } else {
            // Direct call on the calling thread, whose code is returned to openFile.
            startActivitySafely(intent, fileType, file_Path, uri, isWpsActivityReparent)
        }
    }

    /**
     * 安全地启动Activity
     * @param intent 启动的Intent
     * @param fileType 文件类型
     * @param file_Path 文件路径
     * @param uri 文件URI
     * @param isWpsActivityReparent 是否是WPS活动重新父化
     * @return 打开结果状态码
     */
    private fun startActivitySafely(
        intent: Intent,
        fileType: Int,
        file_Path: String?,
        uri: Uri?,
        isWpsActivityReparent: Boolean
    ): Int {
        try {
            // The flag is added to the inner Intent before any chooser wraps it.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            when {
                // Type 2048 always goes through the system chooser with no title. Type 4 uses the
                // factory chooser only for "other way" opens. Everything else starts directly.
                fileType == 2048 -> {
                    val chooserIntent = Intent.createChooser(intent, null)
                    context.startActivity(chooserIntent)
                }
                fileType == 4 && isOpenByOtherWay -> {
                    context.startActivity(OpenFileFactory.createChooserIntent(context, intent))
                }
                else -> {
                    context.startActivity(intent)
                }
            }

            when {
                // Only one outcome runs. When the activity stays open, 3 is notified if the type
                // is 4 or a WPS retarget was made. In finish-on-open mode the bottom-dialog
                // animations play and the activity finishes.
                !isFinishOnOpen && (fileType == 4 || isWpsActivityReparent) -> {
                    notifyObserver(3)
                }
                isFinishOnOpen -> {
                    // 处理打开后关闭的逻辑
                    (context as? Activity)?.run {
                        overridePendingTransition(
                            com.oplus.filemanager.R.anim.coui_bottom_dialog_enter,
                            com.oplus.filemanager.R.anim.coui_bottom_dialog_exit
                        )
                        finish()
                    }
                }
            }
        } catch (e: Exception) {
            FileLogger.errorWithTagAndThrowable("FileActionOpen", "doStartActivity e:" + e.message, e)
            // Without a URI the failure cannot go to the unknown-file UI, so -1001 is returned.
            // With a URI the observer gets 2 and the method still returns -1000.
            if (uri == null) {
                return -1001
            }
            notifyObserver(
                2,
                FileOpenObserver.UnknownFileBean(file_Path, uri, isOpenByOtherWay, isFinishOnOpen)
            )
        }
        return -1000
    }

    /**
     * 满足条件时交由文档阅读器打开
     * @param i 原始Intent
     * @return 是否交由文档阅读器打开
     */
    fun openDocumentByOplusDocumentsReader(i: Intent): Boolean {
        FileLogger.debugWithTag("FileActionOpen", "openDocumentByOplusDocumentsReader mIsOpenByOtherWay = $isOpenByOtherWay")
        // "Other way" opens are never retargeted to the documents reader.
        if (isOpenByOtherWay) {
            return false
        }

        // runCatching is inline, so the return statements inside it leave this method directly.
        // Only an exception reaches getOrDefault(false).
        return runCatching {
            val componentName =
                MyApplication.getContext().packageManager.resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY)
            val resolvePackageName = componentName?.activityInfo?.applicationInfo?.packageName

            FileLogger.debugWithTag("FileActionOpen", "openDocumentByOplusDocumentsReader resolvePackageName = $resolvePackageName")

            // Retargets only when no specific app is the default. That means nothing resolved, the
            // "android" resolver answered, or the reader itself resolved. The reader must also be
            // installed and report support.
            if ((resolvePackageName.isNullOrEmpty()
                        || "android".equals(resolvePackageName, true)
                        || OPLUS_DOCUMENTSREADER_APP.equals(resolvePackageName, true))
                && isPackageInstalled(OPLUS_DOCUMENTSREADER_APP) && isDocumentsReaderSupported()
            ) {
                FileLogger.debugWithTag("FileActionOpen", "openDocumentByOplusDocumentsReader success")
                i.setPackage(OPLUS_DOCUMENTSREADER_APP)
                CollectPrivacyUtils.collectInstalledAppList(OPLUS_DOCUMENTSREADER_APP)
                return true
            } else {
                return false
            }
        }.getOrDefault(false)
    }

    /**
     * 检查Oplus文档读取器是否支持
     * @return 是否支持
     */

    private fun isDocumentsReaderSupported(): Boolean {
        return runCatching {
            val applicationInfo = MyApplication.getContext().packageManager.getApplicationInfo(
                OPLUS_DOCUMENTSREADER_APP,
                PackageManager.GET_META_DATA
            )
            // metaData is null for a package without meta-data. The call then throws, and
            // runCatching yields false.
            val supportPreview = applicationInfo.metaData.getBoolean("support_preview")
            FileLogger.debugWithTag("FileActionOpen", "isOplusDocumentsReaderSupport supportPreview = $supportPreview")

            // Example: with supportPreview false, a version code of 14141000 or above still counts
            // as supported, and any lower code gives false.
            supportPreview || PackageUtils.getVersionCode(OPLUS_DOCUMENTSREADER_APP) >= 14141000

        }.getOrElse {
            FileLogger.errorWithTag("FileActionOpen", "it = ${it.message}")
            false
        }
    }

    /**
     * 打开文件
     * @return 打开结果状态码
     */
    private fun openFile(): Int {
        // 获取文件路径
        val filePath = file.path ?: return -1001

        // 根据文件路径确定文件类型
        val fileType = resolveOpenType(filePath)

        // 获取文件的URI
        val uri = UriHelper.getFileUri(file, parentFileType = fileType)
            ?: return -1001

        // 创建基础的Intent
        var intent = createBaseIntent()

        // 获取文件打开时间的实例
        val iSelroNor = Injector.injectFactory<ISelroNor>()
        // Recorded before any routing, so it happens even when the open later falls back or fails.
        // If injection returns null, the call is skipped.
        iSelroNor?.recordOpenTime(filePath, file.dateModified)

        // 根据文件类型处理Intent
        MyApplication.setAdReady(true)

        val isWpsActivityPending: Boolean = when (fileType) {
            // These types share one route: a factory Intent, then notify 4, then a resolver check
            // that may divert to fallbackOpen and end with -1000.
            3, 5, 6, Int.MIN_VALUE, 32, 64, 96, 112, 256, 1024, 2048, 4096, 8192, 16384 -> {
                intent = OpenFileFactory.buildIntentByType(context, fileType, filePath, uri, intent)
                notifyObserver(4)
                if (!foundActivitiesByIntent(intent, fileType, filePath, uri)) {
                    return -1000
                }
                false
            }
            4 -> {
                intent = buildOrderedIntent(intent, filePath, uri)
                // The media id list is read from the builder now, not copied in init.
                if (!builder.mediaIdList.isNullOrEmpty()) {
                    intent.putExtra("order-media-id-list", builder.mediaIdList)
                }
                intent.putExtra("enable_thumbLine_preview", true)
                FileLogger.debugWithTag(
                    "FileActionOpen",
                    "orderMediaIdList size=${builder.mediaIdList?.size}"
                )
                false
            }
            8 -> {
                intent = OpenFileFactory.buildAudioIntent(uri, intent)
                // Only the resolved package name is used, for statistics. resolveOpenPackage does
                // not change the audio Intent.
                val o1 = resolveOpenPackage(intent)
                OptimizeStatisticsUtil.reportOpenAudioFile(filePath, o1.second)
                notifyObserver(4)
                false
            }
            16 -> {
                // 为视频文件创建Intent
                intent = buildVideoIntent(uri, intent)
                false
            }
            512 -> {
                intent = OpenFileFactory.buildIntentByType(context, fileType, filePath, uri, intent)
                // Reader retargeting needs all four conditions: a normal open, flag C off, no
                // default app and an installed reader. The && chain stops before tryOpenWithReader
                // unless the earlier checks pass, so the Intent is retargeted only then.
                val wpsPending = if (!isOpenByOtherWay && !FeatureCompat.isFlagCEnabled()
                    && !resolveOpenPackage(intent).first && tryOpenWithReader(intent, filePath)
                ) {
                    false
                } else {
                    // Otherwise the document is reported, and openByResolvedApp may retarget to a
                    // WPS package. Its result becomes the pending flag.
                    reportOpenDocument()
                    openByResolvedApp(intent)
                }

                notifyObserver(4)

                // Called without an Intent, tryOpenWithReader only checks installation.
                // resolveOpenPackage runs again, on the Intent that may now be retargeted.
                val noReader = !(resolveOpenPackage(intent).first || tryOpenWithReader(file_Path = filePath))

                // Fallback applies only when the flag is off, no package was chosen, the open is
                // not "other way", and neither a default app nor a reader exists. notifyObserver(4)
                // has already been sent by then.
                if (!FeatureCompat.isFlagCEnabled() && isPackageEmpty(intent) && !isOpenByOtherWay && noReader) {
                    fallbackOpen(intent, fileType, filePath, uri)
                    return -1000
                }

                wpsPending
            }
            FileTypeHelper.TYPE_EPUB -> {
                // For EPUB, createFactoryIntent tries the reader packages and notifies 4 before
                // building.
                intent = createFactoryIntent(fileType, filePath, uri, intent)
                false
            }
            FileTypeHelper.TYPE_PDF, FileTypeHelper.TYPE_OFD, FileTypeHelper.TYPE_DOC, FileTypeHelper.TYPE_DOCX, FileTypeHelper.TYPE_XLS, FileTypeHelper.TYPE_XLSX, FileTypeHelper.TYPE_PPT, FileTypeHelper.TYPE_PPTX -> {
                reportOpenDocument()
                // 为文档文件创建Intent
                intent = OpenFileFactory.buildIntentByType(context, fileType, filePath, uri, intent)

                // 尝试打开文档
                val wpsPending = openWithAppOrSystem(intent)

                // Sent before the fallback check, so it also comes before any fallback flow.
                notifyObserver(4)

                // Fallback runs when no step set a package, the open is normal, flag C is off and
                // no default app resolves.
                if (!FeatureCompat.isFlagCEnabled() && isPackageEmpty(intent) && !isOpenByOtherWay
                    && !resolveOpenPackage(intent).first
                ) {
                    // 没有可用的打开方式时，转入其他打开方式
                    fallbackOpen(intent, fileType, filePath, uri)
                    return -1000
                }

                wpsPending
            }

            // DRM files are not launched here. doInBackground passes 5 to the observer.
            FileTypeHelper.TYPE_DRM -> return 5

            else -> {
                // 创建基础 Intent
                val baseIntent = createBaseIntent()

                // 填充 Intent
                OpenFileFactory.buildDefaultAppIntent(fileType, uri, baseIntent)

                // 解析 Intent，判断是否需要打开默认应用
                val isResolvePackage = resolveOpenPackage(baseIntent, OPLUS_DOCUMENTSREADER_APP).first

                // A default app other than the documents reader, "android" or this app opens the
                // separately built baseIntent at once. The open-any and unknown-file paths are
                // skipped.
                if (isResolvePackage) {
                    notifyObserver(4)
                    FileLogger.debugWithTag("FileActionOpen", "open by default app")
                    return doStartActivity(baseIntent, fileType, filePath, uri, false)
                }

                // For "other way" opens, the open-any extras go onto the original Intent, which
                // then reaches the own-app check and doStartActivity.
                if (isOpenByOtherWay) {
                    setOpenAnyAppIntent(intent, filePath, uri, fileType)
                    false
                } else if (FileExtensionUtils2.hasTextExtension(filePath)) {
                    // 文本文件按纯文本方式打开
                    intent.action = Intent.ACTION_VIEW
                    intent.setDataAndType(uri, "text/plain")
                    // Text files get text/plain, and openByResolvedApp may still retarget them to
                    // a WPS package.
                    val wpsPending = openByResolvedApp(intent)
                    wpsPending
                } else {
                    if (canOpenByQuickPreview(filePath)) {
                        // 如果可以通过快速预览打开，尝试使用 OpenAnyApp
                        return startOpenAnyApp(intent, fileType, filePath, uri)
                    }
                    // 默认情况下，处理文件类型
                    val updatedFileType =
                        if (fileType == 128) FileTypeHelper.getDefaultType(
                            filePath
                        ) else fileType
                    // Type 128 is derived again from the path with getDefaultType before the MIME
                    // lookup. Other types are used as they are.
                    val mimeType = FileTypeHelper.getMimeType(updatedFileType)

                    // With a generic MIME type the unknown-file flow takes over, and its code is
                    // returned directly.
                    if (mimeType == "*/*" || mimeType == "application/octet-stream") {
                        return openUnknownFile(
                            filePath,
                            uri,
                            intent,
                            isFinishOnOpen,
                            updatedFileType
                        )
                    }
                    // Otherwise the open-any extras are added and the Intent continues to the
                    // shared launch below.
                    setOpenAnyAppIntent(intent, filePath, uri, updatedFileType)
                    false
                }
            }
        }

        FileLogger.debugWithTag("FileActionOpen", "wpsActivityOverridePending $isWpsActivityPending")
        // 处理特殊情况
        if (isOwnAppOnly(intent)) {
            notifyObserver(
                7,
                FileOpenObserver.UnknownFileBean(
                    filePath, uri, isOpenByOtherWay, isFinishOnOpen
                )
            )
            return -1000
        }
        // Passes isWpsActivityPending, which decides whether a non-finishing launch notifies 3.
        return doStartActivity(intent, fileType, filePath, uri, isWpsActivityPending)
    }

    /**
     * True when no retargeting step has set an explicit package.
     */
    fun isPackageEmpty(intent: Intent) =
        intent.getPackage().isNullOrEmpty()

    fun openWithAppOrSystem(intent: Intent): Boolean {
        // The documents reader takes precedence. When it is chosen, no WPS pending flag is needed,
        // so false is returned.
        val openDocumentByOplusDocumentsReader = openDocumentByOplusDocumentsReader(intent)
        if (openDocumentByOplusDocumentsReader) {
            return false // 打开成功，直接返回
        }
        return openByResolvedApp(intent)
    }

    fun openByResolvedApp(intent: Intent): Boolean {
        // Acts only for normal opens while WPS preview is active. Any exception is logged and
        // treated as no retarget.
        if (!isOpenByOtherWay && WpsPreviewUtils.isWpsPreviewActive()) {
            try {
                val pm = context.packageManager
                val resolveInfo =
                    pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
                if (resolveInfo == null) {
                    FileLogger.debugWithTag("FileActionOpen", "openFile resolveInfo null")
                    return openWithWpsIfInstalled(intent)
                }
                val resolvePackageName =
                    resolveInfo.activityInfo.applicationInfo.packageName
                FileLogger.debugWithTag("FileActionOpen", "openFile resolve=$resolvePackageName")
                // Example: when resolution returns "android" (several apps, no default), the
                // Intent is retargeted to WPS. When it returns a concrete app, the Intent is left
                // unchanged and false is returned.
                if (TextUtils.isEmpty(resolvePackageName) || "android".equals(
                        resolvePackageName,
                        true
                    )
                ) {
                    return openWithWpsIfInstalled(intent)
                }
            } catch (e: Exception) {
                FileLogger.errorWithTag("FileActionOpen", "openFile ${e.message}")
            }
        }
        return false;
    }

    private fun openWithWpsIfInstalled(intent: Intent): Boolean {
        // The full package is tried first; it needs a supported version and an installed package,
        // and only it gets the "oplusPreview" extra. The lite package is the second choice.
        return if (WpsPreviewUtils.isWpsVersionSupported() && isPackageInstalled(
                WPS_APK_PACKAGE_NAME
            )
        ) {
            intent.setPackage(WPS_APK_PACKAGE_NAME)
            CollectPrivacyUtils.collectInstalledAppList(WPS_APK_PACKAGE_NAME)
            intent.putExtra("oplusPreview", 1)
            true
        } else if (PackageUtils.isInstalled(
                context,
                WPS_LITE_APK_PACKAGE_NAME
            )
            && isPackageInstalled(WPS_LITE_APK_PACKAGE_NAME)
        ) {
            intent.setPackage(WPS_LITE_APK_PACKAGE_NAME)
            CollectPrivacyUtils.collectInstalledAppList(WPS_LITE_APK_PACKAGE_NAME)
            true
        } else {
            false
        }
    }

    /**
     * 解析可处理该Intent的默认应用
     * @param intent 待解析的Intent
     * @param excludePackageName 不算作默认应用的包名
     * @return 是否有默认应用，以及解析出的包名
     */
    fun resolveOpenPackage(intent: Intent, excludePackageName: String? = null): Pair<Boolean, String> {
        val pm = context.packageManager
        // MATCH_DEFAULT_ONLY limits results to activities that accept CATEGORY_DEFAULT, which
        // startActivity requires for implicit Intents.
        val resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
        var resolvePackageName = ""
        if (resolveInfo != null) {
            resolvePackageName = resolveInfo.activityInfo?.applicationInfo?.packageName ?: ""
            FileLogger.debugWithTag("FileActionOpen", "isSetFileDefaultOpenWay resolvePackageName:$resolvePackageName")
            // Example: "android" gives (false, "android") and this app's own package gives (false,
            // its name). Any other resolved app gives (true, its name), unless it is
            // excludePackageName.
            if (!TextUtils.isEmpty(resolvePackageName)
                && !"android".equals(resolvePackageName, true)
                && excludePackageName != resolvePackageName
                && resolvePackageName != context.packageName
            ) {
                return Pair(true, resolvePackageName)
            }
        }
        return Pair(false, resolvePackageName)
    }

    private fun tryOpenWithReader(intent: Intent? = null, file_Path: String?): Boolean {
        var useReader = false
        // Packages are checked in a fixed order: READER_PACKAGE_NAME, then
        // READER_OPPO_PACKAGE_NAME, then BOOK_APK_PACKAGE_NAME. The first installed one wins.
        if (PackageUtils.isInstalled(context, READER_PACKAGE_NAME)) {
            useReader = true
            // With a null Intent the method only reports whether a reader exists; it sets no
            // extras and reports no events.
            if (intent != null) {
                intent.setPackage(READER_PACKAGE_NAME)
                CollectPrivacyUtils.collectInstalledAppList(READER_PACKAGE_NAME)
                intent.putExtra(
                    FILE_OPEN_ANY_KEY_READER_CODE_ID,
                    FILE_OPEN_ANY_KEY_VALUE_READER_CODE_ID
                )
                intent.putExtra(FILE_OPEN_ANY_KEY_READER_START_FROM, 1)
                TrackingUtils.reportMapEvent(
                    context,
                    "reader_to_open",
                    mapOf("file_type" to file_Path?.let { FileTypeUtils.getFileExtension(it) })
                )
            }
        } else if (PackageUtils.isInstalled(context, READER_OPPO_PACKAGE_NAME)) {
            useReader = true
            if (intent != null) {
                intent.setPackage(READER_OPPO_PACKAGE_NAME)
                CollectPrivacyUtils.collectInstalledAppList(READER_OPPO_PACKAGE_NAME)
                intent.putExtra(
                    FILE_OPEN_ANY_KEY_READER_CODE_ID,
                    FILE_OPEN_ANY_KEY_VALUE_READER_CODE_ID
                )
                intent.putExtra(FILE_OPEN_ANY_KEY_READER_START_FROM, 1)
                TrackingUtils.reportMapEvent(
                    context,
                    "reader_to_open",
                    mapOf("file_type" to file_Path?.let { FileTypeUtils.getFileExtension(it) })
                )
            }
        } else if (PackageUtils.isInstalled(context, BOOK_APK_PACKAGE_NAME)) {
            useReader = true
            if (intent != null) {
                intent.setPackage(BOOK_APK_PACKAGE_NAME)
                CollectPrivacyUtils.collectInstalledAppList(BOOK_APK_PACKAGE_NAME)
                // The book package gets a "readType" extra instead of the code-id and start-source
                // extras.
                intent.putExtra("readType", "browse")
                TrackingUtils.reportMapEvent(
                    context,
                    "book_to_open",
                    mapOf("file_type" to file_Path?.let { FileTypeUtils.getFileExtension(it) })
                )
            }
        }
        return useReader
    }

    /**
     * 处理不同的文件类型并设置相应的Intent。
     *
     * @param fileType 文件类型
     * @param file_Path 文件路径
     * @param uri 文件URI
     * @param intent 原始Intent
     * @return 新的Intent
     */
    fun createFactoryIntent(
        fileType: Int,
        file_Path: String?,
        uri: Uri,
        intent: Intent
    ): Intent {
        // The return value is ignored. A reader package set here stays on the Intent passed to the
        // factory.
        if (!isOpenByOtherWay && !FeatureCompat.isFlagCEnabled()) {
            tryOpenWithReader(intent, file_Path)
        }

        notifyObserver(4)

        // The !! holds because openFile always passes a non-null path.
        return OpenFileFactory.buildIntentByType(context, fileType, file_Path!!, uri, intent)
    }

    /**
     * 没有可用的打开方式时的默认处理。
     *
     * @param intent 原始Intent
     * @param filePath 文件路径
     * @param uri 文件URI
     */
    private fun fallbackOpen(intent: Intent, fileType: Int, filePath: String?, uri: Uri) {
        // The quick-preview path is taken when isAtLeastApi33 holds and
        // FeatureCompat.isAndroid10Plus() does not, and only with a non-null path. Otherwise the
        // unknown-file flow runs.
        if (AndroidVersionChecks.isAtLeastApi33() && !FeatureCompat.isAndroid10Plus()) {
            FileLogger.debugWithTag("FileActionOpen", "doStartActivity exception -> startOpenAnyApp")
            if (filePath != null) {
                // startOpenAnyApp's code is discarded. Every caller of fallbackOpen returns -1000
                // itself.
                startOpenAnyApp(intent, fileType, filePath, uri)
            }
        } else {
            FileLogger.debugWithTag("FileActionOpen", "doStartActivity exception -> openUnknownFile")
            // The unknown-file result code is discarded here as well.
            openUnknownFile(filePath, uri, intent, isFinishOnOpen, fileType)
        }
    }

    /**
     * 判断并解析文件的打开方式
     *
     * @param filePath 文件路径，不能为空或null
     * @return 返回解析后的文件打开方式
     */
    private fun resolveOpenType(filePath: String): Int {
        // 获取文件类型
        var fileType = FileTypeHelper.getTypeByExtension(filePath)
        // 如果文件类型为未知，则尝试根据文件路径获取类型
        if (fileType == 1) {
            // Type 1 from the extension lookup triggers a second lookup by path. resolveType then
            // adjusts the result using the context.
            fileType = FileTypeHelper.getTypeByPath(filePath)
        }
        // 解析文件类型
        return FileTypeHelper.resolveType(context, fileType, filePath)
    }


    /**
     * 创建基础Intent
     * @return 基础Intent
     */
    private fun createBaseIntent(): Intent {
        val intent = Intent()
        intent.putExtra("media-from", "from_file_manager")
        intent.putExtra("oppo_filemanager_openflag", isOpenByOtherWay)
        intent.putExtra("oplus_filemanager_openflag", isOpenByOtherWay)
        intent.putExtra("file-manager-recent", isRecent)
        // Both grant flags let the target app read and write the content URI without storage
        // permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        (file as? MediaStoreFileWrapper)?.duration?.let { duration ->
            if (duration > 0L) {
                // Only media files with a positive duration get this Bundle.
                val data = Bundle()
                data.putBoolean("not_display_cshot_btn", false)
                intent.putExtras(data)
            }
        }
        intent.putExtra("File_Path", file.path)
        intent.putExtra("need_auto_save", false)
        return intent
    }

    /**
     * 打开未知文件
     *
     * 先尝试通过应用市场处理该文件，不行时按文件的MIME类型打开，
     * 仍无法打开时通知界面显示未知文件提示。
     *
     * @param file_Path 文件路径
     * @param uri 文件的URI
     * @param intent 用于打开文件的Intent
     * @param isFinishOpen 是否在打开后完成
     * @param fileType 文件类型
     * @return 返回操作结果代码，-1001表示文件路径为空，其余为-1000或启动结果
     */
    fun openUnknownFile(
        file_Path: String?,
        uri: Uri,
        intent: Intent,
        isFinishOpen: Boolean,
        fileType: Int
    ): Int {

        FileLogger.debugWithTag("FileActionOpen", "openUnknownFile")

        OptimizeStatisticsUtil.reportOpenUnknownFile(file_Path ?: "")

        // With flag H the market and MIME steps are skipped, and the observer gets 2 at once.
        if (FeatureCompat.isFlagHEnabled()) {
            notifyObserver(
                2,
                FileOpenObserver.UnknownFileBean(file_Path, uri, isOpenByOtherWay, isFinishOpen)
            )
            return -1000
        }

        // Returns -1001 only when this action's own file path is empty.
        if (file.path.isNullOrEmpty()) {
            return -1001
        }

        // Try to open with app market
        val unknownFile = PathFileWrapper(file.path!!).apply { localFileUri = uri }
        // This call also fills the name and package arrays that initUnknownFileDialog reads next.
        val isOpenByMarket = mUnknownFileManager.openWithMarket(context, unknownFile)
        // MIME detection runs when openWithMarket returns false, or returns null and no dialog
        // could be offered. Any other result ends with -1000.
        if (isOpenByMarket == false || (isOpenByMarket == null && !initUnknownFileDialog())) {
            val localFile = FileUtils2.createFileIfAbsent(file.path!!)
            val mimeType = localFile?.let {
                MimeTypeDetector.detectMimeType(it)
            }
            FileLogger.debugWithTag(
                "FileActionOpen",
                "openUnknownFile mimeType:$mimeType file:$localFile"
            )
            // A missing MIME type or application/octet-stream goes straight to the unknown-file UI
            // through 2.
            if (!mimeType.isNullOrEmpty()
                && mimeType != "application/octet-stream"
            ) {
                intent.action = Intent.ACTION_VIEW
                intent.setDataAndType(uri, mimeType)
                // Here an own-app-only Intent is reported as unknown (2), not as 7 as in openFile.
                if (isOwnAppOnly(intent)) {
                    notifyObserver(
                        2,
                        FileOpenObserver.UnknownFileBean(
                            file_Path,
                            uri,
                            isOpenByOtherWay,
                            isFinishOpen
                        )
                    )
                    return -1000
                }
                notifyObserver(4)
                return doStartActivity(intent, fileType, file_Path, uri, isFinishOpen)
            } else {
                notifyObserver(
                    2,
                    FileOpenObserver.UnknownFileBean(file_Path, uri, isOpenByOtherWay, isFinishOpen)
                )
                return -1000
            }
        }
        return -1000
    }

    /**
     * 未知文件管理器类，用于管理和处理未知文件类型的打开方式
     */
    class UnknownFileManager @JvmOverloads constructor() {

        /**
         * Set only by matchUnknownFile. A three-field rule leaves a single empty name.
         */
        var unknownFileNames: Array<String> = emptyArray()
            private set
        var unknownPackageNames: Array<String> = emptyArray()
            private set
        /**
         * Rule type code from the last match, read by openWithMarket.
         */
        private var mType = -1

        private fun matchUnknownFile(context: Context, f: BaseFileBean): Boolean {
            val ext = FileTypeUtils.getFileExtension(f.path)
            if (ext.isNullOrEmpty()) return false
            // Example: "clip.XYZ" gives ".xyz", lowered with the default locale.
            val type = ".$ext".lowercase(Locale.getDefault())
            FileLogger.debugWithTag("UnknownFileManager", "isUnknownFile type = $type")

            val unknownTypes = BlacklistUtils.getUnknownFileTypes(context)
            unknownTypes?.let {
                for (s in it) {
                    // A rule matches when its string contains the dotted extension anywhere. The
                    // first matching rule wins.
                    if (s.contains(type)) {
                        val info = s.split(Regex(":")).toTypedArray()
                        // Rules are split on colons. With three fields, field 1 lists
                        // ";"-separated packages and field 2 is the type. With more, fields 1, 2
                        // and 3 are names, packages and type. Rules with fewer fields are skipped.
                        // Example: "E:p1;p2:3" gives packages [p1, p2] and type 3.
                        when {
                            info.size == 3 -> {
                                unknownFileNames = arrayOf("")
                                unknownPackageNames = info[1].split(Regex(";")).toTypedArray()
                                mType = info[2].toInt()
                                return true
                            }

                            info.size > 3 -> {
                                unknownFileNames = info[1].split(Regex(";")).toTypedArray()
                                unknownPackageNames = info[2].split(Regex(";")).toTypedArray()
                                mType = info[3].toInt()
                                return true
                            }
                        }
                    }
                }
            }
            return false
        }

        /**
         * 使用应用市场打开指定文件
         * @param context 上下文对象
         * @param f 基本文件 bean 对象
         * @return Boolean 返回是否成功打开文件
         */
        fun openWithMarket(context: Context, f: BaseFileBean): Boolean? {
            // 检查是否安装了应用市场
            if (!FileManagerUtils.isAppEnabled(context, "com.heytap.market")) {
                FileLogger.warnWithTag("UnknownFileManager", "startUnknownFiles: new market not exist !")
                // Either market package being enabled is enough. With neither, false is returned
                // before any matching.
                if (!FileManagerUtils.isAppEnabled(
                        context,
                        "com.oppo.market"
                    )
                ) {
                    FileLogger.warnWithTag("UnknownFileManager", "startUnknownFiles: market not exist !")
                    return false
                }
            }

            var pkgName: Array<String>? = null
            // This local shadows the field, so an unmatched file keeps -1 and falls to else, which
            // returns false.
            var mType = -1
            // 判断是否为未知文件，并获取相关信息
            if (matchUnknownFile(context, f)) {
                pkgName = unknownPackageNames
                mType = this.mType
            }

            // 根据不同的类型执行不同的打开操作
            return when (mType) {
                // Example: a type-3 rule opens through openVideoFiles with the matched packages.
                // Types 2 and 4 to 7 share the office handler.
                0 -> OpenFileFactory.openAudioFiles(context, f, pkgName)
                1 -> OpenFileFactory.openTorrentFiles(context, f, pkgName)
                2, 4, 5, 6, 7 -> OpenFileFactory.openOfficeFiles(
                    context,
                    f,
                    pkgName
                )

                3 -> OpenFileFactory.openVideoFiles(context, f, pkgName)
                else -> false
            }
        }

        companion object {
            /** True when one of [packageNames] is installed, so the system can open the file with it. */
            fun canHandle(context: Context, packageNames: Array<String>?): Boolean =
                packageNames?.any { FileManagerUtils.isAppEnabled(context, it) } == true


            /**
             * 通过应用商店下载应用。
             *
             * @param context 上下文，用于启动Activity。
             * @param pkgName 应用的包名。
             */
            fun downloadApps(context: Context, pkgName: String) {
                // The event is reported even when the feature gate blocks the download.
                TrackingUtils.reportEvent(context, "download_app")
                val featureGate = Injector.injectFactory<FeatureGate>()

                // If the FeatureGate is missing or unsupported, nothing happens.
                if (featureGate?.isSupported(context) == true) {

                    FileLogger.debugWithTag("UnknownFileManager", "downloadApps pkg= $pkgName")

                    val uri = Uri.parse("oppomarket://details?packagename=$pkgName")
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.putExtra("extra.key.intent.from", 1000)
                    intent.putExtra("extra.key.productdetail_start_with_download", true)
                    intent.putExtra("go_back_to_launcher_app", true)
                    // A failed market launch is logged and not rethrown.
                    try {
                        context.startActivity(intent)
                    } catch (e: Exception) {
                        FileLogger.errorWithTag(
                            "UnknownFileManager",
                            "downloadApps : ${e.message}"
                        )
                    }
                }
            }


            /**
             * 检查指定的应用程序是否已安装
             * @param context 应用的上下文对象
             * @param pkgNames 要检查的应用程序包名数组
             * @return 应用程序是否已安装
             */
            fun isAnyLauncherAppInstalled(context: Context, pkgNames: Array<String>?): Boolean {
                val pm = context.packageManager
                val mainIntent = Intent(Intent.ACTION_MAIN).apply {
                    addCategory(Intent.CATEGORY_LAUNCHER)
                }

                // Launcher activities are queried first, and a query failure answers false.
                val resolveInfoList = try {
                    pm.queryIntentActivities(mainIntent, 0)
                } catch (e: Exception) {
                    FileLogger.error("isForNameFindApp: queryIntentActivities failed")
                    return false
                }

                // A null or empty name list always gives false.
                if (pkgNames.isNullOrEmpty())
                    return false
                for (name in pkgNames) {
                    for (ri in resolveInfoList) {
                        ri.activityInfo.packageName?.let {
                            // Leading and trailing spaces, line breaks, tabs and non-breaking
                            // spaces are stripped before the exact comparison. Example: "
                            // com.a.b\n" matches "com.a.b".
                            val tempString = it.replace("^[ \r\n\t\u00A0]+|[ \r\n\t\u00A0]+$".toRegex(), "")
                            FileLogger.debugWithTag(
                                "UnknownFileManager",
                                "isForNameFindApp: loadAllApplicationIons string = $tempString"
                            )
                            if (tempString == name) {
                                return true
                            }
                        }
                    }
                }
                return false
            }
        }
    }

    /**
     * Holds the package names and extra keys shared by the routing methods, plus the network check
     * and Builder.
     */
    companion object {
        private const val READER_PACKAGE_NAME = "com.heytap.reader"
        private const val READER_OPPO_PACKAGE_NAME = "com.oppo.reader"
        private const val FILE_OPEN_ANY_KEY_READER_CODE_ID = "code_id"
        private const val FILE_OPEN_ANY_KEY_VALUE_READER_CODE_ID = "SCREEN,SCREEN_AD"
        private const val FILE_OPEN_ANY_KEY_READER_START_FROM = "app_start_the_source"
        private const val FILE_OPEN_ANY_KEY_FILE_NAME = "file_name_key"
        private const val FILE_OPEN_ANY_KEY_FILE_SIZE = "file_size_key"
        private const val FILE_OPEN_ANY_KEY_FILE_MODIFY = "file_modify_key"
        private const val FILE_OPEN_ANY_ABSOLUTE_PATH = "file_absolute_path"
        private const val FILE_OPEN_ANY_ANY_HAS_LABEL = "file_has_label"
        private const val BOOK_APK_PACKAGE_NAME = "com.heytap.book"
        private const val OPLUS_DOCUMENTSREADER_APP = "andes.oplus.documentsreader"
        private const val WPS_APK_PACKAGE_NAME = "cn.norvavio.moffice_eng"
        private const val WPS_LITE_APK_PACKAGE_NAME = "cn.norvavio.moffice.lite"

        /**
         * 判断当前网络是否可用
         *
         * @return 网络可用为true，否则为false
         */
        fun isNetworkConnected(): Boolean {
            try {
                val connectivityManager = MyApplication.getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                // Both isConnected and state CONNECTED must hold. A null manager, no active
                // network or any exception gives false.
                connectivityManager?.activeNetworkInfo?.let { networkInfo ->
                    if (networkInfo.isConnected && networkInfo.state == NetworkInfo.State.CONNECTED) {
                        return true
                    }
                }
            } catch (e: Exception) {
                FileLogger.errorWithTag("isNetworkConnect: error", e.toString())
            }
            return false
        }

        /**
         * Collects options through chained setters. Every flag defaults to false and both optional
         * values to null until set.
         */
        class Builder(
             val activity: ComponentActivity,
             val file: BaseFileBean
        ) {

            var isOpenByOtherWay: Boolean = false
                private set
            var isRecent: Boolean = false
                private set
            var isFinishOnOpen: Boolean = false
                private set

            var mediaIdList: ArrayList<*>? = null
                private set
            var orderType: Int? = null
                private set
            /** Opened from a label's list. */
            var isFromFileLabel: Boolean = false
                private set


            /**
             * The action keeps this builder, so a mediaIdList set after build still affects a
             * later open.
             */
            fun build(): FileActionOpen {
                return FileActionOpen(this)
            }

            fun setRecent(isRecent: Boolean): Builder {
                this.isRecent = isRecent
                return this
            }

            fun setFinishOnOpen(isFinishOnOpen: Boolean): Builder {
                this.isFinishOnOpen = isFinishOnOpen
                return this
            }

            fun setOpenByOtherWay(
                openByOtherWay: Boolean
            ): Builder {
                this.isOpenByOtherWay = openByOtherWay
                return this
            }

            fun setMediaIdList(mediaIdList: ArrayList<*>?): Builder {
                this.mediaIdList = mediaIdList
                return this
            }

            fun setFromFileLabel(fromFileLabel: Boolean): Builder {
                this.isFromFileLabel = fromFileLabel
                return this
            }

            fun setOrderType(orderType: Int?): Builder {
                this.orderType = orderType
                return this
            }
        }
    }
}
