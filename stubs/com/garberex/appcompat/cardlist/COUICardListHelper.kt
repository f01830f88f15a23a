// Stand-in for the widget library's card-list helper: places an item in its group (alone, head,
// middle or tail) and gives it the matching rounded card background.
package com.garberex.appcompat.cardlist

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View

object COUICardListHelper {
    const val NONE = 0
    const val HEAD = 1
    const val MIDDLE = 2
    const val TAIL = 3
    const val FULL = 4

    @JvmStatic
    fun getPositionInGroup(count: Int, position: Int): Int = when {
        count <= 0 || position !in 0 until count -> NONE
        count == 1 -> FULL
        position == 0 -> HEAD
        position == count - 1 -> TAIL
        else -> MIDDLE
    }

    @JvmStatic
    fun setItemCardBackground(view: View?, positionInGroup: Int) {
        view ?: return
        val r = 16f * view.resources.displayMetrics.density
        val top = if (positionInGroup == HEAD || positionInGroup == FULL) r else 0f
        val bottom = if (positionInGroup == TAIL || positionInGroup == FULL) r else 0f
        view.background = GradientDrawable().apply {
            setColor(Color.WHITE)
            cornerRadii = floatArrayOf(top, top, top, top, bottom, bottom, bottom, bottom)
        }
    }
}
