/*
 * Reports how an add request ended. It posts a data reload of the fragment to the main thread 500
 * ms later, and shows the toast at once without waiting for that reload.
 */
package com.oplus.filemanager.shortcutfolder.ui

import android.os.Handler
import android.os.Looper
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.ToastUtils

class AddResultNotifier(
    private val result: Int?,
    private val fragment: ShortcutFolderFragment,
) {
    fun run() {
        Handler(Looper.getMainLooper()).postDelayed({
            reloadDataLater(fragment)
        }, 500L)
        // Only an exact 200 counts as success; a null result or any other code, such as 404, shows
        // the failure toast.
        if (result == null || result != 200) {
            ToastUtils.showShortToast(FileManagerStringIds.drag_privacy_add_failed)
        } else {
            ToastUtils.showShortToast(FileManagerStringIds.label_add_files_successed)
        }
    }

    companion object {
        internal fun reloadDataLater(fragment: ShortcutFolderFragment) {
            fragment.onResumeLoadData()
        }
    }
}
