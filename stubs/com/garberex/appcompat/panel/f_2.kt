// Stand-in for the widget library's bottom-sheet panel fragment, under the shortened name the code
// mostly calls (COUIBottomSheetDialogFragment names the same class): a DialogFragment whose dialog
// is a bottom-sheet panel showing one panel fragment as its content.
package com.garberex.appcompat.panel

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment

open class f_2 : DialogFragment() {

    /** Told once the panel is gone. */
    fun interface g_2 {
        fun a()
    }

    /** The fragment shown in the panel. */
    var mainPanelFragment: COUIPanelFragment? = null
        private set

    /** Told once the panel is gone. */
    var onDismissListener: (() -> Unit)? = null

    var isShowInMaxHeight = false

    private val containerId = View.generateViewId()

    fun setMainPanelFragment(fragment: COUIPanelFragment?) {
        mainPanelFragment = fragment
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = e_2(requireContext(), theme)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        FrameLayout(requireContext()).apply { id = containerId }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val existing = childFragmentManager.fragments.firstOrNull() as? COUIPanelFragment
        if (existing != null) {
            mainPanelFragment = existing
        } else {
            mainPanelFragment?.let {
                childFragmentManager.beginTransaction().add(containerId, it).commitNow()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        mainPanelFragment?.let {
            applyPanelListeners(it)
            if (isShowInMaxHeight) (dialog as? e_2)?.expand()
            applyFlags()
            it.onShow(true)
        }
    }

    /** Routes the dialog's key events and outside touches to the panel fragment's listeners. */
    fun applyPanelListeners(fragment: COUIPanelFragment) {
        val panelDialog = dialog ?: return
        fragment.dialogOnKeyListener?.let { panelDialog.setOnKeyListener(it) }
        val touch = fragment.outSideViewOnTouchListener ?: return
        panelDialog.setCanceledOnTouchOutside(false)
        panelDialog.findViewById<View>(com.google.android.material.R.id.touch_outside)?.setOnTouchListener(touch)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.invoke()
    }

    fun doFeedbackAnimation() {
        (dialog as? e_2)?.doFeedbackAnimation()
    }

    /** Closes the panel; the argument asks for no animation, which the stand-in never plays. */
    fun dismissPanel(animate: Boolean) {
        if (isAdded) dismissAllowingStateLoss()
    }

    // The names below are the ones the code calls.

    private var draggable = true
    private var hideDragView = false

    /** Sets the fragment the panel shows. */
    fun P1(fragment: COUIPanelFragment?) = setMainPanelFragment(fragment)

    /** Sets the listener told once the panel is gone. */
    fun Q1(listener: g_2?) {
        onDismissListener = listener?.let { { it.a() } }
    }

    /** Closes the panel. */
    fun C1(animate: Boolean) = dismissPanel(animate)

    /** Whether the panel opens at its full height. */
    fun O1(maxHeight: Boolean) {
        isShowInMaxHeight = maxHeight
    }

    /** Whether the panel can be dragged. */
    fun N1(enabled: Boolean) {
        draggable = enabled
        (dialog as? e_2)?.H2(enabled)
    }

    /** Whether the drag handle shows. */
    fun U1(show: Boolean) {
        hideDragView = !show
    }

    private var panelHeight = 0

    /** The panel's height in pixels; 0 keeps the height its content needs. */
    fun M1(height: Int) {
        panelHeight = height
    }

    private val shownBefore = ArrayList<COUIPanelFragment?>()

    /** Shows [fragment] in the open panel in place of the current one; B1 goes back. */
    fun K1(fragment: COUIPanelFragment?) {
        if (fragment == null || !isAdded) return
        shownBefore.add(mainPanelFragment)
        mainPanelFragment = fragment
        childFragmentManager.beginTransaction().replace(containerId, fragment).addToBackStack(null).commit()
    }

    /** Goes back to the panel fragment shown before the last K1. */
    fun B1() {
        if (shownBefore.isEmpty() || !isAdded) return
        mainPanelFragment = shownBefore.removeAt(shownBefore.size - 1)
        childFragmentManager.popBackStack()
    }

    /** A short bounce of the panel, telling the user it did not close. */
    fun D1() = doFeedbackAnimation()

    /** The panel dialog. */
    fun E1(): e_2? = dialog as? e_2

    private fun applyFlags() {
        (dialog as? e_2)?.H2(draggable)
        if (hideDragView) mainPanelFragment?.hideDragView()
        val content = view ?: return
        if (panelHeight > 0) content.layoutParams?.let {
            it.height = panelHeight
            content.layoutParams = it
        }
    }
}
