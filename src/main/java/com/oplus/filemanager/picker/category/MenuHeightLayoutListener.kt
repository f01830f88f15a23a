/*
 * Sizes a ViewGroup once, after a layout change, to the heights of its visible children plus their
 * vertical margins and its own vertical padding.
 */
package com.oplus.filemanager.picker.category

import android.view.View
import android.view.ViewGroup
import com.velvatra.common.utils.FileLogger

class MenuHeightLayoutListener : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        // Detaching first keeps the listener one-shot, because the setLayoutParams call below can
        // lay the view out again.
        view.removeOnLayoutChangeListener(this)
        val viewGroup = view as ViewGroup
        var totalHeight: Int = viewGroup.paddingTop + viewGroup.paddingBottom
        for (i in 0 until viewGroup.childCount) {
            val child: View = viewGroup.getChildAt(i)
            if (child.visibility == View.VISIBLE) {
                val lp = child.layoutParams as ViewGroup.MarginLayoutParams
                // For example, padding of 8 top and 8 bottom with visible children of 40 and 60
                // and no margins gives 116.
                totalHeight += child.height + lp.topMargin + lp.bottomMargin
            }
        }
        FileLogger.debugWithTag("PickerCategoryFragment", "setBrowserMenuLayoutHeight height:${view.getHeight()}  totalHeight:${totalHeight}")

        val layoutParams = view.getLayoutParams()
        layoutParams.height = totalHeight
        view.setLayoutParams(layoutParams)
    }
}
