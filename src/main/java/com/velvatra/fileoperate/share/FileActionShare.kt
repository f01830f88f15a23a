/*
 * Shares a list of files by handing them to a SendTask from the background step, together with the
 * caller's context and an optional chooser anchor rectangle. The context is held weakly and is
 * cleared both after the task runs and when the action is dismissed.
 */
package com.velvatra.fileoperate.share

import android.content.Context
import android.graphics.Rect
import androidx.lifecycle.LifecycleOwner as p_2
import app.base.BaseFileBean
import app.fileaction2.BaseFileAction
import java.lang.ref.WeakReference

class FileActionShare(fileActionShareBean: FileActionShareBean) :
    BaseFileAction(fileActionShareBean.lifecycle) {
    private val files = arrayListOf<BaseFileBean>()
    private var contextRef: WeakReference<Context>
    private val anchorRect: Rect?

    data class FileActionShareBean(
        val lifecycle: p_2,
        val files: List<BaseFileBean>,
        val context: Context,
        val rect: Rect?
    )

    init {
        files.addAll(fileActionShareBean.files)
        contextRef = WeakReference(fileActionShareBean.context)
        anchorRect = fileActionShareBean.rect
    }

    override fun notifyDismissed() {
        contextRef.clear()
        super.notifyDismissed()
    }

    override fun doInBackground(): Boolean {
        // The task runs to completion inside this call, with uploadToCloud false, so clearing the
        // shared context reference right after it cannot cut the task off.
        SendTask(contextRef, this, false).execute(files, anchorRect)
        contextRef.clear()
        return true
    }

    /**
     * Failure codes sent as the second value of a -1001 result; FileShareObserver maps each one to
     * a message.
     */
    companion object {
        const val EMPTY_FOLDER = 0
        const val MORE_THAN_99 = 1
        const val SIZE_EXCEEDED = 2
        const val SHARE_FAILED = 3
        const val TOO_LARGE_EXCEPTON = 4
        const val DFM_ROOT_MISSING = 5
    }
}
