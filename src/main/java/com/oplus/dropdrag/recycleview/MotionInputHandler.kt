/*
 * Base gesture listener that holds the selection tracker and gives subclasses two helpers that
 * turn an item's details into tracker calls. Both do nothing when the item has no selection key.
 */
package com.oplus.dropdrag.recycleview

import com.oplus.dropdrag.BaseGestureListener
import com.oplus.dropdrag.SdkLogger2
import com.oplus.dropdrag.SelectionTracker

/**
 * 选择模式处理，包括长按，拖拽点击以及选择区域
 */
abstract class MotionInputHandler<K>(selectionTracker: RecycleSelectionTracker<K>) : BaseGestureListener() {

    val selectionTracker: SelectionTracker<K> = selectionTracker

    /**
     * 以条目的选择键进入选择模式，成功时返回 true
     */
    fun enterSelectionMode(details: ItemDetailsLookup.ItemDetails<K>): Boolean {
        SdkLogger2.logDebug(TAG, "enterSelectionMode position : ${details.position}")
        // Returns the tracker's answer, or false when the item has no key.
        return details.selectionKey?.let { selectionKey ->
            selectionTracker.enterSelectMode(selectionKey)
        } ?: false
    }

    /**
     * 选择传递给此函数的项目。
     */
    fun selectItem(details: ItemDetailsLookup.ItemDetails<K>) {
        SdkLogger2.logDebug(TAG, "selectItem position : ${details.position}")
        // Only forwards the key. Whether the item may be selected is left to the caller and the
        // tracker.
        details.selectionKey?.apply { selectionTracker.selectItem(this) }
    }

    companion object {
        const val TAG = "MotionInputHandler"
    }
}
