/*
 * Keeps a fixed begin position and a mutable end that starts as NO_INT_ITEM_ID. Subclasses
 * implement moveTo and pass each changed span to notifyRange, which logs it and forwards it to
 * RangeSelectionUpdater.updateRange.
 */
package com.oplus.dropdrag

internal abstract class SelectionRange(
    val begin: Int,
    private val callbacks: RangeSelectionUpdater
) {
    var end: Int = SelectionTracker.Companion.NO_INT_ITEM_ID

    override fun toString(): String {
        return "Range{begin=$begin, end=$end}"
    }

    /**
     * 根据新的范围端点更新当前的范围，并触发回调通知选择状态的变更。
     */
    abstract fun moveTo(position: Int)

    fun notifyRange(begin: Int, end: Int, endPoint: Int, newState: Boolean) {
        SdkLogger2.logDebug("Range", "Range{begin=$begin, end=$end, selected=$newState}")
        callbacks.updateRange(begin, end, endPoint, newState)
    }
}
