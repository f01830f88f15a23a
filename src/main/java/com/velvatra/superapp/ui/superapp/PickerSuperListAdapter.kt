/*
 * Adapts the shared super-app list for a picker. It chooses view holders by view type, adjusts
 * rows after the base binding and resizes grid cells when the grid layout mode is set.
 * onCreateViewHolder turns each view type into a footer, a list row or one of two grid holders.
 * onBindViewHolder lets SuperListAdapter bind first. Then, while the context is alive, it binds
 * the footer, or for ordinary rows it restores child opacity and attaches the picker click
 * listener. Setting layoutMode to 2 passes a new grid width and thumbnail size to the base
 * adapter.
 */
package com.velvatra.superapp.ui.superapp

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.children
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.isContextDestroyed
import com.velvatra.common.viewholder.FileBrowserGridViewHolder
import com.velvatra.common.viewholder.GridItemViewHolder
import com.velvatra.common.viewholder.NormalListViewHolder
import app.grid.GridConfig
import com.oplus.filemanager.R.layout as SuperAppLayouts
import touch.TouchHelper

class PickerSuperListAdapter : SuperListAdapter {

    constructor(
        content: Context,
        type: Int,
        lifecycle: Lifecycle,
        prefix: String?,
        pureImageSize: Boolean
    ) : super(content, type, lifecycle, prefix, pureImageSize)

    /**
     * The new context is ignored here; the rows are bound again.
     */
    fun onContextChanged(content: Context) {
        // Each rebound row gets its alpha reset and its touch listener reattached in
        // onBindViewHolder below.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The base binding runs first, so the steps below override what it set. It also runs when
        // the context turns out to be destroyed.
        super.onBindViewHolder(holder, position)
        // Skips positions outside the current item count; for example, an itemCount of 5 accepts
        // only 0 to 4.
        if (position in 0..<itemCount) {
            val activity = context
            // When the context is destroyed, binding stops after the base call, so no footer
            // binding or listener setup happens.
            if (activity.isContextDestroyed()) {
                FileLogger.debugWithTag("PickerSuperListAdapter", "onBindViewHolder: Activity is Destroyed!")
                return
            }
            when (holder) {
                is SuperAppFooterViewHolder ->
                    holder.bind(context, layoutMode, forceFooter, rootPath, viewTypeOffset)
                else -> {
                    val contentView = holder.itemView
                    if (contentView is ViewGroup) {
                        // Only direct children are reset to full opacity; nested views keep their
                        // own alpha.
                        val child = contentView.children.iterator()
                        while (child.hasNext()) {
                            child.next().alpha = 1.0f
                        }
                    }
                    // No listener is attached when getPickerItemClickListener returns null.
                    getPickerItemClickListener()?.let { TouchHelper.attachTouchListener(holder, it) }
                }
            }
        }
    }

    /**
     * Starts at 1. Only the value 2 triggers resizing; any other value is just stored.
     */
    override var layoutMode: Int = 1
        set(value) {
            field = value
            if (field == 2) {
                // Resizing needs an Activity. With any other context, mode 2 is stored without
                // updating the grid width or thumbnail size.
                val activity = context as? Activity
                if (activity != null) {
                    val gridCfg = GridConfig
                    updateGridWidth(gridCfg.getRecentGridWidth(activity, 2, true))
                    updateThumbSize(gridCfg.getFileDocGridWidth(activity))
                }
            }
        }
        get() = field

    /**
     * View type 999 gives the footer. Type 1 and any unmatched type give a NormalListViewHolder,
     * types 3 and 4 give a GridItemViewHolder, and types 2, 5, 6 and 7 give a
     * FileBrowserGridViewHolder. Each layout is inflated with attachToRoot false, leaving the
     * attaching to RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        999 -> {
            val fh = SuperAppFooterViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    SuperAppLayouts.super_app_footer_item, parent, false
                )
            )
            fh
        }

        1 -> {
            val fh = NormalListViewHolder(LayoutInflater.from(parent.context).inflate
                (NormalListViewHolder.getLayoutId(), parent, false),
                0
            )
            fh
        }
        2 -> {
            val fh = FileBrowserGridViewHolder(LayoutInflater.from(parent.context).inflate(
                FileBrowserGridViewHolder.getLayoutId(), parent, false
            ))
            fh
        }
        3 -> {
            val fh = GridItemViewHolder(LayoutInflater.from(parent.context).inflate(
                GridItemViewHolder.getLayoutId(), parent, false
            ))
            fh
        }
        4 -> {
            val fh = GridItemViewHolder(LayoutInflater.from(parent.context).inflate(
                GridItemViewHolder.getLayoutId(), parent, false
            ))
            fh
        }
        5 -> FileBrowserGridViewHolder(LayoutInflater.from(parent.context).inflate(
            FileBrowserGridViewHolder.getLayoutId(), parent, false
        ))
        6 -> {
            val fh = FileBrowserGridViewHolder(LayoutInflater.from(parent.context).inflate(
                FileBrowserGridViewHolder.getLayoutId(), parent, false
            ))
            fh
        }
        7 -> {
            val fh = FileBrowserGridViewHolder(LayoutInflater.from(parent.context).inflate(
                FileBrowserGridViewHolder.getLayoutId(), parent, false
            ))
            fh
        }
        else -> {
            val fh = NormalListViewHolder(LayoutInflater.from(parent.context).inflate
                (NormalListViewHolder.getLayoutId(), parent, false),
                0
            )
            fh
        }
    }

    companion object
}
