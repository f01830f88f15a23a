/*
 * When invoked, runs loginWithAccount again for the given fragment.
 */
package com.oplus.filemanager.melvirex.ui

internal class ResetDriveStateAction(
    private val fragment: FileDriveFragment,
) : () -> Unit {
    override fun invoke() {
        loginWithAccount(fragment)
    }
}
