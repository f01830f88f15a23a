/*
 * A GridLayoutManager that catches an IndexOutOfBoundsException thrown during child layout, logs
 * it under the recent page's tag and returns instead of letting it propagate.
 */
package com.oplus.filemanager.recent.ui

import android.content.Context

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velvatra.common.utils.Logger

class SafeGridLayoutManager(context: Context?, i: Int) : GridLayoutManager(context, i) {
    companion object {
        const val TAG = "MainRecentFragment"
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
            return
        } catch (e: IndexOutOfBoundsException) {
            Logger.i(TAG, "onLayoutChildren exception: ${e.message}")
        }
    }
}
