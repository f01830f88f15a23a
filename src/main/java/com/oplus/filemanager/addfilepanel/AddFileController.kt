/*
 * Keeps one lazily created add-file panel and opens it in one of two modes. showPanel sends the
 * picked files to the listener set through setSelectListener. showPanelForActivity turns the
 * picked files into content URIs on a result intent, then finishes the calling activity. Both
 * modes copy currentPath into the panel just before showing it, so currentPath must be set before
 * either call. onDestroy drops the listener.
 */
package com.oplus.filemanager.addfilepanel

import android.content.ClipData
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import app.addfile.ContentsListener
import com.velvatra.common.MyApplication
import com.velvatra.common.controller.BaseLifeController
import com.velvatra.common.fileutils.UriHelper
import com.velvatra.common.utils.FileLogger
import com.oplus.filemanager.addfilepanel.ui.ShortcutFolderAddFileDialogFragment

class AddFileController : BaseLifeController {
    /**
     * Created on first access and reused for every later show call, so each show call overwrites
     * the callback and path left by the previous one.
     */
    val panel by lazy { ShortcutFolderAddFileDialogFragment() }
    private var fileSelectListener: ContentsListener? = null
    var currentPath: String = ""

    fun dismissPanel() {
        // Delegates to the panel's onRefresh.
        panel.onRefresh()
    }

    fun setSelectListener(listener: ContentsListener) {
        fileSelectListener = listener
    }

    fun showPanel(
        title: String,
        fragmentManager: FragmentManager,
        lifecycle: Lifecycle
    ) {
        // The listener is read when the callback fires, not when it is set, so results arriving
        // after onDestroy are ignored.
        panel.addFileCallback = {
            fileSelectListener?.onContentsChanged(it)
        }
        panel.mCurrentPath = currentPath
        panel.showAddFilePanel(title, fragmentManager, lifecycle)
    }

    fun showPanelForActivity(
        title: String,
        fragmentManager: FragmentManager,
        lifecycle: Lifecycle,
        activity: AppCompatActivity,
        limit: Int
    ) {
        // Return the selected files to the calling activity as granted content URIs
        panel.addFileCallback = {
            val intent = Intent()
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            var data = intent.clipData
            for (entry in it) {
                // The first entry creates the ClipData, with its MIME description resolved through
                // the content resolver, and later entries are appended. For three files that is
                // one newUri and two addItem calls. An empty selection leaves clipData null.
                if (data == null) {
                    data = ClipData.newUri(
                        MyApplication.getContext().contentResolver,
                        null,
                        UriHelper.getFileUri(entry)
                    )
                    continue
                }
                data.addItem(ClipData.Item(UriHelper.getFileUri(entry)))
            }
            intent.clipData = data
            activity.setResult(AppCompatActivity.RESULT_OK, intent)
            activity.finish()
        }
        panel.mCurrentPath = currentPath
        // Unlike showPanel, this also passes the selection limit and a true flag.
        panel.showAddFilePanel(title, fragmentManager, lifecycle, limit, true)
    }

    override fun onDestroy() {
        FileLogger.debugWithTag(TAG, "onDestroy")
        // Cleared so the panel callback becomes a no-op once this controller is destroyed.
        fileSelectListener = null
    }

    companion object {
        private const val TAG = "ShortcutFolderAddFileController"
    }
}
