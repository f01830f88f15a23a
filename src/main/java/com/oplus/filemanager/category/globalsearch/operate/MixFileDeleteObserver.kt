/*
 * Shows and dismisses a delete-confirmation dialog in response to action results passed to
 * handleCustomResult. A result whose first element is 0 and whose second is a FileDeleteBean
 * builds the dialog from the bean's count and listener. States -1000, -1001 and -1002 dismiss it,
 * and -1001 also shows a failure toast. The dialog is held in deleteDialog so that isShowing,
 * recycle and later results can reach it.
 */
package com.oplus.filemanager.category.globalsearch.operate

import com.garberex.appcompat.dialog.COUIAlertDialogBuilder as AlertDialogBuilder
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.SpannableStringBuilder
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat
import app.clicklink.LinkTouchMovement
import ui.span.ColorClickableSpan
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.StringResources
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.ToastUtils
import app.compat2.FeatureCompat
import feedback.FeedbackEntryPoint
import app.fileaction2.BaseFileActionObserver

abstract class MixFileDeleteObserver(activity: Activity) : BaseFileActionObserver(activity) {

    companion object {

        private const val LOGGER_TAG = "MixFileDeleteObserver"
    }

    /**
     * Kept so that handleCustomResult always shows the dialog on this activity, not on the context
     * it is passed.
     */
    private val activity: Activity = activity

    /**
     * Null until the first showDeleteConfirmDialog call. Each call replaces it, and it is not
     * reset after dismissal, so callers check isShowing as well as null.
     */
    private var deleteDialog: Dialog? = null

    /**
     * dismiss delete dialog if it has been showing.
     */
    private fun dismissDeleteDialog() {
        if (deleteDialog != null && deleteDialog!!.isShowing()) {
            deleteDialog!!.dismiss()
        }
    }

    /**
     * Builds the message of the delete dialog.
     *
     * @param activity
     * @param deleteBean
     * @return
     */
    private fun getDeleteDialogMessage(activity: Activity, deleteBean: FileDeleteBean): CharSequence {
        val count = deleteBean.count
        // Export builds get a plain quantity string. Other builds parse the string as HTML so that
        // its links can be rewired.
        if (FeatureCompat.isExportVersion()) {
            // The count is passed twice: once to pick the plural form and once as the format
            // argument.
            return activity.resources.getQuantityString(
                StringResources.delete_several_file_confirm_msg_exp, count, count
            )
        } else {
            val message = activity.resources.getQuantityString(
                StringResources.delete_several_file_confirm_msg, count, count
            )
            // Make the URL clickable: each URLSpan is replaced by a span that opens the FAQ.
            val spanned = HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY, null, null)
            // The cast relies on fromHtml returning a SpannableStringBuilder, which lets spans be
            // removed and added in place.
            val builder = spanned as SpannableStringBuilder
            val spans = builder.getSpans(0, builder.length, URLSpan::class.java)
            for (span in spans) {
                // Start, end and flags are read before removal so that the replacement covers
                // exactly the same text: a link over characters 10 to 15 stays on 10 to 15.
                val start = builder.getSpanStart(span)
                val end = builder.getSpanEnd(span)
                val flags = builder.getSpanFlags(span)
                val clickSpan = object : ColorClickableSpan(activity) {
                    override fun onClick(widget: View) {
                        super.onClick(widget)
                        FileLogger.debugWithTag(LOGGER_TAG, "click FAQ")
                        // If no FeedbackEntryPoint is injected, the click only logs.
                        val feedbackEntryPoint = Injector.injectFactory<FeedbackEntryPoint>()
                        feedbackEntryPoint?.openFeedback(activity)
                    }
                }
                // After the swap, only the replacement span remains on the range, so a tap reaches
                // the feedback handler instead of opening the URL.
                builder.removeSpan(span)
                builder.setSpan(clickSpan, start, end, flags)
            }
            return builder
        }
    }

    /**
     * get delete dialog title.
     *
     * @param count
     * @return
     */
    private fun getDeleteDocsTitle(context: Context, count: Int): String {
        val message: String

        // Only a count of exactly 1 uses the fixed title. Every other count, including 0, uses the
        // plural resource with count as its argument.
        if (count == 1) {
            message = context.getString(FileManagerStringIds.delete_docs_confirm_title)
        } else {
            val param = count
            message = context.resources.getQuantityString(
                StringResources.delete_several_docs_confirm_title, param, count
            )
        }
        return message
    }

    /**
     * show delete confirm dialog.
     *
     * @param deleteBean count and click listener of the dialog.
     */
    fun showDeleteConfirmDialog(context: Activity, deleteBean: FileDeleteBean) {
        FileLogger.debugWithTag(LOGGER_TAG, "showDeleteConfirmDialog $deleteBean")
        val deleteDialogBuilder = AlertDialogBuilder(context)

        // The dialog is not cancelable, so the user must press a button. Delete and cancel share
        // the bean's listener, which can tell them apart by the button id it receives.
        deleteDialog = deleteDialogBuilder
            .setCancelable(false)
            .setOnCancelListener { deleteBean.onClickListener }
            .setTitle(getDeleteDocsTitle(context, deleteBean.count))
            .setMessage(getDeleteDialogMessage(context, deleteBean))
            .setNeutralButton(FileManagerStringIds.menu_file_list_delete, deleteBean.onClickListener)
            .setNegativeButton(FileManagerStringIds.alert_dialog_cancel, deleteBean.onClickListener)
            .show()
        // The message view only exists once the dialog is shown, so the movement method is set
        // after show() to let the rewired spans get taps.
        val message = deleteDialog?.findViewById<TextView>(android.R.id.message)
        message?.movementMethod = LinkTouchMovement
    }

    /**
     * check the status.
     * @return boolean.
     */
    override fun isShowing(): Boolean {
        // Returns true while either the base observer or the delete dialog reports itself as
        // showing.
        return super.isShowing() || (deleteDialog != null && deleteDialog!!.isShowing())
    }

    /**
     * handle the state of the action: shows or dismisses the delete dialog.
     *
     * @param context
     * @param result
     * @return
     */
    public override fun handleCustomResult(context: Context, result: Pair<*, *>): Boolean {
        FileLogger.debugWithTag(LOGGER_TAG, "onChanged $result")
        val actionState = result.first
        var handled = false
        // States not listed here leave handled false.
        when (actionState) {
            0 -> {
                if (result.second is FileDeleteBean) {
                    showDeleteConfirmDialog(activity, result.second as FileDeleteBean)
                }
                // Returns true even when the second element is not a FileDeleteBean, in which case
                // nothing is shown.
                handled = true
            }
            -1000, -1002 -> {
                // These states close the dialog but return false.
                dismissDeleteDialog()
                handled = false
            }
            -1001 -> {
                dismissDeleteDialog()
                ToastUtils.showShortToast(FileManagerStringIds.delete_docs_failure)
                handled = false
            }
        }
        return handled
    }

    /**
     * Dismisses the dialog and recycles the observer.
     */
    override fun recycle() {
        // The dialog is dismissed before the base cleanup runs, so it does not outlive the
        // observer.
        dismissDeleteDialog()
        super.recycle()
    }

    /**
     * File delete bean.
     * @property count Int
     * @property onClickListener OnClickListener?
     */
    data class FileDeleteBean(var count: Int, var onClickListener: DialogInterface.OnClickListener?
    )
}
