/*
 * Shows or hides the footer row at the end of a list. It takes part in neither dragging nor
 * selection. The footer appears only when the adapter is a GridAdapter that reports it as visible;
 * any other adapter hides it.
 */
package com.velvatra.common.viewholder

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.base.BaseFileBean
import app.ui.GridAdapter
import com.velvatra.common.IdResources
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.thread.ThreadManager

/**
 * The false passed to the base holder is the selectable flag.
 */
class FooterViewHolder(convertView: View) : BaseNormalViewHolder(
    convertView, false
) {
    private val footerView: TextView
    private val footerLayout: ViewGroup

    init {
        footerView = convertView.findViewById(IdResources.footer_view)
        footerLayout = convertView.findViewById(IdResources.footer_layout)
    }

    override fun isDragArea(event: MotionEvent): Boolean {
        return false
    }

    override fun isSelectArea(event: MotionEvent): Boolean {
        return false
    }

    override fun bindFileData(
        context: Context,
        position: Int?,
        data: BaseFileBean,
        selected: Boolean,
        selectionArray: List<*>,
        sizeCache: HashMap<*, *>,
        threadManager: ThreadManager,
        adapter: BaseSelectionRecycleAdapter
    ) {
        // The safe cast sends every adapter that is not a GridAdapter into the hidden branch.
        val footViewOperation = adapter as? GridAdapter
        if (footViewOperation?.isFooterVisible() == true) {
            footerLayout.visibility = View.VISIBLE
            footerView.text = getFooterText(footViewOperation, adapter)

        } else {
            footerLayout.visibility = View.GONE
        }
    }

    /**
     * Asks for the label at the adapter's last index; with 11 items it asks for index 10.
     */
    fun getFooterText(footViewOperation: GridAdapter, adapter: BaseSelectionRecycleAdapter): String {
        return footViewOperation.getFooterLabel(adapter.itemCount - 1)
    }
}
