package com.oplus.filemanager.parentchild.viewholder

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.collapse.ExpandCollapseAnimator
import com.oplus.filemanager.R

/**
 * Base of the side list's option rows: the row's context, the category type it is bound to, the
 * view that carries the row's alpha and content description, and the rows' text colours. Rows
 * follow the side list's edit animation as listeners of its ExpandCollapseAnimator.
 */
abstract class BaseSideNavigationViewHolder(val context: Context, itemView: View) :
    RecyclerView.ViewHolder(itemView), ExpandCollapseAnimator.AnimationListener {

    /** The category type of the bound row (not its adapter position). */
    @JvmField
    var position: Int = -1

    private var container: View? = null
    val containerView: View?
        get() = container

    val primaryColor: Int = ContextCompat.getColor(context, R.color.coui_color_primary_neutral)
    val tertiaryColor: Int = ContextCompat.getColor(context, R.color.coui_color_label_tertiary)

    fun setContainerView(view: View?) {
        container = view
    }
}
