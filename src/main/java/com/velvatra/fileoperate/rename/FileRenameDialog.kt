/*
 * Shows a name-entry dialog for a BaseFileBean, where type 1 creates a folder and types 2 and 3
 * use the rename titles, and picks the title, hint, default text and selection from the type.
 * onDialogDismissed builds and shows the alert, then setupInputView sets checkRenameType as the
 * confirm action and fills the field. On confirm, checkRenameType runs the empty-name,
 * hidden-file, extension and existing-target checks in that order and stops at the first that
 * shows a tip. Only when all pass does it hand the trimmed name to renameBean.callback. Tips go
 * through showErrorTip, whose integer codes are the same ones the observer forwards.
 */
package com.velvatra.fileoperate.rename

import com.garberex.appcompat.dialog.COUIAlertDialogBuilder as AlertDialogBuilder
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.WindowManager
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.fileutils.FileUtils2
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.ViewUtils2
import com.velvatra.fileoperate.base.BaseFileNameDialog
import com.velvatra.fileoperate.rename.FileRenameObserver.FileRenameBean
import host.DimBehindHost
import app.animation.DialogAnimationUtils
import java.io.File
import java.util.Objects
import org.apache.commons.io.FilenameUtils

class FileRenameDialog(
    private val mContext: Context,
    val renameBean: FileRenameBean
) : BaseFileNameDialog(mContext) {

    // DRM文件不允许修改后缀名时置位
    private var isDrmExtensionLocked = false

    // 避免重复提示
    private var extensionWarningShown = false
    
    // 获取标题ID
    fun getTitleResId(): Int {
        // Types 2 and 3 choose the folder or file title from isSelected, which this dialog treats
        // as marking a folder (the hint and the empty-name tip do the same); every other type gets
        // the create-folder title.
        return when (renameBean.type) {
            2, 3 -> {
                if (renameBean.srcOrParentFile.isSelected) {
                    FileManagerStringIds.dialog_rename_folder_title
                } else {
                    FileManagerStringIds.dialog_rename_file_title
                }
            }
            1 -> {
                FileManagerStringIds.dialog_create_folder
            }
            else -> {
                FileManagerStringIds.dialog_create_folder
            }
        }
    }

    override fun onDialogDismissed() {
        // Builds and shows a new alert on each call; the positive button gets no listener here,
        // because setupInputView passes checkRenameType to setupDialog as the confirm action.
        val builder: AlertDialogBuilder = createAlertBuilder()
        builder.setTitle(getTitleResId())
        builder.setNegativeButton(FileManagerStringIds.dialog_cancel) { _: DialogInterface?, _: Int ->
            dismissAndHideInput()
        }
        builder.setOnCancelListener { _: DialogInterface? ->
            dismissAndHideInput()
        }
        builder.setPositiveButton(FileManagerStringIds.confirm, null)

        builder.setWindowGravity(DialogAnimationUtils.getDialogGravity(builder.context))
        builder.setWindowAnimStyle(DialogAnimationUtils.getDialogAnimStyle(builder.context, true))
        builder.setBlurBackground(true)
        
        confirmCallback = builder
        alertDialog = confirmCallback?.show()

        // Dimming is added only when the host context implements DimBehindHost, at a dim amount of
        // 0.3.
        if (mContext is DimBehindHost) {
            alertDialog?.window?.apply {
                addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                setDimAmount(0.3f)
            }
        }

        // Runs after alertDialog is assigned, since dismissAndHideInput and checkRenameType act
        // only through alertDialog.
        setupInputView()
    }

    fun createAlertBuilder(): AlertDialogBuilder {
        return AlertDialogBuilder(mContext, ViewUtils2.getAlertDialogStyleRes())
    }

    /**
     * Cancel path: reports the dialog through the callback's single-argument onClick and then
     * hides the keyboard; it does nothing if no dialog was shown.
     */
    fun dismissAndHideInput() {
        alertDialog?.let {
            renameBean.callback?.onClick(it)
            editText?.let { input -> hideKeyboard(input) }
        }
    }

    /**
     * Example: renaming a file to its current name gives the source's own path, so the target is
     * not counted as existing even though the file is there.
     */
    fun isTargetFileExists(file: File): Boolean {
        return !Objects.equals(file.absolutePath, renameBean.srcOrParentFile.path) && file.exists()
    }

    fun setupInputView() {
        setupDialog { checkRenameType() }

        editText?.setHint(getHintResId())
        editText?.setEllipsize(TextUtils.TruncateAt.END)

        //历史记录恢复业务
        if (restoreSavedText()) {
            return
        }

        val defaultName = when (renameBean.type) {
            1 -> {
                val baseName = mContext.resources.getString(FileManagerStringIds.dialog_create_folder)
                FileUtils2.createUniqueFileBean(
                    renameBean.srcOrParentFile,
                    baseName,
                    ""
                )?.displayName
            }
            2, 3 -> {
                renameBean.srcOrParentFile.displayName
            }
            else -> {
                null
            }
        }

        // 设置字符限制
        limitMode = defaultName?.length ?: 0

        // 设置默认名称
        editText?.setText(defaultName)
        
        // 设置选择范围：
        // 1. 文件夹重命名和新建全选
        // 2. 文件重命名选择文件名部分（不包含后缀）
        val isDirectory = renameBean.srcOrParentFile.path?.let { path ->
            JavaFileHelper.runSafely({ File(path).isDirectory }, true)
        } ?: false
        
        when {
            // 文件夹重命名或新建文件夹时全选
            renameBean.type == 1 ||
                    isDirectory ||
                    renameBean.type == 3 -> {
                editText?.selectAll()
            }
            // 文件重命名时只选择文件名部分
            else -> {
                // Example: in "report.pdf" the last dot is at 6, so characters 0 to 5 ("report")
                // are selected; ".nomedia" has its dot at 0 and is selected whole.
                val lastDotIndex = editText?.text?.lastIndexOf('.') ?: -1
                if (lastDotIndex > 0) {
                    // 有后缀时，只选择文件名部分
                    editText?.setSelection(0, lastDotIndex)
                } else {
                    // 没有后缀时全选
                    editText?.selectAll()
                }
            }
        }
    }

    fun checkRenameType() {
        // The empty-name tip is 4 (folder) when isSelected is set, else 3 (file).
        if (TextUtils.isEmpty(getTrimmedText())) {
            showErrorTip(if (renameBean.srcOrParentFile.isSelected) 4 else 3)
            return
        }
        // The hidden-file and extension checks return true the first time they show a tip, so a
        // confirm that triggers one stops here and the user has to confirm again.
        if (checkHiddenFileTip()) {
            return
        }
        //修改后缀名提示
        if (isExtensionChanged()) {
            return
        }
        // Only types 1 and 2 build a target path, so other types skip the existence check; type 1
        // joins the name to the parent, type 2 to the source's parent directory.
        val renamePath = when (renameBean.type) {
            1 -> {
                File(renameBean.srcOrParentFile.path, getTrimmedText())
            }
            2 -> {
                val oldFile = File(renameBean.srcOrParentFile.path)
                File(oldFile.parentFile, getTrimmedText())
            }
            else -> null
        }
        // runSafely falls back to true, so an existence check that throws is treated as an
        // existing target and blocks the confirm. A rename shows tip 6 when the clash is a folder
        // and 5 otherwise; a new folder always shows 6.
        if (renamePath != null && JavaFileHelper.runSafely({ isTargetFileExists(renamePath) }, true)) {
            when (renameBean.type) {
                1 -> {
                    showErrorTip(6)
                }
                2 -> {
                    showErrorTip(
                        if (JavaFileHelper.runSafely({ renamePath.isDirectory }, false)) 6
                        else 5
                    )
                }
            }
            return
        }
        // Without a callback, valid input just closes the dialog.
        val listener = renameBean.callback
        if (listener != null) {
            alertDialog?.let {
                listener.onClick(it, DialogInterface.BUTTON_POSITIVE, getTrimmedText())
            }
        } else {
            dismissDialog()
        }
    }

    /**
     * Returns true only when it showed a tip that should stop this confirm; only type 2 renames of
     * non-folders to a different name are checked.
     */
    fun isExtensionChanged(): Boolean {
        if (renameBean.type != 2) {
            return false
        }

        val newName = getTrimmedText()
        if (renameBean.srcOrParentFile.isSelected ||
            TextUtils.equals(renameBean.srcOrParentFile.displayName, newName)) {
            return false
        }

        val index = newName.lastIndexOf('.')
        // Takes the text after the last dot, or an empty string when there is no dot.
        val newEx = if (index == -1 || index == newName.length) "" else newName.substring(index + 1)
        // Example: renaming "photo.jpg" to "photo.PNG" gives "PNG", which does not end in "jpg",
        // so a warning follows; "photo.JPG" matches when case is ignored. A source with no
        // extension gives an empty string, which every newEx ends with, so it never warns.
        if (newEx.endsWith(FilenameUtils.getExtension(renameBean.srcOrParentFile.displayName), true) ) {
            return false
        }

        FileLogger.d(TAG, "needModifyingExtensionNameWarn: ext changed")
        // DRM文件
        if (renameBean.srcOrParentFile.localType == FileTypeHelper.TYPE_DRM) {
            showErrorTip(1)
        } else {
            if (extensionWarningShown) {
                return false
            }
            extensionWarningShown = true
            showErrorTip(2)
        }
        return true
    }

    /**
     * Type 2 only: when a visible name becomes a dot name, the first confirm shows tip 10 and is
     * blocked; later confirms pass.
     */
    fun checkHiddenFileTip(): Boolean {
        if (renameBean.type != 2) {
            return false
        }
        if (!FileVisibility.isDotName(renameBean.srcOrParentFile.displayName) &&
            FileVisibility.isDotName(getTrimmedText())) {
            if (hideTipShown) {
                return false
            }
            hideTipShown = true
            showErrorTip(10)
            return true
        }
        return false
    }

    private var hideTipShown = false

    fun getHintResId(): Int {
        return when (renameBean.type) {
            1 -> {
                FileManagerStringIds.enter_folder_name
            }
            else -> {
                if (renameBean.srcOrParentFile.isSelected) {
                    FileManagerStringIds.enter_folder_name
                } else {
                    FileManagerStringIds.enter_file_name
                }
            }
        }
    }

    /**
     * Maps a tip code to a string and passes it to inputView; any code not listed falls back to
     * the unsupported-character message. Nothing is shown when resources are null.
     */
    fun showErrorTip(tipType: Int) {
        val res = mContext.resources ?: return
        val tip = when (tipType) {
            2 -> {
                res.getString(FileManagerStringIds.warning_modify_extention_file_name)
            }

            3 -> {
                res.getString(FileManagerStringIds.enter_file_name)
            }

            5 -> {
                res.getString(FileManagerStringIds.toast_file_exist)
            }

            6 -> {
                res.getString(FileManagerStringIds.toast_folder_exist)
            }
            7 -> {
                res.getString(FileManagerStringIds.toast_create_folder_error)
            }
            8 -> {
                res.getString(FileManagerStringIds.toast_file_name_deep_path)
            }
            4 -> {
                res.getString(FileManagerStringIds.enter_folder_name)
            }

            1 -> {
                isDrmExtensionLocked = true
                setPositiveEnabled(false)
                res.getString(FileManagerStringIds.string_drm_unable_to_modify_extension)
            }
            10 -> {
                res.getString(FileManagerStringIds.tips_the_file_will_be_hide_after_rename)
            }
            else -> {
                res.getString(FileManagerStringIds.unsupported_input_the_char)
            }
        }
        inputView?.J(tip)
    }

    override fun applyMaxCount() {
        when (renameBean.type) {
            2 -> {
                // Other types, and names within the limit, always get the base limit.
                if ((renameBean.srcOrParentFile.displayName?.length ?: 0) > getMaxCharLength()) {
                    //original length > max length, keep the original name without applying the limit
                    return
                }
            }
        }
        super.applyMaxCount()
    }

    companion object {
        private const val TAG: String = "FileRenameDialog"
    }
}
