/*
 * Cancels drive authorization through the fragment's view model and updates the UI based on what
 * hosts the fragment. A missing view model or a refused cancellation only shows the failure toast.
 * After a successful cancel, a FileDriveActivity host starts a new cleared task and finishes
 * itself. Any other host gets a UI update 200 ms later, posted on the root layout.
 */
package com.oplus.filemanager.melvirex.ui

import com.oplus.filemanager.melvirex.ui.FileDriveFragment.Companion.getFileDriveTypeOf
import com.oplus.filemanager.melvirex.ui.FileDriveFragment.Companion.getRootLayoutOf
import com.oplus.filemanager.melvirex.ui.FileDriveFragment.Companion.getViewModelOf
import com.oplus.filemanager.melvirex.ui.FileDriveFragment.Companion.isChildDisplayOf
import app.activity.ActivityCallbacks
import android.content.Intent
import app.pelnoto.DocsServiceNames
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.ResourceUtils2
import com.velvatra.common.utils.ToastUtils

internal class CancelAuthSuspend(
    private val fragment: FileDriveFragment,
    private val activity: BaseVMActivity,
) {
    suspend operator fun invoke() {
        val viewModel = getViewModelOf(fragment)
        if (viewModel == null) {
            ToastUtils.showShortToastText(ResourceUtils2.getStringRes(FileManagerStringIds.cancel_auth_fail))
            return
        }
        if (viewModel.cancelAuth()) {
            if (activity is FileDriveActivity) {
                // Relaunch in a fresh task and close this screen
                val intent =
                    Intent().apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                Injector.injectFactory<ActivityCallbacks>()?.startActivityWithIntent(activity, intent)
                activity.finish()
            } else {
                val isChildDisplay = isChildDisplayOf(fragment)
                FileLogger.debugWithTag("FileDriveFragment", "cancel isChildDisplay:$isChildDisplay")
                // Posting on the root layout delays the UI update by 200 ms. With no root layout,
                // no update is scheduled, but the success toast still appears.
                getRootLayoutOf(fragment)?.postDelayed({ updateAuthUi(fragment) }, 200)
            }
            ToastUtils.showShortToastText(ResourceUtils2.getStringRes(FileManagerStringIds.cancel_auth_success))
        } else {
            ToastUtils.showShortToastText(ResourceUtils2.getStringRes(FileManagerStringIds.cancel_auth_fail))
        }
    }

    private companion object {
        /**
         * As a child display, the fragment switches to the unauthorized layout and sets the
         * toolbar title to the online docs name for its drive type. Otherwise it sets the auth
         * state to false and navigates back through the base activity.
         */
        fun updateAuthUi(fragment: FileDriveFragment) {
            if (isChildDisplayOf(fragment)) {
                fragment.showUnauthorizedLayout()
                fragment.toolbar?.title =
                    DocsServiceNames.getOnlineDocsName(getFileDriveTypeOf(fragment))
            } else {
                getViewModelOf(fragment)?.getAuthState()?.value = false
                fragment.baseActivity?.onBackPressed()
            }
        }
    }
}
