/*
 * Extends the copy observer with the results specific to a cut: it asks for confirmation when the
 * operation needs it and reports a finished move. handleCustomResult routes by result code. Code
 * 100 builds and shows a dialog through CutDialogFactory, code -1000 reports success, and other
 * codes mostly go to the parent. The single confirmDialog field holds the current prompt; it
 * counts toward isShowing and is dismissed and cleared in recycle before the parent cleans up.
 */
package com.velvatra.fileoperate.cut

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import com.velvatra.common.R
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import com.velvatra.common.utils.SnackBarUtils
import com.velvatra.common.utils.ToastUtils
import com.velvatra.fileoperate.copy.FileCopyObserver
import file.browser.FileBrowserLauncher

/**
 * Base observer for file cut operations.
 *
 * Shows the move confirmation dialog and the message once the move has finished.
 */
abstract class FileCutObserver(activity: Activity) : FileCopyObserver(activity) {

    override val tag: String = "FileCutObserver"

    var confirmDialog: Dialog? = null

    /**
     * The open confirm prompt counts as this observer showing UI, even when the parent shows
     * nothing.
     */
    override fun isShowing(): Boolean = super.isShowing() || confirmDialog?.isShowing == true

    /**
     * Shows the move confirmation dialog for the given [CutConfirmBean],
     * dismissing the one shown before.
     */
    fun showConfirmDialog(context: Context, bean: CutConfirmBean) {
        // Dismissing first keeps at most one prompt open, since the field can only track the
        // newest one.
        confirmDialog?.dismiss()
        confirmDialog = CutDialogFactory.createDialog(context, bean)
        confirmDialog?.show()
    }

    override fun handleCustomResult(context: Context, result: Pair<*, *>): Boolean {
        val code = result.first
        // The Boolean result says whether the code was consumed. Code 100 always returns true,
        // code -1000 returns false even after showing its message, and other codes mostly defer to
        // the parent.
        return when {
            // the cut needs the user's confirmation
            code == 100 -> {
                // A second value that is not a CutConfirmBean shows nothing but still counts as
                // handled.
                if (result.second is CutConfirmBean) {
                    showConfirmDialog(context, result.second as CutConfirmBean)
                }
                true // handled
            }

            code == -1001 -> {
                // For code -1001, a second value of 4 returns false and skips the parent handler.
                // Any other value, including null, goes to super.handleCustomResult.
                if (result.second != 4) {
                    super.handleCustomResult(context, result)
                } else {
                    false
                }
            }

            // the move has finished
            code == -1000 -> {
                // The second value is expected as Pair(destPath, isDragEnv); anything else leaves
                // both null, which leads to a plain move_success toast.
                val pair = result.second as? Pair<*, *>
                val destPath = pair?.first
                val isDragEnv = pair?.second as? Boolean

                // Only an explicit true picks the drag text; false or null both give move_success.
                val messageResId = if (isDragEnv == true) {
                    R.string.drag_in_success
                } else {
                    R.string.move_success
                }

                // With a destination path, the snackbar action opens it
                if (context is Activity && destPath is String) {
                    // The snackbar action opens destPath through a launcher from LazyResolver; if
                    // none is resolved, the action does nothing.
                    SnackBarUtils.showSnackBarByResId(context, messageResId) {
                        LazyResolver.injectFactory<FileBrowserLauncher>()
                            ?.startFileBrowserActivity(context, destPath)
                    }
                } else {
                    // A context that is not an Activity, or a missing path, falls back to a long
                    // toast with no action.
                    ToastUtils.showLongToast(messageResId)
                }
                false
            }

            else -> super.handleCustomResult(context, result)
        }
    }


    /**
     * Carries what the dialog needs: type, file count and destination. The listeners are mutable
     * extras set after construction.
     */
    class CutConfirmBean(
        val type: Int,
        val moveFileSize: Int,
        var destPath: String?,
    ) {
        var positiveListener: DialogInterface.OnClickListener? = null
        var negativeListener: DialogInterface.OnClickListener? = null

        /**
         * Listeners are left out, so two beans that differ only in their listeners compare equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CutConfirmBean) return false
            if (type != other.type) return false
            if (moveFileSize != other.moveFileSize) return false
            if (destPath != other.destPath) return false
            return true
        }

        override fun hashCode(): Int {
            var result = type.hashCode()
            result = result * 31 + moveFileSize.hashCode()
            // A null destPath adds 0; for example type 0, size 2 and null give (0*31+2)*31+0 = 62.
            result = result * 31 + (destPath?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "CutConfirmBean(type=$type, moveFileSize=$moveFileSize, destPath=$destPath)"
        }

        companion object {
            const val TYPE_MOVE_CONFIRM = 0
        }
    }

    override fun recycle() {
        // runCatching makes a failing dismiss only logged, so the field is still cleared and
        // super.recycle still runs.
        runCatching {
            confirmDialog?.dismiss()
        }.onFailure {
            FileLogger.errorWithTag(tag, "recycle ${it.message}")
        }
        confirmDialog = null
        super.recycle()
    }
}
