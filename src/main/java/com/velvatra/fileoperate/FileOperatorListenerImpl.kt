/*
 * Turns selection and operation callbacks into view-model updates. Most finished operations reset
 * the selection mode to 1 and then reload the list. Reloading goes through refreshData, which asks
 * for a delayed load when the listener was built for media and a direct reload otherwise.
 * Callbacks do nothing once the view model is null.
 */
package com.velvatra.fileoperate

import com.velvatra.common.MyApplication
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.StatisticsUtils
import app.base.SelectionViewModel
import ui.hooks.ActivityHook.SelectionListener
import kotlin.Pair

open class FileOperatorListenerImpl(
    viewModel: SelectionViewModel,
    private val mFromMedia: Boolean = true
) : SelectionListener {
    private var mSelectionViewModel: SelectionViewModel? = viewModel
    private var mNeedRefreshData = false

    fun setNeedRefreshData(needRefreshData: Boolean) {
        mNeedRefreshData = needRefreshData
    }

    override fun onSelectionChanged(mode: Int) {
        // Only mode 12 reloads; every other mode is ignored.
        if (mode == 12) {
            refreshData()
        }
    }

    override fun onItemRemoved(opType: Int) {
        if (mSelectionViewModel == null) return
        // Codes 2, 3, 5, 10 and 11 reload. Code 19 only switches the selection mode to 1 without
        // reloading. Other codes do nothing.
        when (opType) {
            2, 3 -> {
                refreshData()
            }

            5 -> {
                refreshData()
            }
            19 -> {
                mSelectionViewModel?.setSelectionMode(1)
                return
            }
            10, 11 -> {
                refreshData()
            }
        }
    }

    override fun onItemChecked(opType: Int, success: Boolean, obj: Any?) {
        Logger2.d(TAG, "onActionDone opType $opType result $success")
        if (mSelectionViewModel == null) return
        when (opType) {
            2,
            3,
            4,
            12,
            15,
            16,
            17,
            18 -> {
                // Recycle-bin statistics are reported only for opType 16 with a Pair payload. A
                // first value that is not an Int counts as 0, and a second that is not a Long
                // counts as 0L.
                if (obj is Pair<*, *> && opType == 16) {
                    StatisticsUtils.reportRecycleBinFileCount(
                        MyApplication.getAppContext(),
                        obj.first as? Int ?: 0,
                        obj.second as? Long ?: 0L
                    )
                }
                mSelectionViewModel?.setSelectionMode(1)
                refreshData()
            }
            5 -> {
                mSelectionViewModel?.setSelectionMode(1)
                refreshData()
            }
            // The payload's string form becomes the new path before the reload, so a null payload
            // becomes the text "null".
            14 -> {
                mSelectionViewModel?.onPathChanged(obj.toString())
                refreshData()
            }
            // These codes reload but leave the selection mode unchanged.
            10, 11, 20 -> {
                return refreshData()
            }
            else -> {

            }
        }
    }

    /**
     * Open so that subclasses can replace the reload; with a null view model it does nothing.
     */
    open fun refreshData() {
        Logger2.d(TAG, "refreshData mFromMedia mFromMedia $mFromMedia")
        mSelectionViewModel?.let {
            if (mFromMedia) {
                it.delayLoadData()
            } else {
                it.reloadData()
            }
        }
    }

    companion object {
        private const val TAG = "FileOperatorListenerImpl"
    }
}
