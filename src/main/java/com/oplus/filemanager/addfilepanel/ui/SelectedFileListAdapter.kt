/*
 * Shows a list of file entries, each with a thumbnail, a name, a size and date line, and a
 * checkbox, and tracks which entries are checked. A row counts as checked when its timestamp is in
 * selectedKeys or its ConfigEntry is enabled. Tapping a row flips the checkbox, updates both
 * isEnabled and selectedKeys, and hands the whole set to the SelectionListener. onDestroy cancels
 * pending updates and empties the size cache and the selection.
 */
package com.oplus.filemanager.addfilepanel.ui

import app.addfile.LayoutIds
import app.addfile.ViewIds
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFileBean
import app.base.BaseSelectionViewHolder
import com.garberex.appcompat.checkbox.COUICheckBox
import com.velvatra.common.DimenResources
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseFileListAdapter
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.FileImageLoader
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.DisplayUtils
import com.velvatra.common.view.FileThumbView
import com.velvatra.common.view.TextViewSnippet
import com.velvatra.common.viewholder.BaseFileBrowserViewHolder
import settings.entry.ConfigEntry
import java.util.Locale

@Suppress("unused", "FunctionName")
class SelectedFileListAdapter(content: Context, lifecycle: Lifecycle) : BaseFileListAdapter(content) {

    companion object {
        private const val TAG = "SelectedFileListAdapter"
    }

    /**
     * Passed to every bound row through bindData and emptied here only in onDestroy.
     */
    private val sizeCache = hashMapOf<Any, Any>()
    private val threadManager = ThreadManager(lifecycle)

    /**
     * Timestamps of checked entries. The click listener adds and removes them, and
     * onBindViewHolder reads them to restore the checkbox when a row is rebound.
     */
    var selectedKeys = mutableSetOf<Long>()
    var selectionListener: SelectionListener? = null

    override fun resolveId(data: Any, position: Int) =
        computeItemHash(data!! as BaseFileBean, position)

    override fun onChoiceModeChanged(isChoiceMode: Boolean) {
        FileLogger.i(TAG, "initListChoiceModeAnimFlag")
    }

