/*
 * Handles a file click inside a coroutine. If the clicked file has a media id, it appends the
 * media ids of selected items whose local type is 4 to the shared paths list and hands that list
 * to the helper's trimMediaIds together with the file. Either way, it then switches to the main
 * dispatcher and passes the click, with the list, to the fragment's file operate controller.
 */
package com.oplus.filemanager.category.album.ui

import app.base.BaseFileBean

import android.view.MotionEvent
import androidx.fragment.app.FragmentActivity
import com.velvatra.common.fileutils.FileMediaHelper
import data.MediaStoreFileWrapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadSelectedPathsSuspendLambda(
    private val file: MediaStoreFileWrapper,
    private val fragment: AlbumFragment,
    private val paths: ArrayList<String>,
    private val activity: FragmentActivity,
    private val event: MotionEvent,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Without a media id, paths is left as passed in. A null anywhere along the selection
        // chain also leaves it unchanged.
        if (FileMediaHelper.hasMediaId(file)) {
            // Gather the ids of the loaded items of local type 4
            fragment.fragmentViewModel
                ?.selectionLiveData
                ?.value
                ?.fileList
                ?.forEach {
                    // Every selected entry is cast, so the list must hold only
                    // MediaStoreFileWrapper items.
                    val bean = it as MediaStoreFileWrapper
                    if (bean.localType == 4) {
                        paths.add(bean.mediaIdValue.toString())
                    }
                }
            // The helper runs only after every matching id has been appended.
            FileMediaHelper.trimMediaIds(file, paths)
        }
        // The click itself is handled on the main thread
        withContext(Dispatchers.Main) {
            // If the fragment returns no controller, the click is dropped.
            fragment.getFileOperateController()?.onFileClick(
                activity,
                file,
                event,
                paths as ArrayList<BaseFileBean>,
            )
        }
    }
}
