/*
 * Forwards a file click to the fragment's file operation controller on the main thread. It
 * attaches media ids when the file has a media id.
 */
package com.oplus.filebrowser.otg

import android.view.MotionEvent
import androidx.fragment.app.FragmentActivity
import app.base.BaseFileBean
import com.velvatra.common.fileutils.FileMediaHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun OtgFileClickHandler(
    file: BaseFileBean,
    fragment: OtgFileFragment,
    activity: FragmentActivity,
    event: MotionEvent
) {
    var mediaIds: ArrayList<Long>? = null
    // Media ids come from FileMediaHelper, given the file and the file list of the current
    // selection. For other files, mediaIds stays null, and both branches make the same controller
    // call.
    if (FileMediaHelper.hasMediaId(file)) {
        val selectionState = fragment.getViewModelOf()?.selectionLiveData?.value
        val selectionData = selectionState?.fileList
        mediaIds = FileMediaHelper.getMediaImageIds(file, selectionData)
        withContext(Dispatchers.Main) {
            fragment.getFileOperateControllerOf()?.onFileClick(activity, file, event, mediaIds)
        }
    } else {
        withContext(Dispatchers.Main) {
            fragment.getFileOperateControllerOf()?.onFileClick(activity, file, event, mediaIds)
        }
    }
}
