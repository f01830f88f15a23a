/*
 * Tracks item selection for a RecyclerView: it forwards selection state to a SelectionDelegate and
 * lets a SelectionPredicate veto single changes or multi-selection. A drag range starts with
 * anchorRange, which builds a grid or list range selector from the delegate's layout type.
 * extendRange and extendProvisionalRange then move that range, and endRange drops it along with
 * the provisional keys. Provisional keys wait in a lazily created LinkedHashSet until
 * mergeProvisionalSelection passes them to the delegate in insertion order. The range updater and
 * the adapter observer are both built lazily on first use around this tracker.
 */
package com.oplus.dropdrag.recycleview

import androidx.recyclerview.widget.RecyclerView
import com.oplus.dropdrag.GridRangeSelector
import com.oplus.dropdrag.ListRangeSelector
import com.oplus.dropdrag.RangeSelectionUpdater
import com.oplus.dropdrag.SdkLogger2
import com.oplus.dropdrag.SelectionAdapterObserver
import com.oplus.dropdrag.SelectionDelegate
import com.oplus.dropdrag.SelectionRange
import com.oplus.dropdrag.SelectionTracker

class RecycleSelectionTracker<K> @JvmOverloads constructor(
    mTrackerTag: String,
    private val mSelectionDelegate: SelectionDelegate<K>,
    @JvmField val keyProvider: ItemKeyProvider<K>?,
    private val mSelectionPredicate: SelectionPredicates.SelectionPredicate<K>,
    private val slideEnabled: Boolean,
    private val scrollThresholdRatio: Float = 0.125f
) : SelectionTracker<K>() {
    /**
     * A non-null value is what makes isRangeActive true; endRange, and selectItem in single-select
     * mode, set it back to null.
     */
    private var currentRange: SelectionRange? = null
    /**
     * Insertion order is kept, so mergeProvisionalSelection hands keys to the delegate in the
     * order they were added.
     */
    private val provisionalSelection: Lazy<LinkedHashSet<K>> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        LinkedHashSet()
    }
    private val rangeHelper: Lazy<RangeSelectionUpdater> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        RangeSelectionUpdater(this)
    }
    private val adapterObserver: Lazy<SelectionAdapterObserver> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        SelectionAdapterObserver(this)
    }

    /**
     * -1 means no long-pressed item; SlideSelectionHelper resets it to -1 on every down, up and
     * cancel it intercepts.
     */
    private var longPressIndex = -1

    override fun getLayoutType(): LAYOUT_TYPE {
        return mSelectionDelegate.getLayoutType()
    }

    override fun setLongPressIndex(index: Int) {
        longPressIndex = index
    }

    override fun getLongPressIndex(): Int {
        return longPressIndex
    }

    override fun setLayoutType(layoutType: LAYOUT_TYPE) {

    }

    override fun setScrollThresholdRatio(thresholdRatio: Float) {

    }

    /**
     * Returns the constructor value, 0.125 unless another ratio was passed.
     */
    override fun getScrollThresholdRatio(): Float {
        return scrollThresholdRatio
    }

    /**
     * On an invalid position or a null key, any range already in place is left untouched.
     */
    override fun anchorRange(position: Int, itemKey: K) {
        if (position == RecyclerView.NO_POSITION) {
            SdkLogger2.d("RecycleSelectionTracker", "anchorRange position is invalid")
            return
        }
        if (itemKey == null) {
            return
        }
        // Read before the selector is built, so the new range starts from the anchor's current
        // state; SlideSelectionHelper toggles the item first, so this is the toggled state.
        val isAnchorSelected = mSelectionDelegate.isItemSelected(itemKey)
        currentRange = if (mSelectionDelegate.getLayoutType() == LAYOUT_TYPE.GRID) {
            GridRangeSelector(position, rangeHelper.value, isAnchorSelected)
        } else {
            ListRangeSelector(position, rangeHelper.value, isAnchorSelected)
        }
        SdkLogger2.d(
            "RecycleSelectionTracker",
            "anchorRange START RANGE position: %s, isSelected: %s".format(position, isAnchorSelected)
        )
    }

    override fun canDragDrop(): Boolean {
        return mSelectionDelegate.canDragDrop()
    }

    override fun canMultipleSelect(): Boolean {
        return mSelectionPredicate.canSelectMultiple()
    }

    override fun canSlideSelection(): Boolean {
        return slideEnabled
    }

    override fun clearProvisionalSelection() {
        provisionalSelection.value.clear()
    }

    /**
     * Acts only on a selected item; returns false when the predicate refuses or the delegate
     * reports no change.
     */
    override fun deselectItem(item: K): Boolean {
        if (mSelectionDelegate.isItemSelected(item)) {
            if (!mSelectionPredicate.canSetStateForKey(item, false)) {
                SdkLogger2.d(
                    "RecycleSelectionTracker",
                    "deselectItem Deselect cancelled by selection predicate test."
                )
                return false
            }
            if (mSelectionDelegate.deselectItem(item)) {
                // Removing the last selected item also ends an active range and clears the
                // provisional keys.
                if (isRangeActive() && !mSelectionDelegate.isAnyItemSelected()) {
                    endRange()
                }
                return true
            }
        }
        return false
    }

    override fun endRange() {
        currentRange = null
        provisionalSelection.value.clear()
    }

    override fun enterSelectMode(position: K): Boolean {
        return mSelectionDelegate.enterSelectionMode(position)
    }

    /**
     * A no-op in single-select mode; otherwise it behaves like extendRange.
     */
    override fun extendProvisionalRange(relativePosition: Int) {
        if (!mSelectionPredicate.canSelectMultiple()) {
            return
        }
        SdkLogger2.i("Extending provision range to position: $relativePosition")
        if (!isRangeActive()) {
            SdkLogger2.d("RecycleSelectionTracker", "Range start point not set.")
            return
        }
        extendRange(relativePosition)
    }

    override fun extendRange(relativePosition: Int) {
        if (!isRangeActive()) {
            SdkLogger2.d("RecycleSelectionTracker", "extendRange, Range start point not set.")
            return
        }
        val range = currentRange
        range?.moveTo(relativePosition)
    }

    override fun getAdapterDataObserver(): RecyclerView.AdapterDataObserver {
        return adapterObserver.value
    }

    override fun getSelectionList(): List<K> {
        return mSelectionDelegate.getSelectionList()
    }

    override fun hasSelection(): Boolean {
        return mSelectionDelegate.isAnyItemSelected()
    }

    override fun isInSelectionMode(): Boolean {
        return mSelectionDelegate.isInSelectMode()
    }

    /**
     * Outside select mode this reports false even if the delegate still holds the key.
     */
    override fun isItemSelected(itemKey: K): Boolean {
        return mSelectionDelegate.isInSelectMode() && mSelectionDelegate.isItemSelected(itemKey)
    }

    override fun isRangeActive(): Boolean {
        return currentRange != null
    }

    /**
     * The delegate receives a separate list; the set is cleared only when there was something to
     * merge.
     */
    override fun mergeProvisionalSelection() {
        val copy = ArrayList(provisionalSelection.value)
        if (copy.isNotEmpty()) {
            mSelectionDelegate.selectItems(copy)
            provisionalSelection.value.clear()
        }
    }

    /**
     * An item that is already selected returns true without consulting the predicate.
     */
    override fun selectItem(item: K): Boolean {
        if (mSelectionDelegate.isItemSelected(item)) {
            return true
        }
        if (!mSelectionPredicate.canSetStateForKey(item, true)) {
            SdkLogger2.d("RecycleSelectionTracker", "selectItem Select cancelled by selection predicate test")
            return false
        }
        // In single-select mode, the range is dropped and every previously selected key is
        // deselected before the new one is selected.
        if (!mSelectionPredicate.canSelectMultiple() && mSelectionDelegate.isAnyItemSelected()) {
            currentRange = null
            val previous = arrayListOf<K>()
            if (mSelectionDelegate.isAnyItemSelected()) {
                // Keys are copied into their own list, so the loop does not iterate over a list
                // the delegate may change while it deselects.
                val oldSelections = mSelectionDelegate.getSelectionList()
                previous.addAll(oldSelections)
                previous.forEach {
                    mSelectionDelegate.deselectItem(it)
                }
            }
        }
        if (!mSelectionDelegate.selectItem(item)) {
            return false
        }
        return true
    }
}
