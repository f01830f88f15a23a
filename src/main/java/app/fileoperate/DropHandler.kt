package app.fileoperate

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.Lifecycle
import app.base.BaseFileBean
import app.base.BaseSelectionViewModel
import com.velvatra.common.dragselection.action.SelectionChanges
import ui.hooks.ActivityHook

/**
 * The file operations that drag and drop, previews and the more-menu reach through Koin; the
 * file-operate module provides them.
 */
interface DropHandler {

    /** Copies or moves the dropped media-store files into [destFilePath]. */
    fun dropFiles(
        activity: Activity,
        dragData: SelectionChanges,
        destFilePath: String,
        type: Int = -1,
        isDragWithoutSelection: Boolean = false,
        isDragValid: Boolean = false
    )

    /** Drops files that are not media-store entries (private or removed ones) into [destPath]. */
    fun dropPrivacyFiles(activity: Activity, dragData: SelectionChanges, destPath: String)

    /** Drops files dragged out of the connected-device page into [destPath]. */
    fun handleDragFromFragment(activity: Activity, dragData: SelectionChanges, destPath: String)

    /** The dragged files as beans; [isDrop] is false when they are only counted. */
    fun collectFiles(activity: Activity, dragData: SelectionChanges, isDrop: Boolean): ArrayList<BaseFileBean>

    fun filterFiles(files: ArrayList<BaseFileBean>): ArrayList<BaseFileBean>

    /** The local paths of the dragged files; [isDrop] is false when they are only counted. */
    fun parseLocalPaths(activity: Activity, dragData: SelectionChanges, isDrop: Boolean): ArrayList<String>

    fun filterPaths(paths: ArrayList<String>): ArrayList<String>

    fun addFilesToLabel(activity: Activity, labelId: Long, paths: ArrayList<String>)

    /** The file operator a page or a drop runs its operations through. */
    fun createActivityHook(lifecycle: Lifecycle, requestCode: Int, viewModel: BaseSelectionViewModel): ActivityHook

    /** The intent that opens a file of [localType], or null when none can. */
    fun getOpenIntent(context: Context, localType: Int, uri: Uri, path: String): Intent?
}
