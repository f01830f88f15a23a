/*
 * Shows MediaFileWrapper rows with selection checkboxes in a picker RecyclerView. refreshData
 * stores the items and selected ids, re-reads the layout direction into editMode and redraws every
 * row. onBindViewHolder sets the row's selection key through resolveId, adjusts title padding and
 * forwards clicks. It then runs the checkbox animation and hands off to bindFileItem, which draws
 * the title and thumbnail. The adapter observes the lifecycle it is given from construction, so
 * ON_DESTROY clears the main-thread handler.
 */
package com.oplus.filemanager.filechoose.adapter

import android.content.Context
import android.os.Handler
import android.os.Looper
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
import app.loader.OnRecyclerItemClickListener
import app.resources.LayoutIds
import app.resources.ViewIds
import com.velvatra.common.DimenResources
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.utils.DisplayUtils
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.ImageLoaderUtils
import com.velvatra.common.utils.Logger2
import com.velvatra.common.view.FileThumbView
import com.velvatra.common.view.TextViewSnippet
import data.MediaFileWrapper

class FilePickerAdapter(
    context: Context,
    lifecycle: Lifecycle,
) : BaseSelectionRecycleAdapter(context), LifecycleObserver {

    // 主线程 Handler，销毁时清除其中的消息
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Gets the clicked row view and its layout position; while null, clicks do nothing.
     */
    var itemClickListener: OnRecyclerItemClickListener? = null

    /**
     * Holds the FileManagerUtils.isRtl() result; it is re-read in refreshData, so a direction
     * change shows only after the next refresh.
     */
    private var editMode = FileManagerUtils.isRtl()

    /**
     * Corner radius in pixels, used both for the thumbnail border and when loading the thumbnail.
     */
    val listRadius: Int =
        MyApplication.appContext.resources.getDimensionPixelSize(DimenResources.file_list_bg_radius)

    init {
        // Without this registration onDestroy would never be called.
        lifecycle.addObserver(this)
    }

    override fun onChoiceModeChanged(isChoiceMode: Boolean) {
        markChoiceAnimator(isChoiceMode)
    }


    override fun getItemCount(): Int {
        return items2.size
    }

    /**
     * A valid position with a non-null id gives that id as a Long; an out-of-range position, such
     * as 5 with 3 items, or a null id gives NO_ID.
     */
    override fun getItemId(position: Int): Long {
        var id = RecyclerView.NO_ID
        if (position in items2.indices) {
            id = (items2[position] as MediaFileWrapper).id?.toLong() ?: RecyclerView.NO_ID
            Logger2.debugWithTag(
                TAG,
                "getItemId, final id: $id"
            )
        }
        return id
    }

    private fun bindFileItem(
        fileWrapper: MediaFileWrapper?,
        fileViewHolder: ViewHolder
    ) {
        // 设置item所需要的组件的基本状态
        fileViewHolder.jumpMark.visibility = View.INVISIBLE
        // These resets run before the null checks so a recycled row never keeps a hidden title or
        // a visible jump mark.
        fileViewHolder.titleView.visibility = View.VISIBLE

        if (fileWrapper == null)
            return

        val filePath = fileWrapper.path
        val showRadius = fileWrapper.localType
        // Rows with no path return here and keep whatever title and thumbnail the view already
        // showed.
        if (filePath == null) return
        fileViewHolder.titleView.tag = filePath

        // set title
        val fileName = fileWrapper.displayName
        fileViewHolder.titleView.setText(fileName)

        (fileViewHolder.titleView as TextViewSnippet).setTextViewStyle()

        val fileThumbView = fileViewHolder.thumbView
        // Only localType 4 or 16 gets the divider background height as the second border value;
        // every other type gets 0.
        val radius = if (showRadius == 4 || showRadius == 16) {
            DisplayUtils.getDividerBackgroundHeight()
        } else {
            0.0f
        }
        fileThumbView.setBorderStyle(listRadius.toFloat(), radius)
        // The old image is cleared first so a recycled row does not show the previous file's
        // thumbnail while the new one loads.
        ImageLoaderUtils.instance.clearImage(context, fileThumbView)
        ImageLoaderUtils.instance.displayThumbnailWithSize(
            fileWrapper,
            fileThumbView,
            0,
            listRadius
        )
    }

    /**
     * The selection key depends only on the item's idValue; position is ignored.
     */
    override fun resolveId(item: Any, position: Int): Int? {
        return (item as MediaFileWrapper).idValue
    }

    fun refreshData(
        data: ArrayList<MediaFileWrapper>,
        selectionArray: List<Int>
    ) {
        // Items are set before the selection ids, and the full redraw afterwards rebinds every row
        // with both.
        setItems2(data)
        setItems(selectionArray)
        editMode = FileManagerUtils.isRtl()
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val resources = context.resources
        val viewHolder = holder
        if (viewHolder is ViewHolder) {
            // Assumes position is within items2 and every item is a MediaFileWrapper; otherwise
            // the cast or index throws.
            val fileInfo = items2[position] as MediaFileWrapper
            viewHolder.selectionKey = resolveId(fileInfo, position)
            // When true, both left and right padding use category_edit_mode_padding_end; otherwise
            // only the right side does and the left is kept.
            if (editMode) {
                viewHolder.titleView.setPadding(
                    resources.getDimensionPixelSize(DimenResources.category_edit_mode_padding_end),
                    viewHolder.titleView.paddingTop,
                    resources.getDimensionPixelSize(DimenResources.category_edit_mode_padding_end),
                    viewHolder.titleView.paddingBottom
                )
            } else {
                viewHolder.titleView.setPadding(
                    viewHolder.titleView.paddingLeft, viewHolder.titleView.paddingTop, resources.getDimensionPixelSize(
                        DimenResources.category_edit_mode_padding_end),
                    viewHolder.titleView.paddingBottom
                )
            }
            // Reads layoutPosition at click time, so a row that moved since binding reports its
            // current position.
            holder.itemView.setOnClickListener { _: View? ->
                itemClickListener?.onItemClick(holder.itemView, (holder as ViewHolder).layoutPosition)
            }
            val viewHolder1 = holder as ViewHolder
            val checkBox = viewHolder1.checkBox
            if (checkBox != null) {
                setCheckBoxAnim(
                    CheckBoxAnimateInput(
                        false, isChoiceMode(), viewHolder1.jumpMark,
                        checkBox, position
                    )
                )
            }
            bindFileItem(fileInfo, viewHolder1)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(LayoutIds.file_select_list_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * Looks up the row's views once at creation; the checkbox goes into the base holder's field.
     */
    class ViewHolder internal constructor(convertView: View) : BaseSelectionViewHolder(convertView) {
        val thumbView: FileThumbView = convertView.findViewById(ViewIds.file_list_item_icon)
        val jumpMark: ImageView = convertView.findViewById(ViewIds.jump_mark)
        val titleView: TextView = convertView.findViewById(ViewIds.file_list_item_title)

        init {
            checkBox = convertView.findViewById(ViewIds.listview_scrollchoice_checkbox)
        }

        /**
         * No part of the row counts as a drag area, whatever the event.
         */
        override fun isDragArea(event: MotionEvent): Boolean {
            return false
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // A null token removes every pending callback and message on this handler.
        mainHandler.removeCallbacksAndMessages(null)
    }

    companion object {
        private const val TAG = "FilePickerAdapter"
    }

}
