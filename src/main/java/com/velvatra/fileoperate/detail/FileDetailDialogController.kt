/*
 * Builds one bottom-styled, cancel-only details dialog whose rows come from a
 * FileDetailDialogAdapter, and lets FileDetailObserver show, dismiss, query and rebind it.
 * createDialog must run first. Before that, dialog and adapter are null, so the dialog calls do
 * nothing and isDialogShowing returns false, although bindDetail still marks the bean as showing.
 */
package com.velvatra.fileoperate.detail

import android.content.Context
import android.content.res.Configuration
import androidx.appcompat.app.AlertDialog as c_2
import com.garberex.appcompat.panel.e_2
import com.velvatra.common.FileManagerStringIds
import com.velvatra.fileoperate.detail.FileDetailObserver.FileDetailBean
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder as AlertDialogBuilder
import com.oplus.filemanager.R.style as ThemeRes

class FileDetailDialogController(private val context: Context, private val themeId: Int?) {

    private var dialog: c_2? = null
    private var adapter: FileDetailDialogAdapter? = null

    fun createDialog() {
        adapter = FileDetailDialogAdapter(context, requestCode = themeId)
        val builder = AlertDialogBuilder(context, ThemeRes.COUIAlertDialog_BottomAssignment).apply {
            setTitle(FileManagerStringIds.detail_message)
            setAdapter(adapter, null)
            setNegativeButton(FileManagerStringIds.dialog_cancel) { dialog, _ -> dialog?.dismiss() }
            setDialogStyleFlag(true)
        }
        // show() both displays the dialog and returns it, so the dialog is already visible when it
        // is stored.
        dialog = builder.show()
    }

    fun dismissDialog() {
        dialog?.takeIf { it.isShowing }?.dismiss()
    }

    fun isDialogShowing(): Boolean = dialog?.isShowing == true

    fun showExistingDialog() {
        dialog?.show()
    }

    fun bindDetail(detailBean: FileDetailBean) {
        detailBean.dialogShowing = true
        // Every dismiss clears the bean's showing flag and then calls the bean's dismissListener,
        // if one is still set.
        dialog?.setOnDismissListener { dialogInterface ->
            detailBean.dialogShowing = false
            detailBean.dismissListener?.onDismiss(dialogInterface)
        }
        adapter?.setDetail(detailBean, dialog)
    }

    /**
     * If the dialog is not an e_2, the configuration is ignored.
     */
    fun updateForConfiguration(newConfig: Configuration) {
        (dialog as? e_2)?.s3(newConfig)
    }
}
