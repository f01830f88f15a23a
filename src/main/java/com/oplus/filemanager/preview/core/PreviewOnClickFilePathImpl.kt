/*
 * Opens a file browser at the parent folder of a file path clicked in a preview. onClickFilePath
 * first asks the lazily injected ActivityCallbacks whether the host activity should go through the
 * injected FileBrowserLauncher. If that route is not taken, it skips hosts that are already
 * browser pages and otherwise calls openFileBrowser, which builds an OTG or generic browse Intent.
 * The injected callbacks are the only state the class keeps between clicks.
 */
package com.oplus.filemanager.preview.core

import android.app.Activity
import android.content.Intent
import android.view.View
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import file.browser.FileBrowserLauncher
import app.activity.ActivityCallbacks
import app.keymove.factory.PathActions
import app.animation.VolumeEnvironment
import java.io.File

/**
 * The held Activity serves as context for the volume checks, string lookup and startActivity.
 */
class PreviewOnClickFilePathImpl(val activity: Activity) : PathActions.PathClickListener {

    /**
     * Injected on first access; if it comes back null, the launcher route is skipped and only the
     * class-name check applies.
     */
    private val mainAction: ActivityCallbacks? by lazy {
        Injector.injectFactory<ActivityCallbacks>()
    }

    override fun onClickFilePath(
        view: View,
        fullPath: String?
    ) {
        // A null path gives nothing to open, so the click is dropped.
        if (fullPath == null) {
            return
        }
        FileLogger.debugWithTag(TAG, "onClickFilePath: act=${activity.componentName}")

        mainAction?.let {
            // Only parent-child hosts outside the recent view take this route, and storage
            // fragments stop here without navigating.
            if (it.isParentChildActivity(activity) && !it.isRecentFragment(activity)) {
                if (it.isStorageFragment(activity)) {
                    FileLogger.debugWithTag(TAG, "onClickFilePath: ignore since can not jump")
                    return
                }
                FileLogger.debugWithTag(TAG, "onClickFilePath: toFileBrowserActivity")
                // Passes the parent folder, so /storage/a/b.txt becomes /storage/a.
                Injector.injectFactory<FileBrowserLauncher>()
                    ?.startOtgBrowserActivity(
                        activity,
                        listOf(fullPath.substring(0, fullPath.lastIndexOf(File.separator))),
                        fromDetail = true
                    )
                return
            }
        }

        val clsName = activity.componentName.className
        // Matching the class name keeps a browser page from opening another browser on top of
        // itself.
        if (clsName == "com.oplus.filebrowser.FileBrowserActivity" || clsName == "com.oplus.filebrowser.otg.OtgFileBrowserActivity") {
            FileLogger.debugWithTag(TAG, "onClickFilePath: ignore since already in file browser page")
            return
        }
        FileLogger.debugWithTag(TAG, "onClickFilePath: enterFileBrowserActivity")
        openFileBrowser(fullPath)
    }

    private fun openFileBrowser(fullPath: String) {
        val intent = Intent()
        val isInOtg = VolumeEnvironment.isInStorageRoot(
            activity,
            fullPath
        )
        val isInOtgPath = VolumeEnvironment.isUnderOtgPath(activity, fullPath)
        // Either OTG check sends the parent folder to the OTG browser activity; otherwise the
        // generic browse action opens it as CurrentDir.
        if (isInOtg || isInOtgPath) { //for otg
            val list = ArrayList<String>()
            intent.setClassName(activity.packageName, "com.oplus.filebrowser.otg.OtgFileBrowserActivity")
            val otgRootPath = fullPath.substring(0, fullPath.lastIndexOf(File.separator))
            list.add(otgRootPath)
            intent.putStringArrayListExtra("OTG_LIST_PATH", list)
            // The title goes out both as a resource id and as the resolved string.
            intent.putExtra("TITLE_RES_ID", FileManagerStringIds.storage_otg)
            intent.putExtra(
                "TITLE",
                activity.getString(FileManagerStringIds.storage_otg)
            )
        } else {
            intent.action = "oplus.intent.action.filemanager.BROWSER_FILE"
            val root =
                fullPath.substring(0, fullPath.lastIndexOf(File.separator))
            intent.putExtra("CurrentDir", root)
        }
        intent.putExtra("fromDetail", true)
        // CLEAR_TOP reuses a browser already in the task and closes the activities above it.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        activity.startActivity(intent)
    }

    companion object {
        private const val TAG = "PreviewOnClickFilePathImpl"
    }
}
