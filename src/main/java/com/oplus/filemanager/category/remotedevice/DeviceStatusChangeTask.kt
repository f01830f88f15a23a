/*
 * Applies a device status code to the remote-file fragment. It logs the code, sets the fragment's
 * view mode state and the view model's stored status, then runs the fragment helpers picked for
 * that code. Any code outside 0 to 3 gets only the log and these two updates.
 */
package com.oplus.filemanager.category.remotedevice

import com.velvatra.common.utils.FileLogger

public suspend fun deviceStatusChangeTask(status: Int, fragment: CategoryRemoteFileFragment): Unit {
    FileLogger.debugWithTag("CategoryRemoteFileFragment", "onDeviceStatusChanged status: $status")
    CategoryRemoteFileFragment.setViewModeState(fragment, status)
    // With no view model the status is not stored, and the path request in the code 2 branch is
    // skipped too.
    fragment.remoteViewModel?.deviceStatus = status
    when (status) {
        0 -> {
            CategoryRemoteFileFragment.onDeviceStateChanged(fragment)
            CategoryRemoteFileFragment.cancelSelection(fragment)
        }
        1 -> {
            CategoryRemoteFileFragment.onDeviceStateChanged(fragment)
            CategoryRemoteFileFragment.refreshSelectionState(fragment)
        }
        2 -> {
            CategoryRemoteFileFragment.onAnimationDone(fragment)
            // If the fragment has no arguments bundle, the view mode is not recorded.
            fragment.arguments?.putInt("P_REMOTE_DEVICE_STATUS", CategoryRemoteFileFragment.getViewMode(fragment))
            fragment.remoteViewModel?.getInitPathForRemote()

        }
        3 -> {
            CategoryRemoteFileFragment.onDeviceStateChanged(fragment)
            CategoryRemoteFileFragment.refreshSelectionState(fragment)
            CategoryRemoteFileFragment.clearSelectionState(fragment)
            CategoryRemoteFileFragment.applyEditMode(fragment, true)
            CategoryRemoteFileFragment.applyScanModeFromCallback(fragment, 3)
        }
    }
}
