/*
 * Syncs the login UI with an auth result. If authorized, it runs checkAuthorizationSuspend for the
 * fragment; if not, it dismisses the auth helper's login dialog.
 */
package com.oplus.filemanager.melvirex.ui

internal class SyncAuthStateSuspend(
    private val isAuthorized: Boolean,
    private val fragment: FileDriveFragment,
) {
    suspend operator fun invoke() {
        if (isAuthorized) {
            checkAuthorizationSuspend(fragment)
        } else {
            getAuthHelperOf(fragment)?.dismissLoginDialog()
        }
    }
}
