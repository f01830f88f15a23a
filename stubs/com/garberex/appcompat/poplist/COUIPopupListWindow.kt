// Stand-in for the widget library's popup list: an androidx ListPopupWindow listing text entries
// under an anchor, following the anchor when it is laid out again.
package com.garberex.appcompat.poplist

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.widget.ListPopupWindow

open class COUIPopupListWindow(private val context: Context?) : ListPopupWindow(context!!), View.OnLayoutChangeListener {

    protected var items: List<PopupListItem> = emptyList()

    fun setDismissTouchOutside(dismiss: Boolean) {
        isModal = dismiss
    }

    fun setItemList(list: List<PopupListItem>) {
        items = list
        setAdapter(object : ArrayAdapter<PopupListItem>(context!!, android.R.layout.simple_list_item_1, list) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent) as TextView
                view.text = list[position].title
                view.isEnabled = list[position].isEnable
                return view
            }

            override fun isEnabled(position: Int): Boolean = list[position].isEnable
        })
        setContentWidth((160 * context!!.resources.displayMetrics.density).toInt())
    }

    /** Shows the list under [anchor]. */
    fun show(anchor: View?) {
        anchor ?: return
        anchorView?.removeOnLayoutChangeListener(this)
        anchorView = anchor
        anchor.addOnLayoutChangeListener(this)
        show()
    }

    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        if (isShowing) show()
    }

    override fun dismiss() {
        anchorView?.removeOnLayoutChangeListener(this)
        super.dismiss()
    }

    /** Dismisses without touching the anchor. */
    fun superDismiss() {
        super.dismiss()
    }
}
