/*
 * A GridLayoutManager whose layout pass catches IndexOutOfBoundsException, so an index error
 * during layout is logged and that pass is skipped.
 */
package com.oplus.filemanager.picker.recent

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvatra.common.utils.FileLogger

class SafeGridLayoutManager(
    context: Context,
    spanCount: Int
) : GridLayoutManager(context, spanCount) {
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            FileLogger.e("FileRecentFragment", "onLayoutChildren exception: " + e.message)
        }
    }
}
