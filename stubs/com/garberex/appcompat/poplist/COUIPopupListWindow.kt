// Stand-in for the widget library's popup list: an androidx ListPopupWindow listing entries (icon,
// title, description, check mark; type-2 rows show their custom view) under an anchor, following the
// anchor when it is laid out again.
package com.garberex.appcompat.poplist

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.ListPopupWindow

open class COUIPopupListWindow(private val context: Context?) : ListPopupWindow(context!!), View.OnLayoutChangeListener {

    /** The entries the list shows, as last set. */
    open val itemList: List<PopupListItem>
        get() = items

    private var items: List<PopupListItem> = emptyList()
    private val adapter = ItemAdapter()

    init {
        setAdapter(adapter)
        setContentWidth(dp(DEFAULT_WIDTH_DP))
    }

    fun setDismissTouchOutside(dismiss: Boolean) {
        isModal = dismiss
    }

    open fun setItemList(list: List<PopupListItem>) {
        items = list
        adapter.notifyDataSetChanged()
    }

    /** Shows the list under [anchor]. */
    open fun show(anchor: View?) {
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

    protected fun dp(value: Int): Int = (value * context!!.resources.displayMetrics.density).toInt()

    /** A row: icon, title over description, and a check mark at the end when checked. */
    private inner class ItemAdapter : BaseAdapter() {
        override fun getCount(): Int = items.size

        override fun getItem(position: Int): Any = items[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getViewTypeCount(): Int = 2

        override fun getItemViewType(position: Int): Int = if (items[position].itemType == PopupListItem.TYPE_CUSTOM) 1 else 0

        override fun isEnabled(position: Int): Boolean = items[position].itemType != PopupListItem.TYPE_CUSTOM && items[position].isEnable

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val item = items[position]
            if (item.itemType == PopupListItem.TYPE_CUSTOM) {
                return divider(item)
            }
            val row = convertView as? LinearLayout ?: newRow()
            val icon = row.getChildAt(0) as ImageView
            val texts = row.getChildAt(1) as LinearLayout
            val title = texts.getChildAt(0) as TextView
            val description = texts.getChildAt(1) as TextView
            val check = row.getChildAt(2) as TextView
            if (item.iconId != 0) {
                icon.setImageResource(item.iconId)
                icon.visibility = View.VISIBLE
            } else {
                icon.visibility = View.GONE
            }
            title.text = item.title
            description.text = item.description
            description.visibility = if (item.description.isNullOrEmpty()) View.GONE else View.VISIBLE
            check.visibility = if (item.isChecked) View.VISIBLE else View.INVISIBLE
            row.isEnabled = item.isEnable
            row.alpha = if (item.isEnable) 1f else DISABLED_ALPHA
            row.isActivated = item.isChecked
            return row
        }

        private fun divider(item: PopupListItem): View {
            val custom = item.customView
            val line = custom?.takeIf { it.parent == null } ?: View(context)
            line.setBackgroundColor(DIVIDER_COLOR)
            line.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(1).coerceAtLeast(1))
            return line
        }

        private fun newRow(): LinearLayout = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            minimumHeight = dp(ROW_HEIGHT_DP)
            setPadding(dp(PADDING_DP), 0, dp(PADDING_DP), 0)
            addView(ImageView(context), LinearLayout.LayoutParams(dp(ICON_DP), dp(ICON_DP)).apply { marginEnd = dp(PADDING_DP) })
            addView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                addView(TextView(context).apply { setTextSize(TypedValue.COMPLEX_UNIT_SP, TITLE_SP) })
                addView(TextView(context).apply { setTextSize(TypedValue.COMPLEX_UNIT_SP, DESCRIPTION_SP) })
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(TextView(context).apply { text = CHECK_MARK })
        }
    }

    companion object {
        private const val DEFAULT_WIDTH_DP = 200
        private const val ROW_HEIGHT_DP = 48
        private const val PADDING_DP = 16
        private const val ICON_DP = 24
        private const val TITLE_SP = 16f
        private const val DESCRIPTION_SP = 12f
        private const val DISABLED_ALPHA = 0.4f
        private const val CHECK_MARK = "\u2713"
        private val DIVIDER_COLOR = Color.rgb(0xDD, 0xDD, 0xDD)
    }
}
