/*
 * The constructor takes spanCount before context, the reverse of GridLayoutManager's own parameter
 * order.
 */
package com.oplus.filemanager.main.ui.category

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvatra.common.utils.FileLogger

/**
 * 安全的GridLayoutManager，捕获布局子项时抛出的异常
 */
class SafeGridLayoutManager(spanCount: Int, context: Context) : GridLayoutManager(context, spanCount) {

    /**
     * When super throws, the pass stops partway and only the message is logged, under the
     * "MainCategoryFragment" tag. An Error is not caught, since it is not an Exception.
     */
    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: Exception) {
            // 捕获并记录异常，避免崩溃
            FileLogger.warnWithTag("MainCategoryFragment", "onLayoutChildren exception: ${e.message}")
        }
    }

}
