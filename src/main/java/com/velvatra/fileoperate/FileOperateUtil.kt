/*
 * Builds BaseFileBean records for plain paths, folders, content URIs and text, copies a source
 * file into a temp directory, writes text to disk, and shows the user success or failure by toast,
 * snackbar or dialog. The bean builders only work out paths, sizes and names. Nothing reaches disk
 * until copyToTempFile or saveTextToFile runs. copyToTempFile reports through a Triple, and
 * saveTextToFile reports through a FileCopyHelper.CopyListener. The notice helpers open the file
 * browser at a given path through an injected FileBrowserLauncher.
 */
package com.velvatra.fileoperate

import android.app.Activity
import android.content.DialogInterface
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import app.base.BaseFileBean
import file.browser.FileBrowserLauncher
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.fileutils.FileDeleteHelper
import com.velvatra.common.fileutils.FileMediaHelper
import com.velvatra.common.fileutils.FileUtils2
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.KtAppUtils
import com.velvatra.common.utils.SnackBarUtils
import com.velvatra.common.utils.ToastUtils
import com.velvatra.fileoperate.copy.FileCopyHelper
import app.compat2.FeatureCompat
import app.compat2.MediaScanHelper
import data.PathFileWrapper
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder as AlertDialogBuilder
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object FileOperateUtil {

    /**
     * Matches the characters / : * ? " < > |, which sanitizeFileName strips from names.
     */
    private val invalidNameRegex = Regex("[/:*?\"<>|]")

    /**
     * Wraps dest in a bare bean so the shared space check can run on a plain path.
     */
    @JvmStatic
    fun isSpaceInsufficient(dest: String, size: Long): Boolean {
        val destFile = BaseFileBean().also { it.path = dest }
        // Only the first element of the space check decides the answer: true when space is short.
        return FileUtils2.checkEnoughSpace(destFile, size).first
    }

    /**
     * Returns (success, bean, code). A reused or new temp copy gives true, a bean and 111. Low
     * space or a cancelled copy gives false, null and 115.
     */
    @JvmStatic
    fun copyToTempFile(
        sourceBaseFile: BaseFileBean,
        destBaseFile: BaseFileBean
    ): Triple<Boolean, BaseFileBean?, Int> {
        FileLogger.debugWithTag(
            TAG,
            "copyToTempFileByDfm sourceBaseFile = $sourceBaseFile," + "destBaseFile=$destBaseFile"
        )
        // The temp target is the temp dir path followed directly by the source's full path. A
        // source bean with a null path falls back to the name temp.
        val sourceFile = File("${FileUtils2.getDfmTempDirPath()}${sourceBaseFile.path ?: "temp"}")

        // An existing temp copy is reused as it is, and success is returned without a space check
        // or any content comparison.
        if (!sourceFile.exists()) {
            // Before a new copy, the whole temp directory is deleted, so older temp copies are
            // removed first.
            FileUtils2.getDfmTempDirPath()?.let {
                FileLogger.debugWithTag(TAG, "deleteDfmTempDirectory sDFMToFileDirectoryPath=$it")
                val fileDeleteHelper = FileDeleteHelper()
                fileDeleteHelper.deleteFile(PathFileWrapper(it))
            }

            val checkEnoughSpace = FileUtils2.checkEnoughSpace(destBaseFile, sourceBaseFile.size)
            // first is false when space suffices, so the copy goes ahead only then.
            if (!checkEnoughSpace.first) {
                // The bytes are read from the bean's own path, which must be non-null here or the
                // !! throws.
                val sourceFileLocal = File(sourceBaseFile.path!!)
                val fileCopyHelper = FileCopyHelper
                val callback = object : FileCopyHelper.CopyListener() {
                    // If the copy helper calls commitFile, cancelSignal is replaced by one that
                    // always returns true. The check after copyFile then treats the copy as
                    // failed.
                    override fun commitFile(sourceFile: File, destFile: File): Boolean {
                        FileLogger.debugWithTag(TAG, "onError cancel $cancelSignal")
                        cancelSignal = { true }
                        return false
                    }

                    override fun onProgress(size: Long) {
                    }

                    // By default the copy counts as cancelled only when the current thread has
                    // been interrupted.
                    override var cancelSignal: () -> Boolean = {
                        Thread.currentThread().isInterrupted
                    }

                    override fun onCopyDone(sourceFile: File, destFile: File, verify: Boolean) {
                    }
                }
                // Parent directories of the temp target are created first, because the temp
                // directory may just have been deleted above.
                if (!Files.isDirectory(sourceFile.toPath().parent)) {
                    Files.createDirectories(sourceFile.toPath().parent)
                }
                fileCopyHelper.copyFile(sourceFileLocal, sourceFile, false, callback)
                // Any temp file left by a cancelled or failed copy is deleted before code 115 is
                // returned.
                if (callback.cancelSignal()) {
                    sourceFile.delete()
                    return Triple(false, null, 115)
                }
                // The bean points at the temp copy, and its size is taken from the source bean
                // rather than measured.
                return Triple(
                    true,
                    BaseFileBean().apply {
                        path = sourceFile.toString()
                        displayName = sourceFile.name
                        size = sourceBaseFile.size
                    },
                    111
                )
            } else {
                return Triple(false, null, 115)
            }
        } else {
            return Triple(
                true,
                BaseFileBean().apply {
                    path = sourceFile.toString()
                    displayName = sourceFile.name
                    size = sourceBaseFile.size
                },
                111
            )
        }
    }

    @JvmStatic
    fun createSaveFailDialog(activity: Activity): AlertDialog {
        // The positive button launches the system cleanup through KtAppUtils, and the negative
        // button only dismisses.
        val dialog = AlertDialogBuilder(activity)
            .setTitle(activity.getString(FileManagerStringIds.phone_storage_can_not_save))
            .setPositiveButton(
                FileManagerStringIds.garbage_cleanup
            ) { dialog, which -> openGarbageCleanup(activity, dialog, which) }
            .setNegativeButton(FileManagerStringIds.alert_dialog_cancel, null)
            .create()
        // Touches outside the dialog do not dismiss it.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    /**
     * 打开系统垃圾清理应用
     */
    private fun openGarbageCleanup(activity: Activity, dialog: DialogInterface, which: Int) {
        KtAppUtils.startGarbageCleanup(activity)
    }

    @JvmStatic
    fun showDragNotSupportedToast() {
        ToastUtils.showLongToast(FileManagerStringIds.drag_not_support_position)
    }

    @JvmStatic
    fun dropFileNotice(activity: Activity, path: String?) {
        val successResId = FileManagerStringIds.drag_in_success
        // With a path, the snackbar's action opens the file browser at that path. Without one,
        // only a toast is shown.
        if (path != null) {
            SnackBarUtils.showSnackBar(
                activity,
                successResId,
                FileManagerStringIds.drag_preview
            ) { view ->
                openDropFileNotice(activity, path, view)
            }
        } else {
            ToastUtils.showLongToast(successResId)
        }
    }

    private fun openDropFileNotice(activity: Activity, path: String, view: View) {
        val fileBrowserLauncher = Injector.injectFactory<FileBrowserLauncher>()
        // If no FileBrowserLauncher is injected, tapping the action does nothing.
        fileBrowserLauncher?.startFileBrowserFragment(activity, path)
    }

    @JvmStatic
    private fun sanitizeFileName(name: String): String {
        // Strips invalid characters, then replaces a leading dot. For example, "a:b.txt" becomes
        // "ab.txt" and ".hidden" becomes "_hidden". An empty result, "." or "???" all become "_".
        return name.replace(invalidNameRegex, "").ifEmpty { "_" }.let {
            if (it.startsWith(".")) {
                if (it.length == 1) "_" else "_" + it.substring(1)
            } else {
                it
            }
        }
    }

    @JvmStatic
    fun createTextCacheFileBean(text: String, activity: Activity, fileName: String): BaseFileBean {
        return BaseFileBean().apply {
            // The text's hash names a per-text subfolder, so different texts with the same file
            // name get different paths and equal texts share one. Nothing is written here.
            path =
                "${activity.cacheDir.absolutePath}${File.separator}${text.hashCode()}${File.separator}${fileName}"
            // Kotlin's toByteArray encodes as UTF-8, so size counts bytes. For example, "héllo" is
            // 6.
            size = text.toByteArray().size.toLong()
            displayName = fileName
            thumbnailPath = text.hashCode().toString()
            isDir = false
            // localPath holds the text content itself, not a file path.
            localPath = text
        }
    }

    @JvmStatic
    fun getBaseFileBeanForUri(activity: Activity, sourceUri: Uri): BaseFileBean {
        // The display name, size and path all come from the content query for the URI.
        val fileInfo = FileMediaHelper.queryFileInfo(activity, sourceUri)

        val uri = sourceUri
        // A missing display name becomes "" and is then sanitized to "_".
        val fileName = sanitizeFileName(fileInfo.displayName ?: "")
        // The cache target is keyed by the URI's hash. The file is neither created nor copied
        // here.
        val path =
            "${activity.cacheDir.absolutePath}${File.separator}${uri.hashCode()}${File.separator}${fileName}"
        val size = fileInfo.size

        return BaseFileBean().apply {
            this.path = path
            this.uri = uri
            this.size = size
            this.displayName = fileName
            this.thumbnailPath = uri.hashCode().toString()
        }.apply {
            FileLogger.debugWithTag(
                TAG,
                "getBaseFileBeanForUri name = ${fileInfo.displayName}, $fileName, size = ${fileInfo.size} uri = $sourceUri"
            )
        }
    }

    @JvmStatic
    fun generateTransferFileName(index: Int, ext: String): String {
        val date = Date()
        // Gives names like Transfer Dock_Text_<14-digit timestamp>.txt for index 0 and Transfer
        // Dock_Text_<timestamp>_2.txt for index 2. Locale.CHINA fixes the formatting locale, while
        // the time zone stays the device default.
        val dateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)
        return if (index == 0) {
            "Transfer Dock_Text_${dateFormat.format(date)}${ext}"
        } else {
            "Transfer Dock_Text_${dateFormat.format(date)}_${index}${ext}"
        }
    }

    @JvmStatic
    fun createFileBean(path: String): BaseFileBean {
        return BaseFileBean().apply {
            val file = File(path)
            this.path = path
            this.isDir = false
            // File.length() returns 0 for a path that does not exist, so a missing file gets size
            // 0.
            this.size = file.length()
            this.displayName = file.name
        }
    }

    @JvmStatic
    fun createFolderBean(folderPath: String): BaseFileBean {
        return BaseFileBean().apply {
            val file = File(folderPath)
            this.path = folderPath
            this.isDir = true
            this.size = file.length()
            this.displayName = file.name
        }
    }

    @JvmStatic
    fun getMediaFileBeanForUri(activity: Activity, sourceUri: Uri): BaseFileBean {
        val fileInfo = FileMediaHelper.queryFileInfo(activity, sourceUri)
        val uri = sourceUri
        val fileName = sanitizeFileName(fileInfo.displayName ?: "")
        // Unlike getBaseFileBeanForUri, the path here is the one the query reports, or empty when
        // none is known, not a cache location.
        val path = fileInfo.path ?: ""
        val size = fileInfo.size

        return BaseFileBean().apply {
            this.path = path
            this.uri = uri
            this.size = size
            this.displayName = fileName
            this.thumbnailPath = uri.hashCode().toString()
        }.apply {
            FileLogger.debugWithTag(
                TAG,
                "getMediaFileBeanForUri name = ${fileInfo.displayName}, $fileName, size = ${fileInfo.size} uri = $sourceUri"
            )
        }
    }

    @JvmStatic
    fun showDragSavedFailToast() {
        ToastUtils.showLongToast(FileManagerStringIds.drag_saved_fail)
    }

    @JvmStatic
    fun saveTextToFile(text: String, path: Path, callback: FileCopyHelper.CopyListener) {
        val buffer = text.toByteArray()
        val size = buffer.size.toLong()
        val destFile: File = path.toFile()
        var fos: FileOutputStream? = null
        try {
            // FileOutputStream creates or truncates the target. If it cannot be opened, only
            // commitFile is called, with the target as both source and dest.
            fos = FileOutputStream(destFile)
        } catch (e: IOException) {
            callback.commitFile(path.toFile(), path.toFile())
            FileLogger.debugWithTag("FileOperateApi", "saveFile e = $e")
            return
        }
        try {
            // On success the file goes to the media scanner, the full byte count is added as
            // progress, and onCopyDone is called with verify false, in that order.
            fos.write(buffer)
            MediaScanHelper.sendMediaScanner(destFile.absolutePath, "_save")
            callback.addProgress(size)
            callback.onCopyDone(path.toFile(), path.toFile(), false)
        } catch (e: IOException) {
            // Write failures are reported the same way as open failures, and onCopyDone is then
            // not called.
            callback.commitFile(path.toFile(), path.toFile())
            FileLogger.debugWithTag("FileOperateApi", "saveFile e = $e")
        } finally {
            // Close errors are only logged and do not change the outcome already reported to the
            // listener.
            try {
                fos?.close()
            } catch (e: IOException) {
                FileLogger.debugWithTag("FileOperateApi", "handleSendTextFile e = $e")
            }
        }
    }

    @JvmStatic
    fun savedFileNotice(activity: Activity, page: String?) {
        val successResId = FileManagerStringIds.drag_saved_success
        if (page != null) {
            // The panel-scoped snackbar is used only when the activity implements SnackBarHost and
            // supplies a non-null parent.
            val snackBarParent: ViewGroup? = (activity as? SnackBarUtils.SnackBarHost)?.getSnackBarParent()
            if (snackBarParent == null) {
                // 使用 Activity 作为父容器
                SnackBarUtils.showSnackBar(
                    activity,
                    successResId,
                    FileManagerStringIds.drag_preview
                ) { view ->
                    openSavedFileNotice(activity, page, view)
                }
            } else {
                // 使用 SnackBarHost 提供的父容器
                SnackBarUtils.showSnackBarInPanel(
                    activity, snackBarParent, successResId,
                    FileManagerStringIds.drag_preview
                ) { view ->
                    openSavedFileNoticeInGroup(activity, page, view)
                }
            }
        } else {
            ToastUtils.showLongToast(successResId)
        }
    }

    private fun openSavedFileNotice(activity: Activity, page: String, view: View) {
        val fileBrowserLauncher = Injector.injectFactory<FileBrowserLauncher>()
        // Opens the file browser at page, but only if a launcher is injected.
        fileBrowserLauncher?.startFileBrowserFragment(activity, page)
    }

    private fun openSavedFileNoticeInGroup(activity: Activity, page: String, view: View) {
        val fileBrowserLauncher = Injector.injectFactory<FileBrowserLauncher>()
        fileBrowserLauncher?.startFileBrowserFragment(activity, page)
    }

    @JvmStatic
    fun showStorageSaveFailure(activity: Activity) {
        // A dialog with a cleanup action is shown only when FeatureCompat.getPairFlags() is
        // non-null. Otherwise a short toast shows the same message.
        if (FeatureCompat.getPairFlags() != null) {
            createSaveFailDialog(activity).show()
        } else {
            ToastUtils.showShortToastText(activity.getString(FileManagerStringIds.phone_storage_can_not_save))
        }
    }

    private const val TAG = "FileOperateUtil"
}
