/*
 * Opens a clicked file through the fragment's file operate controller; on this path the ref's list
 * holds the ids filled in by SelectionHandlingSuspend.
 */
package com.oplus.filebrowser

import android.view.MotionEvent
import androidx.fragment.app.FragmentActivity
import app.base.BaseFileBean
import kotlin.jvm.internal.Ref

internal class OperateFilesSuspend(
    @JvmField val fragment: FileBrowserFragment,
    @JvmField val activity: FragmentActivity,
    @JvmField val item: BaseFileBean,
    @JvmField val event: MotionEvent,
    @JvmField val ref: Ref.ObjectRef<ArrayList<BaseFileBean>?>
) {

    fun invoke(): Boolean? {
        val fileOperateController = FileBrowserFragment.fileOperateControllerOf(fragment)

        // Null when no controller is present, else the controller's own result.
        return fileOperateController?.onFileClick(
            activity,
            item, event, ref.element
        )
    }
}
