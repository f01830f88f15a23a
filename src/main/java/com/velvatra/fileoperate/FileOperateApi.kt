package com.velvatra.fileoperate

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import app.base.BaseFileBean
import app.base.BaseSelectionViewModel
import app.db.entity.FileLabelMappingEntity
import app.fileoperate.DropHandler
import com.oplus.filemanager.provider.FileLabelMappingDBHelper
import com.velvatra.common.dragselection.action.SelectionChanges
import com.velvatra.common.fileutils.FileMediaHelper
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.MediaDurationUtil
import com.velvatra.fileoperate.copy.FileActionCopy
import com.velvatra.fileoperate.open.OpenFileFactory
import com.velvatra.fileoperate.save.FileActionSave
import data.PathFileWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ui.hooks.ActivityHook
import java.io.File

/**
 * The file operations that drag and drop, previews and the more-menu reach through Koin. Dropped
 * items arrive as [SelectionChanges]: content URIs (selected), texts (deselected), HTML texts
 * (removed), folder paths (checked) and file paths (unselected and added). Files that exist on
 * disk are copied; URIs without a readable file and texts are saved from their content.
 */
object FileOperateApi : DropHandler {
    private const val TAG = "FileOperateApi"

    override fun dropFiles(
        activity: Activity,
        dragData: SelectionChanges,
        destFilePath: String,
        type: Int,
        isDragWithoutSelection: Boolean,
        isDragValid: Boolean
    ) {
        FileLogger.debugWithTag(TAG, "dropFiles dest=$destFilePath type=$type")
        drop(activity, destFilePath) { filterFiles(collectFiles(activity, dragData, true)) }
    }

    override fun dropPrivacyFiles(activity: Activity, dragData: SelectionChanges, destPath: String) {
        FileLogger.debugWithTag(TAG, "dropPrivacyFiles dest=$destPath")
        drop(activity, destPath) { collectFiles(activity, dragData, true, resolveUris = false) }
    }

    override fun handleDragFromFragment(activity: Activity, dragData: SelectionChanges, destPath: String) {
        FileLogger.debugWithTag(TAG, "handleDragFromFragment dest=$destPath")
        drop(activity, destPath) { collectFiles(activity, dragData, true, resolveUris = false) }
    }

    override fun collectFiles(activity: Activity, dragData: SelectionChanges, isDrop: Boolean): ArrayList<BaseFileBean> =
        collectFiles(activity, dragData, isDrop, resolveUris = true)

    /**
     * With [resolveUris] a media URI whose file exists becomes that file; otherwise it is read
     * through the URI. Texts become cache files only for a drop, as counting needs no file.
     */
    private fun collectFiles(
        activity: Activity,
        dragData: SelectionChanges,
        isDrop: Boolean,
        resolveUris: Boolean
    ): ArrayList<BaseFileBean> {
        val files = ArrayList<BaseFileBean>()
        dragData.selectedItems.forEach { uri ->
            val path = if (resolveUris) mediaPathOf(activity, uri) else null
            files.add(if (path != null) PathFileWrapper(path) else FileOperateUtil.getBaseFileBeanForUri(activity, uri))
        }
        (dragData.checkedItems + dragData.unselectedItems + dragData.addedItems).forEach {
            files.add(PathFileWrapper(it))
        }
        if (isDrop) {
            dragData.deselectedItems.forEachIndexed { index, text ->
                files.add(FileOperateUtil.createTextCacheFileBean(text, activity, FileOperateUtil.generateTransferFileName(index, ".txt")))
            }
            dragData.removedItems.forEachIndexed { index, html ->
                files.add(
                    FileOperateUtil.createTextCacheFileBean(html.toString(), activity, FileOperateUtil.generateTransferFileName(index, ".html"))
                )
            }
        }
        return files
    }

    private fun mediaPathOf(activity: Activity, uri: Uri): String? = runCatching {
        FileMediaHelper.queryFileInfo(activity, uri).path?.takeIf { File(it).exists() }
    }.getOrNull()

    /**
     * Drops files that no longer exist on disk; files read from a URI or a text have no file yet
     * and stay.
     */
    override fun filterFiles(files: ArrayList<BaseFileBean>): ArrayList<BaseFileBean> =
        files.filterTo(ArrayList()) { it !is PathFileWrapper || File(it.path ?: "").exists() }

    override fun parseLocalPaths(activity: Activity, dragData: SelectionChanges, isDrop: Boolean): ArrayList<String> =
        collectFiles(activity, dragData, isDrop).filterIsInstance<PathFileWrapper>().mapNotNullTo(ArrayList()) { it.path }

    override fun filterPaths(paths: ArrayList<String>): ArrayList<String> =
        paths.filterTo(ArrayList()) { File(it).exists() }

    /**
     * Paths already under the label are skipped.
     */
    override fun addFilesToLabel(activity: Activity, labelId: Long, paths: ArrayList<String>) {
        val now = System.currentTimeMillis()
        val entities = paths.filter { FileLabelMappingDBHelper.getFileByLabelIdAndPath(labelId, it) == null }.map { path ->
            val file = PathFileWrapper(path)
            FileLabelMappingEntity(
                0L,
                labelId,
                path,
                file.localType,
                FileTypeHelper.getMimeType(activity, path) ?: "",
                MediaDurationUtil.getDuration(file),
                now
            )
        }
        FileLogger.debugWithTag(TAG, "addFilesToLabel label=$labelId add=${entities.size}")
        FileLabelMappingDBHelper.insertFileLabelMappingEntities(entities)
    }

    override fun createActivityHook(lifecycle: Lifecycle, requestCode: Int, viewModel: BaseSelectionViewModel): ActivityHook =
        NormalFileOperateController(lifecycle, requestCode, viewModel)

    override fun getOpenIntent(context: Context, localType: Int, uri: Uri, path: String): Intent? =
        OpenFileFactory.getOpenFileIntent(context, localType, uri, path)

    /**
     * Collects on IO, then copies the files that exist into [destPath] and saves the rest from
     * their content. The activity must be a ComponentActivity.
     */
    private fun drop(activity: Activity, destPath: String, collect: () -> ArrayList<BaseFileBean>) {
        val owner = activity as? ComponentActivity ?: return
        owner.lifecycleScope.launch(Dispatchers.IO) {
            val (onDisk, byContent) = collect().partition { File(it.path ?: "").exists() }
            withContext(Dispatchers.Main) {
                val dest = PathFileWrapper(destPath)
                if (onDisk.isNotEmpty()) {
                    FileActionCopy(owner, onDisk, dest).attachObserver(CopyActionObserver(activity))
                }
                if (byContent.isNotEmpty()) {
                    FileActionSave(owner, byContent, dest).attachObserver(CopyActionObserver(activity))
                }
            }
        }
    }
}