    /**
     * Runs on ON_DESTROY of an observed lifecycle and drops the cached sizes and the checked
     * timestamps.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        super.cancelPendingUpdate()
        sizeCache.clear()
        selectedKeys.clear()
    }

    /**
     * "/Sdcard/A.TXT" and "/sdcard/a.txt" lower-case to equal text, so both get the same ID. A
     * null or empty path uses the position's hash, which is the position number itself, so that ID
     * changes if the row moves.
     */
    private fun computeItemHash(item: BaseFileBean, position: Int): Int? {
        return if (item.path.isNullOrEmpty()) {
            position.hashCode()
        } else {
            item.path!!.lowercase(Locale.getDefault()).hashCode()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position < 0 || position >= items2.size) return

        val item = items2[position]

        // Only a SelectedFileViewHolder showing a ConfigEntry is bound; any other pairing leaves
        // the row's previous content as it is.
        if (holder is SelectedFileViewHolder) {
            if (item is ConfigEntry) {
                val keyBound = computeItemHash(item, position)
                holder.bindData(context, keyBound, item, isChoiceMode, selectionArray, sizeCache, threadManager, this)
                // A fresh listener is attached on each bind so it captures the current holder and
                // entry, not those from the row's earlier use.
                holder.rootView?.setOnClickListener(SelectedFileClickListener(holder, this, item))

                // checkbox state: 2 = checked, 0 = unchecked
                if (selectedKeys.contains(item.timestamp) || item.isEnabled) {
                    holder.checkBox?.setState(2)
                } else {
                    holder.checkBox?.setState(0)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseSelectionViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(LayoutIds.selected_file_list_item, parent, false)
        return SelectedFileViewHolder(itemView)
    }

    /**
     * Flips one row's checkbox and keeps the entry's isEnabled flag and the adapter's selectedKeys
     * in step with it.
     */
    private class SelectedFileClickListener(
        private val holder: RecyclerView.ViewHolder,
        private val adapter: SelectedFileListAdapter,
        private val file: BaseFileBean,
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            // The decision reads the checkbox, not isEnabled: only state 0 becomes checked, and
            // any other state becomes unchecked.
            if ((holder as SelectedFileViewHolder).checkBox?.state == 0) {
                holder.checkBox?.setState(2)
                (file as ConfigEntry).isEnabled = true
                file.timestamp?.let { adapter.selectedKeys.add(it.toLong()) }
            } else {
                holder.checkBox?.setState(0)
                (file as ConfigEntry).isEnabled = false
                file.timestamp?.let { adapter.selectedKeys.remove(it.toLong()) }
            }
            // The listener receives the live set itself, so later clicks change what it holds.
            adapter.selectionListener?.onSelectionChanged(adapter.selectedKeys)
        }
    }

    class SelectedFileViewHolder(itemView: View) : BaseFileBrowserViewHolder(itemView) {

        val rootView: View? = itemView
        val thumbView = itemView.findViewById<FileThumbView>(ViewIds.file_list_item_icon)
        val titleView = itemView.findViewById<TextViewSnippet>(ViewIds.file_list_item_title)
        val detailView = itemView.findViewById<TextView>(ViewIds.mark_file_list_item_detail)
        init { checkBox = itemView.findViewById<COUICheckBox>(ViewIds.listview_scrollchoice_checkbox) }
        private val thumbPadding =
            MyApplication.getContext().resources.getDimensionPixelSize(DimenResources.dimen_4dp)
        private val rootLayout: ConstraintLayout = itemView.findViewById<ConstraintLayout>(ViewIds.add_file_list_root)

        override fun bindFileData(
            context: Context,
            RvImplAdapterHash: Int?,
            item: BaseFileBean,
            isChoiceMode: Boolean,
            selectionArray: List<*>,
            sizeCache: HashMap<*, *>,
            threadManager: ThreadManager,
            adapter: BaseSelectionRecycleAdapter,
        ) {
            val type = item.localType
            thumbView?.let {
                // A localType of 4 or 16 gets side rounding equal to the divider background
                // height; every other type gets 0.
                val thumbSideRound =
                    if (type == 4 || type == 16) DisplayUtils.getDividerBackgroundHeight() else 0f
                it.setBorderStyle(thumbPadding.toFloat(), thumbSideRound)
                // Clearing first keeps a recycled view from holding the previous entry's image.
                FileImageLoader.getInstance().clearImage(context, it)
                FileImageLoader.getInstance().displayThumbnailWithSize(item, it, 0, thumbPadding)
            }

            titleView?.let {
                it.text = item.displayName
                it.setTextViewStyle()
                // Posted so the width check runs after the title has been laid out with its new
                // text; a null name skips the relayout.
                it.post {
                    // Move the icon to the title's top when the name needs two lines
                    val text = item.displayName ?: return@post
                    updateIconLayout(it.isOverMaxWidth(text))
                }
            }
            val time = FileManagerUtils.formatDateTime(context, item.dateModified)
            val size = formatSize(item.size)
            detailView?.text = FileManagerUtils.formatSpannedPath(context, size, time)
        }

        init {
            checkBox?.visibility = View.VISIBLE
        }

        override fun getDividerEndInset(): Int {
            return MyApplication.getAppContext().resources.getDimensionPixelSize(DimenResources.dimen_16dp)
        }

        /**
         * Every row except the last draws a divider: with 5 items, position 4 gives 4 != 4, which
         * is false.
         */
        override fun drawDivider(): Boolean {
            return (bindingAdapter?.itemCount ?: 0) - 1 != bindingAdapterPosition
        }

        override fun getDividerStartAlignView(): View {
            return titleView as View
        }

        /**
         * 500 gives "500B", and 1536 gives 1536 / 1024f = "1.5KB". For MB and GB, integer division
         * drops the remainder before the float step. The decimal separator follows the default
         * locale.
         */
        private fun formatSize(size: Long): String {
            val formatSize = when {
                size < 1024 -> "${size}B"
                size < 1024 * 1024 -> "${String.format("%.1f", (size / 1024f))}KB"
                size < 1024 * 1024 * 1024 -> "${String.format("%.1f", (size / 1024 / 1024f))}MB"
                else -> "${String.format("%.1f", (size / 1024 / 1024 / 1024f))}GB"
            }
            return formatSize
        }

        /**
         * Clearing TOP and BOTTOM first removes constraints left by an earlier bind of this
         * recycled row. Two-line titles pin the icon to the title's top; one-line titles centre it
         * vertically in the parent.
         */
        private fun updateIconLayout(isDouble: Boolean) {
            val constraintSet = ConstraintSet()
            constraintSet.clone(rootLayout)
            constraintSet.clear(ViewIds.file_list_item_icon, TOP)
            constraintSet.clear(ViewIds.file_list_item_icon, BOTTOM)

            if (isDouble) {
                constraintSet.connect(ViewIds.file_list_item_icon, TOP, ViewIds.rl_item_title, TOP)
            } else {
                constraintSet.connect(ViewIds.file_list_item_icon, TOP, PARENT_ID, TOP)
                constraintSet.connect(ViewIds.file_list_item_icon, BOTTOM, PARENT_ID, BOTTOM)
            }

            constraintSet.applyTo(rootLayout)
        }
    }

    interface SelectionListener {
        fun onSelectionChanged(keys: Set<Long>)
    }

}
