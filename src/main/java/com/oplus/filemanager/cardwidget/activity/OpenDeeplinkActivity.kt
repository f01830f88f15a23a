/*
 * Handles ACTION_VIEW deep links by matching the intent's data URI against two fixed strings, and
 * always finishes after the data URI check. The download link opens a remote task's file list. The
 * remote-PC link browses the file's parent directory when it is the default directory, or a
 * download folder under the DFM mount when the link is flagged as DFM. Otherwise it appends the
 * file's stripped parent path to a category item and opens that category through the provider or
 * the main activity. Launchers come from Injector.injectFactory, and a null result means nothing
 * is launched.
 */
package com.oplus.filemanager.cardwidget.activity

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import androidx.appcompat.app.AppCompatActivity
import file.browser.FileBrowserLauncher
import filemanager.category.CategoryItem
import filemanager.category.FileCategoryProvider
import com.velvatra.common.utils.ArrayUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.IntentExtrasUtil
import com.velvatra.common.utils.PathUtils
import com.velvatra.common.utils.StatisticsUtils
import com.oplus.filemanager.dfm.DFMManager
import app.filebrowser.FileBrowserLauncher as RemoteDownloadLauncher
import app.compat2.FeatureCompat
import app.animation.VolumeEnvironment
import java.io.File

class OpenDeeplinkActivity : AppCompatActivity() {

    /**
     * Resolved lazily on first use, which only happens inside jumpRemotePCControlActivity.
     */
    private val defaultDirectory by lazy {
        VolumeEnvironment.resolveExternalSdDir(this)
    }

    companion object {
        private const val TAG = "OpenDeeplinkActivity"
        private const val TASK_ID = "P_task_id"
        private const val INTENT_PARAM_FILE_PATH = "file_path"
        private const val INTENT_PARAM_SOURCE_APP = "from"
        private const val INTENT_PARAM_ISDFM = "is_dfm"

        /**
         * The whole data URI is compared by exact string equality, so a link with extra query text
         * matches neither branch and the activity simply finishes.
         */
        private const val DEEPLINK_DOWNLOAD = "filemanager://deeplink.remotedevice.download"
        private const val DEEPLINK_REMOTEPC = "filemanager://deeplink.super.remotepc"
    }

    private fun reportDeeplink(item: String) {
        // The entry argument is always an empty string here; only the item varies.
        StatisticsUtils.reportEntryLaunch(this, packageName, "", item)
    }

    fun dispatchJumpActivity() {
        val intent = intent ?: return
        if (Intent.ACTION_VIEW != intent.action) {
            FileLogger.warnWithTag(TAG, "dispatchJumpActivity action must be ACTION_VIEW")
            return
        }
        val dataUri: String? = intent.data.toString()
        val bundle = intent.extras
        // Links without extras are dropped before any dispatch.
        if (bundle == null) {
            finish()
            return
        }
        FileLogger.logBundle(TAG, bundle)
        when (dataUri) {
            DEEPLINK_DOWNLOAD -> {
                jumpDownloadActivity(intent)
            }
            DEEPLINK_REMOTEPC -> {
                jumpRemotePCControlActivity(intent)
            }
        }
        finish()
    }

    fun jumpDownloadActivity(intent: Intent) {
        val taskIdStr: String = IntentExtrasUtil.getStringExtra(intent, TASK_ID) ?: ""
        var sourceApp: String = IntentExtrasUtil.getStringExtra(intent, INTENT_PARAM_SOURCE_APP) ?: ""
        // A missing task id becomes "", which fails toInt, so -1 is still passed to openFileList.
        val taskId = try {
            taskIdStr.toInt()
        } catch (e: NumberFormatException) {
            FileLogger.errorWithThrowable(TAG, "jumpDownloadActivity format error", e)
            -1
        }
        FileLogger.debugWithTag(TAG, "jumpDownloadActivity from:$sourceApp taskId:$taskId")
        val launcherKoin = Injector.injectFactory<RemoteDownloadLauncher>()
        launcherKoin?.openFileList(this, taskId)
        // Reported even when the injected launcher is null and nothing opened.
        reportDeeplink("remote_file_download")
    }

    fun jumpFileBrowserActivity(filePath: String) {
        FileLogger.debugWithTag(TAG, "jumpFileBrowserActivity filePath:$filePath")
        val launcherKoin = Injector.injectFactory<FileBrowserLauncher>()
        launcherKoin?.startFileBrowserFragment(this, filePath, false, false)
        reportDeeplink("fileBrowser")
    }

    fun jumpMainActivity(filePath: String) {
        val intent = Intent()
        intent.action = "oplus.intent.action.filemanager.superApp"
        intent.putExtra("CATEGORY_TYPE", 257)
        intent.putExtra(INTENT_PARAM_FILE_PATH, filePath)
        // Restricting the package keeps the custom action inside this app. CLEAR_TOP reuses an
        // existing instance by removing the activities above it.
        intent.setPackage(packageName)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        reportDeeplink("main")
    }

    fun jumpRemotePCControlActivity(intent: Intent) {
        val rawFileName: String = IntentExtrasUtil.getStringExtra(intent, INTENT_PARAM_FILE_PATH) ?: ""
        val isDfm: Boolean = intent.getBooleanExtra(INTENT_PARAM_ISDFM, false)
        val sourceApp: String = IntentExtrasUtil.getStringExtra(intent, INTENT_PARAM_SOURCE_APP) ?: ""
        FileLogger.debugWithTag(TAG, "jumpRemotePCControlActivity from:$sourceApp filePath:$rawFileName")
        // For "/x/y/f.txt" the parent is "/x/y". An empty name has a null parent, which skips the
        // first branch and later returns at the computerPath line unless the DFM branch runs
        // first.
        val file = File(rawFileName)
        val filePath = file.parent
        if (filePath != null && filePath == defaultDirectory) {
            jumpFileBrowserActivity(filePath!!)
            return
        }
        if (isDfm) {
            // Opens the mount path joined with the standard Download directory name, regardless of
            // rawFileName.
            val dfmPath = DFMManager.mountPath + File.separator + Environment.DIRECTORY_DOWNLOADS
            val launcherKoin = Injector.injectFactory<FileBrowserLauncher>()
            launcherKoin?.startFileBrowserActivity(this, dfmPath, false, false, false)
            return
        }
        // The stripped parent path always gets a trailing separator, so the value added to the
        // category ends in a separator.
        val computerPath = PathUtils.stripRootPrefix(this, filePath ?: return) + File.separator
        val categoryKoin = Injector.injectFactory<FileCategoryProvider>()
        val fileCategoryProvider = categoryKoin as? FileCategoryProvider ?: return
        val categoryList = fileCategoryProvider.getCategoryList(this)
        // Only the first category of this type is used; if none exists the deep link does nothing
        // further.
        val category = categoryList.filterIsInstance<CategoryItem>().firstOrNull {
            it.type == 257
        } ?: return
        val fileList = category.filePaths
        // Mutates the shared category item: the hint becomes the raw file name, and the path is
        // appended only if it is not already present.
        category.hint = rawFileName
        category.filePaths = ArrayUtils.addIfAbsent(fileList!!, computerPath)
        val isSuperApp = FeatureCompat.isSuperAppEnabled()
        // With the feature enabled the category opens directly; otherwise the main activity
        // receives the raw file name.
        if (isSuperApp) {
            fileCategoryProvider.onItemClick(this, category)
            reportDeeplink("super_remote_file")
        } else {
            jumpMainActivity(rawFileName)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dispatchJumpActivity()
    }
}
