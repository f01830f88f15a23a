/*
 * Binds a group header row. Headers whose display name equals one fixed literal are hidden. All
 * others show the name and get fresh side margins from FileImageSizeUtils each time they are
 * bound.
 */
package com.velvatra.common.viewholder

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFileBean
import com.velvatra.common.R
import com.velvatra.common.utils.FileImageSizeUtils

class GroupTitleViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
    val titleView: TextView = convertView.findViewById(R.id.tv_group_title)

    /**
     * Start and end margins come from different sizes, the list margin and the wide list margin.
     */
    private fun updateTitleMargins() {
        val params = titleView.layoutParams as ConstraintLayout.LayoutParams
        params.marginStart = FileImageSizeUtils.getListMargin()
        params.marginEnd = FileImageSizeUtils.getWideListMargin()
        // Assigning the params back makes the view apply the changed margins.
        titleView.layoutParams = params
    }

    fun bindGroupTitle(data: BaseFileBean) {
        // Only this exact literal hides the title; the row itself stays in the list.
        if (data.displayName == "1970/01/01") {
            titleView.visibility = View.GONE
        } else {
            titleView.visibility = View.VISIBLE
            titleView.text = data.displayName
            updateTitleMargins()
        }
    }

    companion object {
        fun getLayoutRes(): Int = R.layout.file_group_title_item
    }
}
