/*
 * Acts as a drop-in LinearLayoutManager whose only difference from the base class is in
 * onLayoutChildren.
 */
package com.oplus.filemanager.picker.category

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvatra.common.utils.FileLogger

/**
 * 布局子项时出现的异常会被捕获并记录日志
 */
class SafeLinearLayoutManager(context: Context) : LinearLayoutManager(context) {

    override fun onLayoutChildren(
        recycler: RecyclerView.Recycler, state: RecyclerView.State
    ) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: Exception) {
            FileLogger.warnWithTag(
                "PickerCategoryFragment", "onLayoutChildren exception: " + e.message
            )
        }
    }
}
