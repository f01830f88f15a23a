/*
 * Reports an add-files result with a success or failure toast now, and reloads the data shortly
 * after.
 */
package com.oplus.filebrowser

import android.os.Handler
import android.os.Looper
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.ToastUtils

internal class AddFilesToastSuspend(
    @JvmField val status: Int?,
    @JvmField val fragment: FileBrowserFragment
) {

    fun invoke(): Unit {

        // The reload is posted to the main looper with a 500 ms delay, so it runs on the main
        // thread after the toast appears.
        Handler(Looper.getMainLooper()).postDelayed(
            { reloadDataAfterDelay(fragment) },
            500L
        )

        // Only 200 means success; null or any other code, e.g. 404, shows the failure toast.
        if (status == null) {

            ToastUtils.showShortToast(FileManagerStringIds.drag_privacy_add_failed)
        } else if (status == 200) {

            ToastUtils.showShortToast(FileManagerStringIds.label_add_files_successed)
        } else {

            ToastUtils.showShortToast(FileManagerStringIds.drag_privacy_add_failed)
        }
    }

    private fun reloadDataAfterDelay(fragment: FileBrowserFragment) {

        fragment.onResumeLoadData()
    }
}
