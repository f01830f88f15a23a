/*
 * Maps custom result codes from an encryption file action to the user-facing outcome. Code -2
 * closes the dialog, shows a failure toast and is reported as handled. Code -1000 only shows a
 * success toast. Code -1001 closes the dialog and shows a plural failure count. Every code except
 * -2 returns false and stays unhandled.
 */
package com.velvatra.fileoperate.encrypt

import android.content.Context
import android.view.ContextThemeWrapper

import app.fileaction2.BaseFileActionObserver

import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.StringResources
import com.velvatra.common.utils.ToastUtils

abstract class EncryptResultHandler(context: ContextThemeWrapper) : BaseFileActionObserver(context) {

    /**
     * The return value means "fully handled". Only the -2 branch returns true; every other path,
     * known code or not, falls through to false.
     */
    override fun handleCustomResult(ctx: Context, result: Pair<*, *>): Boolean {
        when (result.first) {
            -2 -> {
                dismissDialog()
                ToastUtils.showLongToast(FileManagerStringIds.unable_to_encrypted)
                onActionDone(false)
                return true
            }

            -1000 -> {
                ToastUtils.showLongToast(FileManagerStringIds.string_privacy_success_toast1)
            }

            -1001 -> {
                dismissDialog()
                onActionDone(false)
                // A missing, non-Int or non-positive count returns early with no toast. The dialog
                // was already dismissed and the action already reported as failed. For a count of
                // 3, that 3 is both the plural selector and the format argument.
                val count = (result.second as? Int)?.takeIf { it > 0 } ?: return false
                ToastUtils.showLongToastText(
                    ctx.resources.getQuantityString(
                        StringResources.encrypt_failed_hint_mix,
                        count, count
                    )
                )
            }
        }
        return false
    }
}
