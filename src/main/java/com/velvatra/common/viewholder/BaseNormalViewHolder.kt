/*
 * Gives every file row one binding entry point. bindData records the position and selection key
 * that the selection machinery reads, then hands all view work to bindFileData, which each
 * subclass must implement.
 */
package com.velvatra.common.viewholder

import android.content.Context
import android.view.View
import app.base.BaseFileBean
import app.base.BaseSelectionViewHolder
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.FileLogger
import java.util.HashMap

abstract class BaseNormalViewHolder(convertView: View, dark: Boolean = true) :
    BaseSelectionViewHolder(convertView, dark) {

    open fun bindData(
        context: Context,
        viewType: Int?,
        file: BaseFileBean,
        browserState: Boolean,
        selectionArray: List<*>,
        sizeCache: HashMap<*, *>,
        threadManager: ThreadManager,
        adapter: BaseSelectionRecycleAdapter
    ) {
        // Stores the adapter's contentCount, not the holder's own adapter position.
        bindPosition = adapter.contentCount
        // Runs before the log call so the logged selection key is the refreshed one.
        updateKey(viewType)

        FileLogger.verboseWithTag(
            TAG,
            "onBindViewHolder: holder.mSelectionKey = ${itemDetails?.selectionKey}"
        )
        // All arguments are forwarded unchanged.
        bindFileData(
            context,
            viewType,
            file,
            browserState,
            selectionArray,
            sizeCache,
            threadManager,
            adapter
        )
    }

    abstract fun bindFileData(
        context: Context,
        viewType: Int?,
        file: BaseFileBean,
        browserState: Boolean,
        selectionArray: List<*>,
        sizeCache: HashMap<*, *>,
        threadManager: ThreadManager,
        adapter: BaseSelectionRecycleAdapter
    )

    companion object {
        private const val TAG = "BaseNormalVH"
    }
}
