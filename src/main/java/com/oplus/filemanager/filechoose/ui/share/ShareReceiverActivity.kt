/*
 * Handles an incoming share intent by parsing it through an injected TouchShareController into a
 * type code and a path list, of which only the first path is used. Type 1 goes to single-file
 * opening and any other nonzero type goes to the multi-file flow. A compressed single file is
 * handed to the ValtaNia navigator; any other single file is opened through FileActionOpen, and
 * the activity finishes from the observer callbacks. For multiple files, either a category item is
 * opened through FileCategoryProvider or an intent is sent to this app's own package. Every path
 * ends in finish(), apart from a pending dialog in the single-file case.
 */
package com.oplus.filemanager.filechoose.ui.share

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.base.BaseFileBean
import app.compat2.FeatureCompat
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.ArrayUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.StatisticsUtils
import com.velvatra.fileoperate.open.FileActionOpen
import com.velvatra.fileoperate.open.FileOpenObserver
import com.oplus.filemanager.interfaze.touchshare.TouchShareController
import compress.preview.ValtaNiaNavigator
import data.PathFileWrapper
import filemanager.category.CategoryItem
import filemanager.category.FileCategoryProvider
import java.io.File

class ShareReceiverActivity : AppCompatActivity() {

    /**
     * Null when no implementation resolves; shareData is then null, and the activity finishes as
     * if nothing was received.
     */
    private val shareApi: TouchShareController? by lazy {
        LazyResolver.injectFactory<TouchShareController>()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        FileLogger.e(TAG, "onBackPressed")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FileLogger.e(TAG, "onCreate")
        dispatchJumpActivity(intent)
    }

    private fun dispatchJumpActivity(intent: Intent) {
        val shareData = shareApi?.parseShareIntent(intent)
        FileLogger.d(TAG, "dispatchJumpActivity receive share data:$shareData")
        val fileType = shareData?.first ?: 0
        // The share data carries the received paths; the first one stands for the transfer.
        val file = (shareData?.second as? List<*>)?.firstOrNull()?.let { PathFileWrapper(it.toString()) }
        // A second element that is not a list, or an empty list, gives a null file. For example,
        // (2, emptyList) finishes here without opening anything.
        if (fileType == 0 || file == null) {
            FileLogger.e(TAG, "dispatchJumpActivity receive share files is empty !!!")
            finish()
            return
        }
        // Any nonzero type other than 1 takes the multi-file route, even when it carries one path.
        if (fileType == 1) {
            openSingleFile(file)
        } else {
            openMultiFiles(file)
        }
    }

    private fun openSingleFile(singeFile: BaseFileBean) {
        FileLogger.d(TAG, "openSingleFile $singeFile")
        if (FileTypeHelper.isCompressType(singeFile.localType)) {
            jumpValtaNiaActivity(singeFile)
        } else {
            FileActionOpen.Companion.Builder(this, singeFile)
                .setFinishOnOpen(true)
                .build()
                .attachObserver(object : FileOpenObserver(this@ShareReceiverActivity) {
                    override fun onDialogResult(result: Boolean, obj: Any?) {
                        // The activity stays open while the observer reports a showing dialog, so
                        // a follow-up dialog is not cut off.
                        val showDialog = isShowing()
                        FileLogger.d(TAG, "openSingleFile -> onActionDone result $result" + ", showDialog:$showDialog")
                        if (!showDialog) {
                            this@ShareReceiverActivity.finish()
                        }
                    }

                    // Dismissal always ends the activity.
                    override fun onDismissed() {
                        super.onDismissed()
                        FileLogger.d(TAG, "openSingleFile -> onActionCancelled")
                        this@ShareReceiverActivity.finish()
                    }
                })
        }
    }

    private fun openMultiFiles(file: BaseFileBean) {
        val filePath = file.path
        FileLogger.d(TAG, "openMultiFiles $filePath")
        // Only the path is used; a null path ends the activity without launching anything.
        if (filePath == null) {
            finish()
            return
        }
        if (FeatureCompat.isSuperAppSupported()) {
            jumpShareSuperActivity(filePath)
        } else {
            jumpMainActivity(filePath)
        }
        // Runs after either branch, including when jumpShareSuperActivity returns early without
        // launching anything.
        finish()
    }

    private fun jumpMainActivity(filePath: String) {
        FileLogger.d(TAG, "jumpMainActivity filePath:$filePath")
        // The intent is limited to this app's own package. CLEAR_TOP closes any activities above
        // an existing instance of the target.
        val intent = Intent().apply {
            action = "oplus.intent.action.filemanager.superApp"
            putExtra("CATEGORY_TYPE", 1004)
            putExtra("file_path", filePath)
            setPackage(packageName)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        startActivity(intent)

        StatisticsUtils.reportEntryLaunch(this, "com.heytap.accessory", "", "main")
    }

    private fun jumpShareSuperActivity(filePath: String) {
        FileLogger.d(TAG, "jumpShareSuperActivity filePath:$filePath")
        val parent: String? = File(filePath).parent
        val provider = LazyResolver.injectFactory<FileCategoryProvider>()
        // When the provider or the category is missing, nothing is launched and nothing is
        // reported, but the caller still finishes.
        if (provider == null) {
            return
        }
        val target: CategoryItem? = provider.getCategoryList(this).filterIsInstance<CategoryItem>().firstOrNull {
            it.type == 1004
        }

        if (target == null) {
            return
        }
        // Modifies the provider's item before clicking it: the hint becomes the received path, and
        // the parent directory is passed to addIfAbsent with the current paths. The !! throws when
        // the item has no filePaths.
        val paths = target.filePaths
        target.hint = filePath
        target.filePaths = ArrayUtils.addIfAbsent(paths!!, parent)
        provider.onItemClick(this, target)

        StatisticsUtils.reportEntryLaunch(this, "com.heytap.accessory", "", "super")
    }

    private fun jumpValtaNiaActivity(file: BaseFileBean) {
        FileLogger.d(TAG, "jumpValtaNiaActivity $file")
        // If no navigator resolves, nothing starts, but the activity still finishes.
        LazyResolver.injectFactory<ValtaNiaNavigator>()?.startValtaNiaActivity(this, file, 0)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        FileLogger.e(TAG, "onDestroy")
    }

    companion object {
        private const val TAG = "ShareReceiverActivityTAG"
    }
}
