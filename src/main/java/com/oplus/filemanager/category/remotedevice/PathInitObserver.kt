/*
 * Observes the remote view model's path-init state and drives the fragment from it, acting only
 * while the fragment's view mode is 2. For state 0 it chooses a directory, rebuilds the path bar
 * and menu, then sets up the loader and loads that directory. State 14 shows a password error or
 * empty view 14, depending on whether the device is connectable. Any other state, null included,
 * shows empty view 9. In every case except the early return, the path bar's visibility is then
 * set.
 */
package com.oplus.filemanager.category.remotedevice

import android.view.View
import com.velvatra.common.controller.LoaderViewModel
import com.velvatra.common.utils.FileLogger

/**
 * Reacts to changes of the current path init state of the remote device.
 */
class PathInitObserver(
    private val model: CategoryRemoteFileViewModel,
    private val fragment: CategoryRemoteFileFragment,
) : (Int?) -> Unit {
    override fun invoke(state: Int?) {
        val pathFromModule = model.currentPath
        val deviceStatus = CategoryRemoteFileFragment.getViewMode(fragment)
        FileLogger.debugWithTag(
            "CategoryRemoteFileFragment",
            "mCurrentPathInited changed $state, pathFromModule $pathFromModule, deviceStatus $deviceStatus"
        )
        // Every other view mode ignores the change, though it was still logged above.
        if (CategoryRemoteFileFragment.getViewMode(fragment) != 2) {
            return
        }
        if (state != null && state == 0) {
            val lastPath = model.positionModel.value?.path
            FileLogger.debugWithTag(
                "CategoryRemoteFileFragment",
                "startObserveCurrentPathInitState lastPath $lastPath, "
            )
            // A saved position takes priority: if lastPath is "/a/b" and currentPath is "/a", the
            // fragment returns to "/a/b". A null or matching lastPath keeps currentPath.
            if (lastPath == null || lastPath == model.currentPath) {
                fragment.currentDir = model.currentPath
            } else {
                fragment.currentDir = lastPath
            }
            // Path bar and menu are refreshed after currentDir is set, so they reflect the chosen
            // directory.
            fragment.initPathBar()
            fragment.refreshMenu()
            val cpath = fragment.currentDir
            if (cpath != null) {
                // The loader is set up first, then tagged with the path and device id, and then
                // asked to load.
                fragment.remoteViewModel?.initLoader(LoaderViewModel.getLoaderController(fragment), cpath, model.rootPathAlias)
                fragment.remoteViewModel?.loaderCallback?.updateIdentity(
                    cpath, model.deviceId
                )
                fragment.remoteViewModel?.loadPath(cpath, true)
                // The path bar moves to the directory only when the list model's value is 2.
                if (fragment.remoteViewModel?.initStateModel?.listModel?.value == 2) {
                    fragment.pathBar?.setCurrentPath(cpath, true)
                }
            }
        } else if (state != null && state == 14) {
            if (fragment.isDeviceConnectable()) {
                fragment.showPasswordError()
            } else {
                fragment.setEmptyVisibility(14)
            }
        } else {
            fragment.setEmptyVisibility(9)
        }
        // State 0 with no current directory still hides the bar, and a null path bar is skipped.
        fragment.pathBar?.run {
            visibility =
                if (state == 0 && !fragment.currentDir.isNullOrEmpty())
                    View.VISIBLE
                else
                    View.GONE
        }
    }
}
