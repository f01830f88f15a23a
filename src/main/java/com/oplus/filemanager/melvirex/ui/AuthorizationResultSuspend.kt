/*
 * Applies the result of an authorization attempt to the drive fragment. On success it reloads the
 * view model's data and shows the success toast. On failure it shows the unauthorized state,
 * detaches the web view and shows the failure toast.
 */
package com.oplus.filemanager.melvirex.ui

import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.ResourceUtils2
import com.velvatra.common.utils.ToastUtils

internal class AuthorizationResultSuspend(
    private val isAuthorized: Boolean,
    private val fragment: FileDriveFragment,
) {
    suspend operator fun invoke() {
        if (isAuthorized) {
            getViewModelOf(fragment)?.reloadData()
            ToastUtils.showShortToastText(ResourceUtils2.getStringRes(FileManagerStringIds.authorization_success))
        } else {
            showUnauthorizedState(fragment)
            // Takes the web view out of the fast scroller; this is skipped when the fragment has
            // no fast scroller.
            getFastScrollerOf(fragment)?.removeView(getWebViewOf(fragment))
            ToastUtils.showShortToastText(ResourceUtils2.getStringRes(FileManagerStringIds.authorization_fail))
        }
    }
}
