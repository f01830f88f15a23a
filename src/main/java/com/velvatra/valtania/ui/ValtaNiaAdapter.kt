/*
 * Shows the entries of an archive preview in a RecyclerView, one row per BaseDecompressFile, with
 * an icon, a name, a detail line and a choice-mode checkbox. The adapter registers itself with the
 * given Lifecycle when it is built, and cancels pending updates on ON_DESTROY. onCreateViewHolder
 * inflates a row and applies the optional start margin. onBindViewHolder tags the holder with a
 * path-derived key, sets its divider and click handlers, then hands off to bindItemView. Both
 * getItemKey and getItemId derive from resolveId, so stable ids and selection keys agree.
 */
package com.velvatra.valtania.ui

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseSelectionViewHolder
import app.base.CheckBoxAnimateInput
import app.valtania.LayoutIds
import app.valtania.ViewIds
import app.loader.OnRecyclerItemClickListener
import com.velvatra.common.StringResources
import com.velvatra.common.base.BaseFileListAdapter
import com.velvatra.common.helper.FileTypeHelper
import com.velvatra.common.utils.FileIconHelper
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.view.TextViewSnippet
import com.velvatra.fileoperate.decompress.BaseDecompressFile

/**
 * When startMargin is null, the icon keeps the margin from the layout.
 */
