/*
 * Shows and closes the delete confirm dialog in response to CloudFileDeleteAction's notices.
 * handleCustomResult routes by the first element of the result pair: 0 with a FileDeleteBean
 * builds dialog2, while -1000, -1001 and -1002 close it. Both the Delete and Cancel buttons call
 * the bean's listener. isShowing and recycle take dialog2 into account alongside the base class's
 * own dialog.
 */
package app.elvafen

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder as AlertDialogBuilder
import app.fileaction2.BaseFileActionObserver
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.StringResources
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.ToastUtils

abstract class CloudFileDeleteObserver(activity: Activity) : BaseFileActionObserver(activity) {
    /**
     * Holds the most recent confirm dialog; each showDeleteConfirmDialog call replaces it.
     */
    var dialog2: Dialog? = null
    /**
     * A count of 1 uses the singular title; any other count uses the plural resource with count as
     * quantity and format argument, so 3 gives getQuantityString(id, 3, 3).
     */
    private fun getDeleteTitle(context: Context, count: Int): String? {
        var title: String?
        if (count == 1) {
            title = context.getString(FileManagerStringIds.delete_docs_confirm_title)
        } else {
            title = context.resources.getQuantityString(
                StringResources.delete_several_docs_confirm_title,
                count,
                count
            )
        }
        return title
    }

    /**
     * The second element is the action's authorized flag sent with -1001; a non-Boolean value
     * reads as null.
     */
    fun handleDeleteResult(result: Pair<*, *>) {
        dismissDialog2()
        val success: Boolean? = result.second as? Boolean
        if (success == null || success) {
            ToastUtils.showShortToast(FileManagerStringIds.delete_docs_failure)
        }
    }

    /**
     * Does nothing when no dialog was built or it is already closed, so several paths can call it.
     */
    fun dismissDialog2() {
        if (dialog2 != null && dialog2!!.isShowing) {
            dialog2!!.dismiss()
        }
    }

    /**
     * Only the source "tencent" gets the Tencent Docs label; any other source gets the calviro
     * label. The plural form passes count as a string, then the source label.
     */
    private fun getDeleteDescription(context: Context, deleteBean: FileDeleteBean): String? {
        val source: String = if (deleteBean.isTencent) {
            context.getString(FileManagerStringIds.tencent_docs)
        } else {
            context.getString(FileManagerStringIds.calviro)
        }
        val desc: String = if (deleteBean.count == 1) {
            context.getString(FileManagerStringIds.delete_docs_confirm_desc, source)
        } else {
            context.resources.getQuantityString(
                StringResources.delete_several_docs_confirm_desc,
                deleteBean.count,
                deleteBean.count.toString(),
                source
            )
        }
        return desc
    }

    fun showDeleteConfirmDialog(context: Context, deleteBean: FileDeleteBean) {
        FileLogger.debugWithTag(TAG, "showDeleteConfirmDialog $deleteBean")
        // setCancelable(false) keeps back presses and outside touches from closing the dialog, so
        // the user picks Delete or Cancel, and the action's onDialogClick tells them apart by
        // which.
        dialog2 = AlertDialogBuilder(context)
            .setCancelable(false)
            .setOnCancelListener { _: DialogInterface? ->
                deleteBean.onClickListener
            }
            .setTitle(getDeleteTitle(context, deleteBean.count))
            .setMessage(getDeleteDescription(context, deleteBean))
            .setNeutralButton(
                FileManagerStringIds.menu_file_list_delete,
                deleteBean.onClickListener
            )
            .setNegativeButton(
                FileManagerStringIds.alert_dialog_cancel,
                deleteBean.onClickListener
            )
            .show()
    }

    override fun isShowing(): Boolean {
        // && binds tighter than ||, so this is true when the base dialog shows or when dialog2
        // exists and shows.
        return super.isShowing() || dialog2 != null && dialog2!!.isShowing
    }

    override fun handleCustomResult(context: Context, result: Pair<*, *>): Boolean {
        FileLogger.debugWithTag(TAG, "onChanged $result")
        // Code 0 is reported as handled even when the payload is not a FileDeleteBean; every other
        // code returns false.
        if (result.first == 0) {
            if (result.second is FileDeleteBean) {
                showDeleteConfirmDialog(context, result.second as FileDeleteBean)
            }
            return true
        }

        if (result.first == -1001) {
            handleDeleteResult(result)
            return false
        }

        if (result.first == -1000
            || result.first == -1002
        ) {
            dismissDialog2()
        }
        return false
    }

    /**
     * Closes dialog2 before the base class cleans up.
     */
    override fun recycle() {
        dismissDialog2()
        super.recycle()
    }

    class FileDeleteBean(val count: Int, val source: String, val onClickListener: DialogInterface.OnClickListener?) {
        /**
         * Exact, case-sensitive match on the source string.
         */
        val isTencent: Boolean
            get() = "tencent" == this.source

        /**
         * Beans are equal when count, source and listener match, with the listener compared by its
         * own equals and two nulls counting as equal; hashCode mixes the same three fields so that
         * equal beans hash alike.
         */
        override fun equals(o: Any?): Boolean {
            if (this === o) return true
            if (o !is FileDeleteBean) return false
            val that = o
            if (count != that.count) return false
            if (source != that.source) return false
            if (if (onClickListener != null) onClickListener != that.onClickListener else that.onClickListener != null) {
                return false
            }
            return true

        }

        override fun hashCode(): Int {
            var result = count.hashCode()
            result = 31 * result + source.hashCode()
            result = 31 * result + (onClickListener?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "FileDeleteBean(" +
                    "count=" + count +
                    ", source=" + source +
                    ", onClickListener=" + onClickListener +
                    ')'
        }
    }

    companion object {
        private const val TAG = "CloudFileDeleteObserver"
    }
}
