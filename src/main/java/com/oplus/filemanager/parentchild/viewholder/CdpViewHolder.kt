package com.oplus.filemanager.parentchild.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Side list row that hosts the banner (questionnaire) card; the owner adds the card's view into it.
 */
class CdpViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(onViewCreated: (View) -> Unit) {
        onViewCreated(itemView)
    }
}
