package com.oplus.filemanager.parentchild.viewholder

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import androidx.activity.ComponentActivity
import androidx.recyclerview.widget.RecyclerView
import app.res.ViewIds
import app.sidebar.SideCategory
import com.garberex.appcompat.couiswitch.COUISwitch

/**
 * An editable row of a side category panel (super apps, shortcut folders, labels): while the side
 * list is edited it shows a drag handle that starts the row's drag and a switch whose change sets
 * the entry's visibility and hands the entry to the panel's operate callback.
 */
class SwitchOptionHolder(context: Context, activity: ComponentActivity, itemView: View) :
    SideEditTextOptionHolder(context, activity, itemView) {
    private val switchView: COUISwitch? = itemView.findViewById(ViewIds.switch_widget)

    @SuppressLint("ClickableViewAccessibility")
    fun bind(
        bean: SideCategory,
        disabled: Boolean,
        onItemViewCallback: (View, SideCategory) -> Unit,
        onItemOperateCallback: (SideCategory) -> Unit,
        onItemDragCallback: (RecyclerView.ViewHolder) -> Unit
    ) {
        bind(bean, disabled, onItemViewCallback)
        switchView?.setOnCheckedChangeListener(null)
        switchView?.isChecked = bean.visible
        switchView?.setOnCheckedChangeListener { _, checked ->
            bean.visible = checked
            onItemOperateCallback(bean)
        }
        dragView.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN && disabled) {
                onItemDragCallback(this)
            }
            false
        }
        showEditWidgets(disabled)
    }

    override fun onToggleStart(disabled: Boolean) {
        super.onToggleStart(disabled)
        showEditWidgets(disabled)
    }

    private fun showEditWidgets(editing: Boolean) {
        val visibility = if (editing) View.VISIBLE else View.GONE
        dragView.visibility = visibility
        widgetContainer.visibility = visibility
    }
}
