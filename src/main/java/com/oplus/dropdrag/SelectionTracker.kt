package com.oplus.dropdrag

import androidx.annotation.Keep
import androidx.recyclerview.widget.RecyclerView

/**
 * Class for managing selections backed by a {@link RecyclerView}.
 *
 * <p> Instances of this class should be obtained via {@link RecycleSelectionBuilder}.
 *
 * @param <K> Key type to be used. Tracker should be configured to use same key.
 */
@Keep
abstract class SelectionTracker<K> {

    /**
     * AutoScrollerFactory picks ViewAutoScroller for GRID and ListAutoScroller for any other
     * value.
     */
    @Keep
    enum class LAYOUT_TYPE {
        LIST,  // 列表布局
        GRID   // 网格布局
    }

    abstract fun getLongPressIndex(): Int

    abstract fun setLongPressIndex(index: Int)

    abstract fun getLayoutType(): LAYOUT_TYPE

    abstract fun setLayoutType(layoutType: LAYOUT_TYPE)

    abstract fun getScrollThresholdRatio(): Float

    abstract fun setScrollThresholdRatio(thresholdRatio: Float)

    /**
     * Provides a copy of the current selection.
     */
    abstract fun getSelectionList(): List<K>

    /**
     * @return {@code true}, if the item with specified {@code key} is selected, {@code false}
     * otherwise.
     */
    abstract fun isItemSelected(key: K): Boolean

    /**
     * 进入选择模式
     * Clients wishing to programmatically enter selection mode should call this method.
     */
    abstract fun enterSelectMode(key: K): Boolean

    /**
     * Select the item with the specified {@code key}.This operation automatically enters selection
     * mode ref {@link #enterSelectMode(K)}
     *
     * @param key The key of the item to be selected. {@code null} values are ignored.
     * @return {@code true} if the item is selected as a result of this call, {@code false}
     * otherwise.
     */
    abstract fun selectItem(key: K): Boolean

    /**
     * Deselects the item with the specified {@code key}. If this results in
     * the selection being empty the tracker will be reset.
     *
     * @param key The key of the item to be deselected. {@code null} values are ignored.
     * @return {@code true} if the item was previously selected, {@code false} otherwise.
     */
    abstract fun deselectItem(key: K): Boolean

    /**
     * Clears any active provisional selection.
     * 用于清除框选或临时选择（provisional selection）状态。
     * 一键清空：不区分来源，清除所有临时选择缓存。
     */
    abstract fun clearProvisionalSelection()

    /**
     * 选择一个项时永久添加项到范围，这是一个锚定范围操作。
     * Anchors a range of items with the specified {@code key}. When a range
     * selection is extended items in the specified range will be
     * automatically selected and possibly deselected depending on their
     * membership to the new range.
     *
     * @param position The position of the item to be anchored.
     * @param key      The key of the item to be anchored. {@code null} values are ignored.
     */
    abstract fun anchorRange(position: Int, key: K)

    /**
     * 范围扩展
     * Indicates that a range update is in progress.
     *
     * @param position position of the item to be selected.
     */
    abstract fun extendRange(position: Int)

    /**
     * 临时扩展选择范围(松手前)。这是快照范围调整操作来模拟选择范围扩展。
     * Extends a provisional selection. This is an operation that automatically
     * adjusts proposed ranges to model real event behaviors.
     */
    abstract fun extendProvisionalRange(position: Int)

    /**
     * 临时添加上一个锚点到选择列表,实现范围合并
     * Merely applies provisional range into the real selection, but does not
     * start a new provisional range. This allows the caller to then manage
     * that new range. This method is also used after a drag selection
     * completes to move any temporarily selected items into the
     * actual selection.
     */
    abstract fun mergeProvisionalSelection()

    /**
     * 结束范围扩展
     * Indicates that the range operation is complete.
     *
     * @see SelectionTracker# extendRange(int)
     */
    abstract fun endRange()

    /**
     * @return {@code true} if there are selected items, {@code false} otherwise.
     */
    abstract fun hasSelection(): Boolean

    /**
     * @return {@code true} if selection mode is active, {@code false} otherwise.
     */
    abstract fun isInSelectionMode(): Boolean

    abstract fun canDragDrop(): Boolean

    abstract fun canMultipleSelect(): Boolean

    abstract fun canSlideSelection(): Boolean

    /**
     * Returns true if a range is active. A range is active between the
     * invocation of anchorRange() and endRange().
     */
    abstract fun isRangeActive(): Boolean

    /**
     * @return the current {@link AdapterDataObserver}.
     */
    abstract fun getAdapterDataObserver(): RecyclerView.AdapterDataObserver

    @Keep
    companion object {
        /**
         * Sentinel keys: -1 means no item and -2 means skip. Both fail isValidKey, for Int as well
         * as for Long keys.
         */
        const val NO_INT_ITEM_ID: Int = -1
        const val NO_LONG_ITEM_ID: Long = -1L
        const val SKIP_INT_ITEM_ID: Int = -2
        private const val SKIP_LONG_ITEM_ID = (-2).toLong()

        /**
         * Only Int and Long keys are compared against the sentinels. Keys of any other type always
         * pass. For example, Int -2 gives false, Long 5 gives true and a String key gives true.
         */
        @JvmStatic
        fun <K> isValidKey(key: K): Boolean {
            if (key is Int && key == NO_INT_ITEM_ID) {
                return false
            }else if(key is Int && key == SKIP_INT_ITEM_ID) {
                return false
            } else if(key is Long && key == NO_LONG_ITEM_ID) {
                return false
            } else if(key is Long && key == SKIP_LONG_ITEM_ID) {
                return false
            }
            return true
        }

        /**
         * Skip keys are a subset of invalid keys: whenever this returns true, isValidKey returns
         * false. A caller that needs to tell skip apart from no-item must check this first.
         */
        @JvmStatic
        internal fun <K> isSkipKey(key: K): Boolean {
            if (key is Int && key == SKIP_INT_ITEM_ID) {
                return true
            } else if(key is Long && key == SKIP_LONG_ITEM_ID) {
                    return true
            }
            return false
        }

        const val DEBUG: Boolean = true
    }
}
