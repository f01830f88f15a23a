package app.ui.collapse

import androidx.recyclerview.widget.DiffUtil

/**
 * Adapts two item-comparison lambdas to DiffUtil. DiffUtil's positions index both lists directly,
 * so neither list may change while a diff runs.
 */
internal abstract class ListDiffCallback(
    private val oldList: List<Any>,
    private val newList: List<Any>,
    private val areItemsTheSame: (oldItem: Any, newItem: Any) -> Boolean,
    private val areContentsTheSame: (oldItem: Any, newItem: Any) -> Boolean
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun areItemsTheSame(oldPosition: Int, newPosition: Int): Boolean {
        return getItemPair(oldPosition, newPosition)
            .let { (oldItem, newItem) ->
                areItemsTheSame.invoke(oldItem, newItem)
            }
    }

    override fun areContentsTheSame(oldPosition: Int, newPosition: Int): Boolean {
        return getItemPair(oldPosition, newPosition)
            .let { (oldItem, newItem) ->
                areContentsTheSame.invoke(oldItem, newItem)
            }
    }

    /**
     * A position outside either list throws IndexOutOfBoundsException from the list lookup.
     */
    private fun getItemPair(oldItemPosition: Int, newItemPosition: Int): Pair<Any, Any> {
        return oldList[oldItemPosition] to newList[newItemPosition]
    }

}
