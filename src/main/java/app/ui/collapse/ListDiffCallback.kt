/*
 * Adapts two fixed lists and two comparison lambdas to DiffUtil.Callback. DiffUtil reads both
 * sizes, then asks for pairs by position: the first lambda decides identity and the second decides
 * whether an identical item's contents changed.
 */
package app.ui.collapse

import androidx.recyclerview.widget.DiffUtil

abstract class ListDiffCallback<T>(
    private val oldItems: List<T>,
    private val newItems: List<T>,
    private val itemsTheSameCallback: (oldItem: T, newItem: T) -> Boolean,
    private val contentsTheSameCallback: (oldItem: T, newItem: T) -> Boolean
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return oldItems.size
    }

    override fun getNewListSize(): Int {
        return newItems.size
    }

    override fun areItemsTheSame(oldPosition: Int, newPosition: Int): Boolean {
        return getItemPair(oldPosition, newPosition)
            .let { (oldItem, newItem) ->
                itemsTheSameCallback.invoke(oldItem, newItem)
            }
    }

    override fun areContentsTheSame(oldPosition: Int, newPosition: Int): Boolean {
        return getItemPair(oldPosition, newPosition)
            .let { (oldItem, newItem) ->
                contentsTheSameCallback.invoke(oldItem, newItem)
            }
    }

    /**
     * Positions come from DiffUtil within the sizes reported above; an out-of-range position
     * throws IndexOutOfBoundsException.
     */
    private fun getItemPair(oldItemPosition: Int, newItemPosition: Int): Pair<T, T> {
        return oldItems[oldItemPosition] to newItems[newItemPosition]
    }

}
