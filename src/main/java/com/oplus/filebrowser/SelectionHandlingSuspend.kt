/*
 * Routes a file click. An item with a media id first fills the shared ref with media ids from the
 * current selection. Every item is then opened on the main dispatcher. The ref is written before
 * the switch, so on the media path the opener sees the updated list.
 */
package com.oplus.filebrowser

import android.view.MotionEvent
import androidx.fragment.app.FragmentActivity
import app.base.BaseFileBean
import com.velvatra.common.fileutils.FileMediaHelper
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SelectionHandlingSuspend(
    @JvmField val item: BaseFileBean,
    @JvmField val ref: Ref.ObjectRef<ArrayList<BaseFileBean>?>,
    @JvmField val fragment: FileBrowserFragment,
    @JvmField val activity: FragmentActivity,
    @JvmField val event: MotionEvent
) {

    suspend operator fun invoke() {
        if (FileMediaHelper.hasMediaId(item)) {
            val selectionLiveDataOf = FileBrowserFragment.viewModelOf(fragment)?.selectionLiveData
            // This is null when the view model, its selection or its file list is missing, and the
            // null then passes on to getMediaImageIds.
            val getValue = selectionLiveDataOf?.getValue()?.fileList

            // The hook's list slot carries the media ids on to the opener, whose builder takes
            // a list of any element type.
            @Suppress("UNCHECKED_CAST")
            ref.element =
                FileMediaHelper.getMediaImageIds(
                    item, getValue?.filterIsInstance<BaseFileBean>()
                ) as ArrayList<BaseFileBean>
            withContext(Dispatchers.Main) {
                OperateFilesSuspend(
                    fragment, activity, item, event, ref
                ).invoke()
            }
        } else {
            // Without a media id the ref is left exactly as it was.
            withContext(Dispatchers.Main) {
                OperateFilesFallbackSuspend(
                    fragment, activity, item, event, ref
                ).invoke()
            }
        }
    }
}
