// Stand-in for the widget library's bottom-sheet panel dialog, under the shortened name the code
// mostly calls (COUIBottomSheetDialog names the same class): material's BottomSheetDialog with a
// settable panel colour and the shortened member names the code calls.
package com.garberex.appcompat.panel

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

open class e_2 @JvmOverloads constructor(
    context: Context,
    theme: Int = 0
) : BottomSheetDialog(context, theme) {

    /** Told when the panel goes away by a touch outside or a drag down. */
    fun interface b0_2 {
        fun b()
    }

    /** The sheet that holds the content, once the dialog has been created. */
    val sheetView: View?
        get() = findViewById(com.google.android.material.R.id.design_bottom_sheet)

    fun setPanelBackgroundTintColor(color: Int) {
        sheetView?.backgroundTintList = ColorStateList.valueOf(color)
        window?.decorView?.post { sheetView?.backgroundTintList = ColorStateList.valueOf(color) }
    }

    /** Re-lays the panel out for a new configuration. */
    open fun updateLayoutWhileConfigChange(configuration: Configuration?) {
        sheetView?.requestLayout()
    }

    /** Opens the sheet to its full height. */
    fun expand() {
        behavior.skipCollapsed = true
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /** A short bounce of the sheet, telling the user the panel did not close. */
    fun doFeedbackAnimation() {
        val sheet = sheetView ?: return
        val lift = 12 * sheet.resources.displayMetrics.density
        sheet.animate().translationY(-lift).setDuration(100).withEndAction {
            sheet.animate().translationY(0f).setDuration(150).start()
        }.start()
    }

    // The names below are the ones the code calls.

    private var outsideTouchable = true

    /** Sets the panel colour. */
    fun P2(color: Int) = setPanelBackgroundTintColor(color)

    /** Whether touches outside close the panel. */
    fun x2(enabled: Boolean) {
        outsideTouchable = enabled
        setCanceledOnTouchOutside(enabled)
    }

    /** Re-lays the panel out for a new configuration. */
    fun s3(configuration: Configuration?) = updateLayoutWhileConfigChange(configuration)

    /** Registers the listener told when the panel is closed from outside. */
    fun o2(listener: b0_2?) {
        setOnCancelListener { listener?.b() }
    }

    /** The view the panel shows its content in. */
    fun e1(): View? = sheetView

    /** The panel content layout, when the content is one. */
    fun h1(): COUIPanelContentLayout? = findContentLayout(sheetView)

    /** Whether the panel can be dragged. */
    fun H2(draggable: Boolean) {
        behavior.isDraggable = draggable
    }

    /** Shows the panel at its full height. */
    fun v1() = expand()

    private fun findContentLayout(view: View?): COUIPanelContentLayout? {
        if (view is COUIPanelContentLayout) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                findContentLayout(view.getChildAt(i))?.let { return it }
            }
        }
        return null
    }
}
