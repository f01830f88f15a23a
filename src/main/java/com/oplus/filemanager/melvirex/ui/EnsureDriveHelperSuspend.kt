/*
 * Creates the fragment's DriveDialogManager if it is absent, then shows its login dialog with a
 * ResetDriveStateAction. It returns early when there is no base activity.
 */
package com.oplus.filemanager.melvirex.ui

internal class EnsureDriveHelperSuspend(private val fragment: FileDriveFragment) {
    suspend operator fun invoke() {
        if (getAuthHelperOf(fragment) == null) {
            setAuthHelper(fragment, DriveDialogManager())
        }
        val activity = getBaseActivityOf(fragment) ?: return
        getAuthHelperOf(fragment)?.showLoginDialog(activity, ResetDriveStateAction(fragment))
    }
}