class ValtaNiaAdapter(
    content: Context,
    lifecycle: Lifecycle,
    private val startMargin: Int? = null
) : BaseFileListAdapter(content), LifecycleObserver {

    /**
     * While this is null, onBindViewHolder installs no click or long-click handlers.
     */
    private var itemClickListener: OnRecyclerItemClickListener? = null

    init {
        lifecycle.addObserver(this)
    }

    fun setItemClickListener(listener: OnRecyclerItemClickListener) {
        itemClickListener = listener
    }

    /**
     * Gives null when there is no item at the position, or when its path is null or empty.
     */
    override fun getItemKey(position: Int): Int? =
        getItem(position)?.let { resolveId(it, position) }

    override fun onChoiceModeChanged(isChoiceMode: Boolean) {
        // Choice-mode marking is animated only for layout managers other than GridLayoutManager,
        // and is skipped for grids.
        if (mRecyclerView?.layoutManager !is androidx.recyclerview.widget.GridLayoutManager) {
            markChoiceAnimator(isChoiceMode)
        }
    }

    override fun getItemId(position: Int): Long {
        // A null key maps to RecyclerView.NO_ID.
        return getItemKey(position)?.toLong() ?: RecyclerView.NO_ID
    }

    override fun resolveId(item: Any, position: Int): Int? {
        // Throws ClassCastException for any item that is not a BaseDecompressFile.
        item as BaseDecompressFile
        // Equal paths give equal keys; a null or empty path gives null.
        return item.path?.takeIf { it.isNotEmpty() }?.hashCode()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        cancelPendingUpdate()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreviewViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(LayoutIds.decompress_preview_item, parent, false)
        return PreviewViewHolder(itemView).also { applyStartMargin(it) }
    }

    fun applyStartMargin(holder: PreviewViewHolder) {
        // A null margin returns early and leaves the inflated layout untouched.
        val margin = startMargin ?: return
        // Assumes the icon's parent gives it MarginLayoutParams; any other type throws here.
        val params = holder.iconView.layoutParams as ViewGroup.MarginLayoutParams
        params.marginStart = margin
        // Reassigning the params makes the view request a new layout with the changed margin.
        holder.iconView.layoutParams = params
    }

    fun bindItemView(item: BaseDecompressFile?, holder: PreviewViewHolder, position: Int) {
        // The title is made visible before the null check, so a null item still shows an empty
        // title.
        holder.titleView.visibility = View.VISIBLE
        item ?: return
        holder.titleView.text = item.displayName

        // Local types 4 and 16 map to fixed resource ids, 128 derives its type from the display
        // name, and any other value is passed to getFileIcon as is.
        when (item.localType) {
            4 -> {
                val iconId = FileIconHelper.getFileIconResId(4)
                holder.iconView.setImageResource(iconId)
            }
            16 -> {
                val iconId = FileIconHelper.getFileIconResId(16)
                holder.iconView.setImageResource(iconId)
            }
            128 -> {
                // Resolve the icon type from the file name
                val fileType = FileTypeHelper.getTypeByName(item.displayName)
                val fileIcon = FileIconHelper.getFileIcon(context, fileType)
                holder.iconView.setImageDrawable(fileIcon)
            }
            else -> {
                val fileIcon = FileIconHelper.getFileIcon(context, item.localType)
                holder.iconView.setImageDrawable(fileIcon)
            }
        }

        if (item.isFolder()) {
            // The value of getDecompressMode() serves as both the plural count and the format
            // argument.
            val subItemString = context.resources.getQuantityString(
                StringResources.text_x_items, item.getDecompressMode(), item.getDecompressMode()
            )
            // A non-positive date shows only the item count, with no date part.
            if (item.dateModified <= 0L) {
                holder.detailView.text = subItemString
            } else {
                val date = FileManagerUtils.formatDateTime(context, item.dateModified)
                holder.detailView.text =
                    FileManagerUtils.formatSpannedPath(context, subItemString, date)
            }
        } else {
            val fileSize = FileManagerUtils.formatByteSize(item.size)
            val date = FileManagerUtils.formatDateTime(context, item.dateModified)
            // An empty size string still gets the date through formatSpannedPath, with "" as its
            // first part.
            if (TextUtils.isEmpty(fileSize)) {
                holder.detailView.text = FileManagerUtils.formatSpannedPath(context, "", date)
            } else {
                holder.detailView.text = FileManagerUtils.formatSpannedPath(context, fileSize, date)
            }
        }

        // Rows without a checkbox skip the animation entirely.
        holder.checkBox?.apply {
            startCheckBoxAnim(
                CheckBoxAnimateInput(
                    item.isFolder(),
                    isChoiceMode,
                    holder.jumpMarkView,
                    this,
                    position
                )
            )
        }

        if (isChoiceMode) {
            // While an animation is running, the jump mark's visibility is left as the animation
            // has it.
            if (!isAnimating()) {
                holder.jumpMarkView.visibility = View.INVISIBLE
            }
        } else {
            // Outside choice mode, folders always show the jump mark.
            if (item.isFolder()) {
                holder.jumpMarkView.visibility = View.VISIBLE
            } else {
                if (!isAnimating()) {
                    holder.jumpMarkView.visibility = View.INVISIBLE
                }
            }
        }
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as PreviewViewHolder
        // Reads getItems2 by index and casts, so every item must be a BaseDecompressFile.
        val item = getItems2()[position] as BaseDecompressFile
        holder.updateKey(resolveId(item, position))
        // Passes the last index so the holder can treat the final row differently.
        holder.updateDividerByPosition(getItems2().size - 1, position)
        itemClickListener?.let {
            holder.itemView.setOnClickListener {
                // layoutPosition is read at click time, so the position reported stays current
                // after rows move.
                itemClickListener?.onItemClick(holder.itemView, holder.layoutPosition)
            }
            holder.itemView.setOnLongClickListener {
                itemClickListener?.onItemLongClick(holder.itemView, holder.layoutPosition)
                // Returning true consumes the long press, so no click follows it.
                true
            }
        }
        bindItemView(item, holder, position)
    }

    class PreviewViewHolder(convertView: View) : BaseSelectionViewHolder(convertView) {
        val iconView: ImageView = convertView.findViewById(ViewIds.file_list_item_icon)
        val jumpMarkView: ImageView = convertView.findViewById(ViewIds.jump_mark)
        val titleView: TextViewSnippet = convertView.findViewById(ViewIds.file_list_item_title)
        val detailView: TextView = convertView.findViewById(ViewIds.mark_file_list_item_detail)

        init {
            checkBox = convertView.findViewById(ViewIds.listview_scrollchoice_checkbox)
            dividerLine = convertView.findViewById(ViewIds.divider_line)
        }

        /**
         * No area of this row is treated as a drag handle.
         */
        override fun isDragArea(event: MotionEvent): Boolean {
            return false
        }
    }
}
