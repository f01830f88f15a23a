/*
 * Gives expandable list adapters shared helpers for reordering and clicks. onItemMoved and
 * swapItems read the adapter positions of the dragged holder and the target holder, log and ignore
 * out-of-range positions, and reorder the backing list in place. For a swap they also exchange the
 * rounded-background type of the two rows through PreferenceHelper, so each row's outline matches
 * its new slot. onItemClicked hands a valid click to the subclass's onItemBound; the other
 * callbacks are left to subclasses.
 */
package com.oplus.filemanager.main.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velvatra.common.utils.FileLogger
import app.ui.preference.PreferenceHelper
import java.util.Collections

abstract class BaseExpandableAdapter {

    fun <T> onItemMoved(
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder,
        list: MutableList<T>,
    ) {
        // adapterPosition is RecyclerView.NO_POSITION (-1) while a holder is pending layout, and
        // the range check below catches that case.
        val oldPosition = viewHolder.adapterPosition
        val newPosition = target.adapterPosition
        val dataSize = list.size
        if (oldPosition < 0 || oldPosition >= dataSize || newPosition < 0 || newPosition >= dataSize
        ) {
            FileLogger.debugWithTag(
                "MainExpandableAdapter",
                ("" + "onItemMoved -> wrong list index: oldPosition "
                        + oldPosition
                        + " newPosition "
                        + newPosition
                        + " dataSize "
                        + dataSize
                        + " "),
            )
            return
        }
        val distance = newPosition - oldPosition
        // For neighbours, each row takes the background type of the slot it moves into, before the
        // two elements are swapped.
        if (distance == 1 || distance == -1) {
            PreferenceHelper.applyPositionInGroup(
                viewHolder.itemView,
                PreferenceHelper.getBackgroundType(dataSize, newPosition),
            )
            PreferenceHelper.applyPositionInGroup(
                target.itemView,
                PreferenceHelper.getBackgroundType(dataSize, oldPosition),
            )
            Collections.swap(list, oldPosition, newPosition)
        } else {
            // For a farther move, the element is shifted rather than swapped. With [A,B,C,D,E], a
            // move from 1 to 4 copies indices 1..3 forward to give [A,C,D,E,E], then writes B to
            // give [A,C,D,E,B].
            val element = list[oldPosition]
            if (newPosition > oldPosition) {
                for ((i, _) in list.withIndex()) {
                    if (i in oldPosition until newPosition) {
                        list[i] = list[i + 1]
                    }
                }
                list[newPosition] = element
            }
            if (newPosition < oldPosition) {
                // Runs from the top index down, so each value is read before it is overwritten. A
                // move from 4 to 1 gives [A,B,B,C,D], then E is written to give [A,E,B,C,D].
                for (i in list.indices.reversed()) {
                    if (i in (newPosition + 1)..oldPosition) {
                        list[i] = list[i - 1]
                    }
                }
                list[newPosition] = element
            }
        }
    }

    /**
     * The view argument is not read, and a position outside data is ignored.
     */
    fun onItemClicked(
        view: View,
        position: Int,
        data: List<Any>,
    ) {
        val dataSize = data.size
        if (position >= 0 && position < dataSize) {
            val item = data[position]
            onItemBound(position, item)
        }
    }

    /**
     * Always a direct swap, whatever the distance. Unlike onItemMoved, rows between the two
     * positions keep their places.
     */
    fun <T> swapItems(viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder, list: MutableList<T>) {
        val oldPosition = viewHolder.adapterPosition
        val newPosition = target.adapterPosition
        val dataSize = list.size
        if (oldPosition < 0 || oldPosition >= dataSize || newPosition < 0 || newPosition >= dataSize
        ) {
            FileLogger.debugWithTag(
                "MainExpandableAdapter",
                ("" + "onItemMoved -> wrong list index: oldPosition "
                        + oldPosition
                        + " newPosition "
                        + newPosition
                        + " dataSize "
                        + dataSize
                        + " "),
            )
            return
        }
        PreferenceHelper.applyPositionInGroup(
            viewHolder.itemView,
            PreferenceHelper.getBackgroundType(dataSize, newPosition),
        )
        PreferenceHelper.applyPositionInGroup(
            target.itemView,
            PreferenceHelper.getBackgroundType(dataSize, oldPosition),
        )
        Collections.swap(list, oldPosition, newPosition)
    }

    abstract fun onItemKeyBound(key: Long)

    abstract fun onItemBound(position: Int, item: Any)

    abstract fun onDataChanged(dataList: MutableList<Any>)

}
