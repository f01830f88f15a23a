/*
 * Gathers details for a list of files in the background and reports them to FileDetailObserver
 * through notifyObserver. A single item is first checked for existence and bound with its name,
 * path, time and labels. The bean is then sent, and sizes and counts are summed into it. The
 * bean's dismiss listener links the dialog back to the task.
 */
package com.velvatra.fileoperate.detail

import android.content.DialogInterface
import androidx.lifecycle.LifecycleOwner as p_2
import app.base.BaseFileBean
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.fileoperate.detail.FileDetailObserver.FileDetailBean
import com.oplus.filemanager.provider.FileLabelMappingDBHelper
import com.oplus.filemanager.provider.FileLabelMappingRecycleDbHelper
import app.fileaction2.BaseFileAction
import java.io.File

class FileDetailTask(
    lifecycle: p_2,
    originFiles: List<BaseFileBean>,
    useDocumentProvider: Boolean = false
) : BaseFileAction(lifecycle) {

    companion object {
        private const val TAG = "FileActionDetail"
    }

    private var files: ArrayList<BaseFileBean>
    private val detail: FileDetailBean = FileDetailBean()

    init {
        files = ArrayList(originFiles)
        // Cancels only while the bean is active, then detaches itself so the cancel happens at
        // most once.
        detail.dismissListener = DialogInterface.OnDismissListener { _ ->
            if (detail.active) {
                cancel()
            }
            detail.dismissListener = null
        }
        detail.useDocumentProvider = useDocumentProvider
    }

    override fun notifyDismissed() {
        files.clear()
        super.notifyDismissed()
    }

    override fun onRecycle() {
        detail.clearDismissListener()
        super.onRecycle()
    }

    override fun doInBackground(): Boolean {
        if (files.isNullOrEmpty()) {
            FileLogger.debugWithTag(TAG, "source file/directory is null or empty")
            return false
        }
        val count = files.size
        // Only a single item gets the existence check, info binding and label lookup; with several
        // items those fields stay empty.
        if (count == 1) {
            val bean = files[0]
            if (!JavaFileHelper.exists2(bean)) {
                notifyObserver(1)
                return false
            }
            detail.bindFileInfo(files[0])
            loadMediaIds(detail)
        }
        // The bean is sent before any size is summed; counts and totals are filled in afterwards.
        notifyObserver(0, detail)
        // 0: single file, 1: single directory, 2: several items
        detail.type = when {
            // A folder is walked with collectFolderSize; others are added as single files.
            count == 1 -> if (files[0].isSelected) 1 else 0
            else -> 2
        }
        for (bean in files) {
            // Cancelling returns false and leaves partial totals in the bean.
            if (isCancelled()) {
                return false
            }
            if (bean.isSelected) {
                bean.path?.takeIf { it.isNotEmpty() }?.let { collectFolderSize(File(it)) }
            } else {
                detail.itemCount++
                detail.totalSize += bean.size
            }
        }
        return true
    }

    fun loadMediaIds(fileDetailBean: FileDetailBean) {
        val filePath = fileDetailBean.filePath ?: return
        // With the document provider, the recycle mapping is queried by mediaInfo, or by an empty
        // string when it is null; otherwise it is queried by filePath.
        val labels = if (fileDetailBean.useDocumentProvider) {
            FileLabelMappingRecycleDbHelper.queryLabelsByPath(fileDetailBean.mediaInfo ?: "")
        } else {
            FileLabelMappingDBHelper.getFileLabelsByPath(filePath)
        }
        val mediaIds = mutableListOf<Long>()
        val mediaNames = mutableListOf<String?>()
        labels?.forEach { label ->
            mediaIds.add(label.entityId)
            mediaNames.add(label.labelName)
        }
        // The lists are replaced rather than appended, so repeated calls do not duplicate labels,
        // and ids and names stay index-aligned.
        fileDetailBean.mediaIds.clear()
        fileDetailBean.mediaNames.clear()
        fileDetailBean.mediaIds.addAll(mediaIds)
        fileDetailBean.mediaNames.addAll(mediaNames)
    }

    fun collectFolderSize(file: File) {
        if (file.exists().not()) {
            return
        }
        // The directory itself counts toward totalSize and folderCount. Example: folder A holding
        // file b (10 bytes) and folder C holding d (5 bytes) adds 2 folders, 2 items and len(A) +
        // len(C) + 15 bytes.
        detail.totalSize += file.length()
        detail.folderCount++
        val list = JavaFileHelper.listJavaFiles(
            file,
            !FileVisibility.instance.isShowHiddenFiles && !detail.useDocumentProvider
        ) ?: return
        // The listing flag is true only when hidden files are not shown and the document provider
        // is off. A null list ends this level.
        for (f in list) {
            if (isCancelled()) {
                return
            }
            if (f.isDirectory) {
                collectFolderSize(f)
            } else {
                detail.itemCount++
                detail.totalSize += f.length()
            }
        }
    }

    override fun isShowing(): Boolean = super.isShowing() || detail.dialogShowing

    /**
     * Marking the bean inactive and dropping the listener stops a later dismiss from calling
     * cancel again.
     */
    override fun onCancelChanged(cancelled: Boolean) {
        files.clear()
        detail.let {
            it.active = false
            it.dismissListener = null
        }
        when(cancelled) {
            // A cancel re-sends the bean with code 0; any other change sends -1002, which makes
            // the observer dismiss the dialog.
            true -> notifyObserver(0, detail)
            else -> notifyObserver(-1002)
        }
    }
}
