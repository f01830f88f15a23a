/*
 * Shows a bottom-anchored alert that asks how to resolve a name conflict and reports the answer
 * once the dialog closes. The constructor first wires up to three choice buttons in the inflated
 * view and then builds the dialog. Each dismissal ends in the dismiss listener, which forwards the
 * stored choice and the checkbox state to the bean's replaceDialogData.
 */
package com.velvatra.fileoperate.copy

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import app.animation.DialogAnimationUtils
import com.velvatra.fileoperate.R
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder as AlertDialogBuilder
import host.DimBehindHost
import com.oplus.filemanager.R.style as ThemeRes

class ReplaceDialog(
    private val context: Context,
    private val replaceBean: FileCopyObserver.FileReplaceBean
) {

    /**
     * choice: -1,the dialog is be cancel,
     * 0: keep both 1: replace this 2: skip and continue
     */
    private var choice = -1

    /**
     * Built once in init, and show and dismiss act on this same instance.
     */
    private val dialog: AlertDialog

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.fop_dialog_replace_layout, null)!!
        setupButtons(view)
        dialog = AlertDialogBuilder(context, ThemeRes.COUIAlertDialog_Bottom)
            .setWindowGravity(DialogAnimationUtils.getDialogGravity(context))
            .setWindowAnimStyle(DialogAnimationUtils.getDialogAnimStyle(context))
            .setView(view)
            .setCancelable(false)
            .setOnDismissListener {
                // This runs on every dismissal, including through the cancel button, in which case
                // choice is still -1. A checkbox missing from the layout counts as unchecked.
                val cb = view.findViewById<CheckBox>(R.id.replace_file_cb)
                replaceBean.replaceDialogData?.onChoice(choice, cb?.isChecked ?: false)
            }
            .setMessage(
                if (replaceBean.isReplace) {
                    // When isReplace is true the message reports an existing entry. Otherwise it
                    // reports a move failure, and setupButtons offers only the skip option.
                    context.getString(
                        com.velvatra.common.R.string.directory_exist_error_format,
                        replaceBean.fileName
                    )
                } else {
                    context.getString(com.velvatra.common.R.string.file_move_exception, replaceBean.fileName)
                }
            )
            .setNegativeButton(com.velvatra.common.R.string.alert_dialog_cancel, null)
            .create()

        // The background is dimmed to 0.3 only when hosted by a DimBehindHost.
        if (context is DimBehindHost) {
            dialog.window?.let { w ->
                w.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                w.setDimAmount(.3f)
            }
        }
    }

    private fun setupButtons(view: View) {
        val items: Array<String>
        val chooses: Array<Int>
        // items and chooses are parallel arrays, so the button at index i shows items[i] and
        // stores chooses[i] when clicked.
        if (replaceBean.isReplace) {
            items = arrayOf(
                context.getString(com.velvatra.common.R.string.keep_double),
                context.getString(com.velvatra.common.R.string.replace_this_file),
                context.getString(com.velvatra.common.R.string.skip_continue_button_text)
            )
            chooses = arrayOf(0, 1, 2)
        } else {
            items = arrayOf(context.getString(com.velvatra.common.R.string.skip_continue_button_text))
            // A conflict without isReplace offers only skip, which maps to 2.
            chooses = arrayOf(2)
        }

        val btn1 = view.findViewById<Button>(R.id.button1)
        val btn2 = view.findViewById<Button>(R.id.button2)
        val btn3 = view.findViewById<Button>(R.id.button3)
        val btns = arrayOf(btn1, btn2, btn3)

        // Buttons past items.size are hidden. With one item, button1 shows skip while button2 and
        // button3 become GONE. A button missing from the layout is passed over.
        btns.forEachIndexed { index, btn ->
            btn?.let { b ->
                if (index < items.size) {
                    b.visibility = View.VISIBLE
                    b.text = items[index]
                    b.setOnClickListener {
                        // The choice must be set before dismiss, because the dismiss listener
                        // reads it.
                        choice = chooses[index]
                        dismiss()
                    }
                } else {
                    b.visibility = View.GONE
                }
            }
        }
    }

    fun isShowing(): Boolean = dialog.isShowing

    fun show() {
        // Any exception thrown while showing is swallowed, so callers never get an exception from
        // show.
        try {
            dialog.show()
        } catch (e: Exception) {
        }
    }

    fun dismiss() {
        try {
            dialog.dismiss()
        } catch (e: Exception) {
        }
    }

    /**
     * Receives the choice code and the checkbox state as applyAll.
     */
    interface ReplaceCallback {
        fun onChoice(choice: Int, applyAll: Boolean)
    }
}
