package com.oplus.filemanager.parentchild.viewholder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.res.ViewIds
import app.sidebar.SideCategory

/**
 * A plain category row of the side list: its icon (the drawable id the entry carries in itemCount)
 * and name; the owner binds click and touch handling through onItemViewBind.
 */
class SideItemViewHolder(
    private val context: Context,
    private val activity: ComponentActivity,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {
    private val titleView: TextView? = itemView.findViewById(ViewIds.option_title)
    private val iconView: ImageView? = itemView.findViewById(ViewIds.option_icon)

    fun bind(bean: SideCategory, editMode: Boolean, onItemViewBind: (View?, SideCategory) -> Unit) {
        titleView?.text = bean.name
        if (bean.itemCount != 0) {
            iconView?.setImageDrawable(ContextCompat.getDrawable(context, bean.itemCount))
        }
        // Rows other than the editable panels rest while the list is edited.
        itemView.isEnabled = !editMode
        itemView.alpha = if (editMode) DISABLED_ALPHA else 1f
        onItemViewBind(itemView, bean)
    }

    companion object {
        private const val DISABLED_ALPHA = 0.26f
    }
}
