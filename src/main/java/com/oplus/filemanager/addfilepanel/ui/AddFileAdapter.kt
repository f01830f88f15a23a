/*
 * Shows file entries as a selectable list for picking files to add. Choices are kept in a set of
 * ids that can be capped by a limit. onCreateViewHolder inflates each row into AddFileViewHolder.
 * onBindViewHolder fills the row through the base bindData path, sets the checkbox from the bean's
 * enabled flag, and disables rows whose parent folder equals currentDirPath. A new
 * CheckBoxClickListener on each bind updates the bean, the checkbox, selectedIds and the
 * SelectionListener together.
 */
package com.oplus.filemanager.addfilepanel.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFileBean
import com.garberex.appcompat.checkbox.COUICheckBox
import com.velvatra.common.DimenResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseFileListAdapter
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.DisplayUtils
import com.velvatra.common.utils.FeatureUtils
import com.velvatra.common.utils.FileImageLoader
import com.velvatra.common.utils.ToastUtils
import com.velvatra.common.view.FileThumbView
import com.velvatra.common.view.TextViewSnippet
import com.velvatra.common.viewholder.BaseFileBrowserViewHolder
import settings.entry.ConfigEntry as AddFileBean
import java.io.File
import java.util.HashMap
import java.util.Locale

class AddFileAdapter(content: Context, lifecycle: Lifecycle, private val hideControls: Boolean) :
    BaseFileListAdapter(
        content
    ) {
    /**
     * Shared with every holder through bindData and emptied in onDestroy.
     */
    private val sizeCache = HashMap<Any?, Any?>()
    /**
     * Tied to the given lifecycle and passed to each holder during binding.
     */
    private val threadManager = ThreadManager(lifecycle)

    /**
     * Holds the timestamps of selected beans. CheckBoxClickListener compares its size with
     * selectionLimit before each new selection.
     */
    val selectedIds: MutableSet<Long> = mutableSetOf()
    /**
     * Zero or below means no cap, because the limit check also needs a positive value. With 3 here
     * and three ids already held, a fourth tap shows a toast and changes nothing.
     */
    var selectionLimit = 0
    var listener: SelectionListener? = null

    /**
     * Compared with the parent folder of each bean's path during binding.
     */
    var currentDirPath = ""


    /**
     * Called by CheckBoxClickListener before selectedIds is updated, so a callback that reads
     * selectedIds still sees the old contents.
     */
    interface SelectionListener {
        fun onItemSelected(itemId: Long)
        fun onItemDeselected(itemId: Long)
    }

    /**
     * Every row uses the same layout, so viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutId: Int = app.addfile.LayoutIds.add_file_panel_list_item
        val inflate =
            LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        return AddFileViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Positions outside items2 bind nothing, and an empty list rejects every position.
        if (position !in 0..items2.size - 1) {
            return
        }
        val itemData = this.items2[position] as AddFileBean
        // A bean with no timestamp reports -1 to the listener but is never added to or removed
        // from selectedIds.
        val itemId: Long = itemData.timestamp ?: -1L

        if (holder is AddFileViewHolder) {
            // bindData takes the id from resolveId plus the shared cache and thread manager. The
            // click listener set next is made again on each bind, so it holds the current bean and
            // id rather than those a recycled holder showed before.
            holder.bindData(
                adapterContext,
                resolveId(itemData, position),
                itemData,
                this.isChoiceMode,
                selectionArray,
                sizeCache,
                threadManager,
                this
            )
            (holder.rootView)?.setOnClickListener(
                CheckBoxClickListener(
                    holder,
                    this,
                    itemData,
                    itemId
                )
            )

            // The checkbox mark comes from the bean, not the view, so a recycled holder shows the
            // right state; 2 is checked and 0 unchecked, as CheckBoxClickListener uses them.
            if (itemData.enabled) {
                holder.checkBox2?.setState(2)
            } else {
                holder.checkBox2?.setState(0)
            }

            // Only hides views; the branch below can show statusView again for rows in the current
            // folder.
            if (hideControls) {
                holder.statusView?.visibility = View.GONE
                holder.verticalLine?.visibility = View.GONE
            }

            // Items lying directly in the current folder are shown as added and cannot be selected
            if (currentDirPath == itemData.path?.let { File(it).parent }) {
                holder.statusView?.visibility = View.VISIBLE
                holder.rootLayout.isEnabled = false
                holder.checkBox2?.isEnabled = false
            } else {
                holder.statusView?.visibility = View.GONE
                holder.rootLayout.isEnabled = true
                holder.checkBox2?.isEnabled = true
            }
        }
    }

    /**
     * Looks up the row's views once per inflated row; bindFileData fills them and setTwoLineLayout
     * moves the icon.
     */
    class AddFileViewHolder(convertView: View) :
        BaseFileBrowserViewHolder(convertView) {
        var rootView: View? = null
        var thumbView: FileThumbView? = null
        var titleView: TextViewSnippet? = null
        var detailView: TextView? = null
        var checkBox2: COUICheckBox? = null
        lateinit var rootLayout : ConstraintLayout
        var statusView: TextView? = null
        var verticalLine: View? = null
        /**
         * Read once from resources and passed both to setBorderStyle and to the thumbnail loader.
         */
        private val iconPadding: Int

        init {
            rootView = convertView
            iconPadding =
                MyApplication.getContext().getResources().getDimensionPixelSize(DimenResources.dimen_4dp)
            thumbView = convertView.findViewById(app.addfile.ViewIds.file_list_item_icon)
            titleView = convertView.findViewById(app.addfile.ViewIds.file_list_item_title)
            detailView =
                convertView.findViewById(app.addfile.ViewIds.mark_file_list_item_detail)
            checkBox2 = convertView.findViewById(app.addfile.ViewIds.listview_scrollchoice_checkbox)
            // Made visible when the holder is created, whatever the layout sets.
            checkBox2?.setVisibility(View.VISIBLE)
            rootLayout = convertView.findViewById(app.addfile.ViewIds.add_file_list_root)
            statusView = convertView.findViewById(app.addfile.ViewIds.status_tips)
            verticalLine = convertView.findViewById(app.addfile.ViewIds.vertical_line)
        }

        /**
         * In ConstraintSet, side 3 is TOP, 4 is BOTTOM and 0 is the parent id. Both vertical
         * anchors of the icon are cleared first so links from an earlier bind don't remain. For
         * two lines the icon's top lines up with the title block's top; otherwise it is tied to
         * the parent's top and bottom, which centres it vertically.
         */
        fun setTwoLineLayout(isTowLine: Boolean) {
            val constraintSet = ConstraintSet()
            constraintSet.clone(rootLayout)
            constraintSet.clear(app.addfile.ViewIds.file_list_item_icon, 3)
            constraintSet.clear(app.addfile.ViewIds.file_list_item_icon, 4)
            if (isTowLine) {
                constraintSet.connect(
                    app.addfile.ViewIds.file_list_item_icon,
                    3,
                    app.addfile.ViewIds.rl_item_title,
                    3
                )
            } else {
                constraintSet.connect(
                    app.addfile.ViewIds.file_list_item_icon,
                    3,
                    0,
                    3
                )
                constraintSet.connect(
                    app.addfile.ViewIds.file_list_item_icon,
                    4,
                    0,
                    4
                )
            }
            constraintSet.applyTo(rootLayout)
        }

        /**
         * Divides by 1024 per unit and keeps one decimal place. For example, 1023 gives 1023B,
         * 1536 gives 1.5KB and 3 * 1024^3 gives 3.0GB; anything from 1024 GB up is still shown in
         * GB.
         */
        private fun formatFileSize(sizeInBytes: Long): String {
            return when {
                sizeInBytes < 1024 -> "${sizeInBytes}B"
                sizeInBytes < 1024 * 1024 -> {
                    val sizeInKB = sizeInBytes / 1024.0f
                    String.format("%.1f", sizeInKB) + "KB"
                }

                sizeInBytes < 1024 * 1024 * 1024 -> {
                    val sizeInMB = sizeInBytes / 1024 / 1024.0f
                    String.format("%.1f", sizeInMB) + "MB"
                }

                else -> {
                    val sizeInGB = sizeInBytes / 1024 / 1024 / 1024.0f
                    String.format("%.1f", sizeInGB) + "GB"
                }
            }
        }

        override fun getDividerEndInset(): Int =
            MyApplication.getAppContext().resources.getDimensionPixelSize(
                DimenResources.dimen_16dp
            )


        /**
         * No divider under the last item: with 5 items, position 4 equals 5 - 1, so this returns
         * false.
         */
        override fun drawDivider(): Boolean =
            (bindingAdapter?.itemCount ?: 0) - 1 != bindingAdapterPosition

        /**
         * The divider starts in line with the title rather than the icon.
         */
        override fun getDividerStartAlignView(): View = titleView as View

        /** Shows the file's icon, name, size and modification date. */
        override fun bindFileData(
            context: Context,
            itemType: Int?,
            file: BaseFileBean,
            isRtl: Boolean,
            selectionArray: List<*>,
            sizeCache: HashMap<*, *>,
            threadManager: ThreadManager,
            adapter: BaseSelectionRecycleAdapter
        ) {
            // localType 4 and 16 get a background height from DisplayUtils; every other type gets
            // 0.
            val viewType: Int = file.localType
            val thumbView = this.thumbView
            if (thumbView != null) {
                var backgroundHeight = 0f
                if (viewType == 4 || viewType == 16) {
                    backgroundHeight = DisplayUtils.getDividerBackgroundHeight()
                }
                thumbView.setBorderStyle(iconPadding.toFloat(), backgroundHeight)
                // Clears the old image first so a recycled holder doesn't show the previous file's
                // thumbnail while the new one loads.
                FileImageLoader.getInstance().clearImage(context, thumbView)
                FileImageLoader.getInstance().displayThumbnailWithSize(
                    file,
                    thumbView,
                    0,
                    iconPadding
                )
            }
            val titleView = this.titleView
            if (titleView != null) {
                titleView.setText(file.displayName)
                titleView.setTextViewStyle()
                // Posted so the width check runs after the title has been laid out with its new
                // text. A null name skips the change and keeps the earlier constraints.
                titleView.post {
                    val name = file.displayName ?: return@post
                    setTwoLineLayout(titleView.isOverMaxWidth(name))
                }
            }
            val formatDateTime =
                FeatureUtils.formatDateTime(context, file.dateModified)
            // The detail line joins this size text with the formatted modified date.
            val format = formatFileSize(file.size)
            val formatSpannedPath = FeatureUtils.formatSpannedPath(context, format, formatDateTime)
            detailView?.setText(formatSpannedPath)
        }
    }

    /**
     * Runs on ON_DESTROY only when the adapter is registered as an observer of a lifecycle; it
     * also drops the size cache.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        cancelPendingUpdate()
        sizeCache.clear()
    }

    /**
     * Needs no work here, since checkbox state is read from each bean on bind.
     */
    override fun onChoiceModeChanged(enable: Boolean) {
    }

    /**
     * Paths are lowercased before hashing, so "/A.txt" and "/a.txt" get the same id. A null or
     * empty path falls back to position.hashCode(), which for an Int is the position itself.
     */
    override fun resolveId(item: Any, position: Int): Int? { item as BaseFileBean
        val path = item.path
        if (path.isNullOrEmpty()) {
            return position.hashCode()
        }
        return path.lowercase(Locale.getDefault()).hashCode()
    }

    /**
     * Clears and refills the existing set, as selectedIds is a val; duplicates in data merge into
     * one entry.
     */
    fun replaceSelectedIds(data: Set<Long>) {
        selectedIds.clear()
        selectedIds.addAll(data)
    }

    class CheckBoxClickListener(
        private val holder: RecyclerView.ViewHolder,
        private val adapter: AddFileAdapter,
        private val item: AddFileBean,
        private val itemId: Long
    ) : View.OnClickListener {
        /**
         * A null checkbox takes the deselect branch. The limit only blocks adding: with
         * selectionLimit 2 and two ids held, tapping an unchecked row shows a toast, while tapping
         * a checked row still deselects it.
         */
        override fun onClick(v: View) {
            val checkBox = (holder as AddFileViewHolder).checkBox2
            if (checkBox != null && checkBox.state == 0) { // If not checked, attempt to select.

                val isLimitReached = adapter.selectedIds.size >= adapter.selectionLimit
                if (isLimitReached && adapter.selectionLimit > 0) {
                    ToastUtils.showLongToastText(
                        adapter.mContext.resources.getString(
                            FileManagerStringIds.select_file_count_reach_limit
                        )
                    )
                } else {
                    checkBox.setState(2) // Set to checked.
                    item.enabled = true
                    adapter.listener?.onItemSelected(itemId)
                    // A set ignores duplicates, so two beans with the same timestamp count once
                    // toward the limit.
                    item.timestamp?.let { adapter.selectedIds.add(it) } // Add to selected set.

                }
            } else { // If checked, deselect.

                checkBox?.setState(0) // Set to unchecked.
                item.enabled = false
                adapter.listener?.onItemDeselected(itemId)
                item.timestamp?.let { adapter.selectedIds.remove(it) } // Remove from selected set.

            }
        }
    }
}
