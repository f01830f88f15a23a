/*
 * Turns a list of BaseFileBean items into RecyclerView rows for a label file list: header label
 * rows, grid rows, list rows or large-list rows, chosen by each item's view type. getItemViewType
 * reads items2, or backupList when items2 is empty, and onCreateViewHolder maps that type to a
 * holder. onBindViewHolder then fills the holder from items2 and applies highlight, drop-tag and
 * drag-dimming state. Stable ids and holder keys come from getItemHash. The adapter observes its
 * lifecycle and, on destroy, calls cancelPendingUpdate and empties viewCache, which is shared with
 * every file holder during binding.
 */
package com.oplus.filemanager.filelabel.list

import app.ui.alias.AliasViewUpdater
import android.content.Context
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFileBean
import app.base.BaseSelectionViewHolder
import com.velvatra.common.DimenResources
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseFileListAdapter
import com.velvatra.common.dragselection.DragUtils
import com.velvatra.common.dragselection.DropTag
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.Logger2
import com.velvatra.common.utils.WindowUtils
import com.velvatra.common.utils.isContextDestroyed
import com.velvatra.common.view.TextViewSnippet
import com.velvatra.common.viewholder.BaseFileBrowserViewHolder
import com.velvatra.common.viewholder.FileBrowserGridViewHolder
import com.velvatra.common.viewholder.FileBrowserLargeListVH
import com.velvatra.common.viewholder.FileBrowserListViewHolder
import java.util.HashMap
import java.util.Locale
import app.loader.ExposureInfo
import app.res.LayoutIds
import app.res.ViewIds
import touch.TouchHelper

open class LabelFileListAdapter(content: Context, lifecycle: Lifecycle) : BaseFileListAdapter(content), LifecycleObserver {

    /**
     * Set to true only by markScanModeChanged; nothing in this class resets it.
     */
    private var hasChangeScanMode = false

    fun markScanModeChanged() {
        hasChangeScanMode = true
        Logger2.debugWithTag(TAG, "updateScanMode  hasChangeScanMode:$hasChangeScanMode  ")
    }

    /**
     * Passed to each BaseFileBrowserViewHolder in bindData and emptied in onDestroy.
     */
    val viewCache = HashMap<Any, Any>()

    /**
     * Built on the same lifecycle the adapter observes, then passed to file holders on every bind.
     */
    var threadManager: ThreadManager = ThreadManager(lifecycle)
        private set

    init {
        // Registration is what lets the ON_DESTROY-annotated onDestroy run.
        lifecycle.addObserver(this)
    }

    /**
     * Holder for header rows of types 101 and 103; labelView is null if the inflated layout lacks
     * the id.
     */
    class LabelViewHolder(convertView: View) : BaseSelectionViewHolder(convertView, false) {
        var labelView: TextView? = convertView.findViewById(ViewIds.label_view)
            private set
    }

    override fun onChoiceModeChanged(isChoiceMode: Boolean) {
        // Only snapshot mode 1 marks the choice animator; other modes ignore the change.
        if (snapshotMode == 1) {
            markChoiceAnimator(isChoiceMode)
        }
    }

    override fun getItemId(position: Int): Long {
        // A null key becomes RecyclerView.NO_ID.
        return getItemKey(position)?.toLong() ?: RecyclerView.NO_ID
    }

    override fun getItemViewType(position: Int): Int {
        // Example: items2 is empty, backupList has 3 items and position is 1, so the type is
        // backupList[1]'s fileWrapperViewType, or snapshotMode if that is null; a position outside
        // both lists also yields snapshotMode.
        val viewType = when {
            items2.size == 0 && (position >= 0 && position < backupList.size) ->
                (backupList[position] as BaseFileBean).fileWrapperViewType ?: snapshotMode

            position >= 0 && position < items2.size ->
                (items2[position] as BaseFileBean).fileWrapperViewType ?: snapshotMode

            else -> snapshotMode
        }
        // In a compact window, type 1 is shown with the large list holder (type -1)
        return if (1 == viewType && WindowUtils.isCompactWindow(context2)) {
            -1
        } else {
            viewType
        }
    }

    override fun resolveId(p: Any, position: Int): Int? {
        // The cast fails if p is not a BaseFileBean.
        return getItemHash(p as BaseFileBean, position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Binding is skipped outright, so the holder keeps whatever it showed before.
        if (context2.isContextDestroyed()) {
            Logger2.debugWithTag(TAG, "onBindViewHolder: Activity is Destroyed!")
            return
        }
        if (holder.itemView.alpha == 0f) {
            holder.itemView.alpha = 1.00f
        }
        // Binding reads only items2, so position must lie inside items2 even when getItemViewType
        // fell back to backupList.
        val item = items2[position] as BaseFileBean

        if (holder is BaseFileBrowserViewHolder) {
            holder.bindData(context2, getItemHash(item, position), item, isChoiceMode, items, viewCache, threadManager, this)
        } else if (holder is LabelViewHolder) {
            // Header rows get the fixed selection key -2 instead of a getItemHash value.
            holder.selectionKey = -2
            when (item.fileWrapperViewType) {
                // The label resource is used as a format string with the count as its argument.
                101 -> {
                    if (item.fileWrapperLabelValue != null) {
                        holder.labelView?.text =
                            context2.getString(item.fileWrapperLabelValue!!, item.fileWrapperTypeNum)
                    } else {
                        holder.labelView?.text = ""
                    }
                }

                103 -> {
                    if (item.fileWrapperLabelValue != null) {
                        // The count is appended after a space, so label text "Images" with count 4
                        // gives "Images 4".
                        holder.labelView?.text =
                            context2.getString(item.fileWrapperLabelValue!!) + " " + item.fileWrapperTypeNum
                    } else {
                        holder.labelView?.text = ""
                    }
                }

                else -> Unit
            }
        }

        when (holder) {
            is FileBrowserListViewHolder -> {
                // Highlighted only when getBean() has a non-null path equal to this item's path.
                holder.setItemSelected(getBean()?.path != null && getBean()?.path == item.path)
            }

            is FileBrowserLargeListVH -> {
                holder.setRootSelected(getBean()?.path != null && getBean()?.path == item.path)
            }

            else -> {}
        }
        // Selected items get a DropTag carrying their path; others are cleared because recycled
        // holders may still carry an old tag.
        if (item.isSelected) {
            holder.itemView.tag = DropTag(1012, DropTag.Type.ITEM_VIEW_FOLDER).apply { label = item.path }
        } else {
            holder.itemView.tag = null
        }
        // Dim items that belong to the drag in progress
        val dragFileList = DragUtils.dragFileList
        // Dimming needs both a live drag and membership in the dragged list; the else branch
        // restores full alpha a recycled holder may have lost.
        if (dragFileList != null && dragFileList.contains(item) && DragUtils.isDragInProgress) {
            holder.itemView.alpha = 0.3f
        } else {
            holder.itemView.alpha = 1.0f
        }
        // The listener is attached after the view's pending work runs, and only when one has been
        // set.
        holder.itemView?.post {
            pickerItemClickListener?.also { TouchHelper.attachTouchListener(holder, it) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any type other than 101, 103, 2 or -1, including 1 in a non-compact window, falls to the
        // plain list holder.
        return when (viewType) {
            103, 101 -> {
                val charSequenceFromLabelViewType: View =
                    LayoutInflater.from(parent.context).inflate(LayoutIds.filelabel_lable_item, parent, false)
                LabelViewHolder(charSequenceFromLabelViewType)
            }

            2 -> {
                FileBrowserGridViewHolder(LayoutInflater.from(parent.context).inflate(FileBrowserGridViewHolder.getLayoutId(), parent, false))
            }

            -1 -> {
                FileBrowserLargeListVH.create(parent, bgRadius, true)
            }

            else -> {
                val viewHolder = FileBrowserListViewHolder(
                    LayoutInflater.from(parent.context).inflate(FileBrowserListViewHolder.getLayoutId(), parent, false),
                    bgRadius,
                    true
                )
                // If no AliasViewUpdater is injected, the text is left as the holder bound it.
                viewHolder.setTextListener(object : FileBrowserListViewHolder.OnTextBindListener {
                    override fun onBindText(textViewSnippet: TextViewSnippet?, path: String?) {
                        if (textViewSnippet == null || path == null) return
                        val aliasViewUpdater = Injector.injectFactory<AliasViewUpdater>()
                        aliasViewUpdater?.updateViewByAlias(textViewSnippet, path)
                    }

                })
                viewHolder
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        super.cancelPendingUpdate()
        viewCache.clear()
    }

    /**
     * Hashing the lowercased path makes "/A/b.txt" and "/a/B.txt" share a key; a null or empty
     * path falls back to the position itself, since an Int's hashCode is its value.
     */
    open fun getItemHash(item: BaseFileBean, position: Int): Int? {
        return if (item.path.isNullOrEmpty()) {
            position.hashCode()
        } else {
            item.path!!.lowercase(Locale.getDefault()).hashCode()
        }
    }

    private var key: String? = null
    /**
     * Reset by onDown and set by show-press, long-press and single-tap.
     */
    var consumed = false

    fun setKey(key: String) {
        this.key = key
    }

    /**
     * Fling and scroll return false and leave consumed unchanged.
     */
    private var gestureDetector =
        GestureDetector(adapterContext, object : GestureDetector.OnGestureListener {
            override fun onDown(e: MotionEvent): Boolean {
                Logger2.debugWithTag(TAG, "onDown isConsume:$consumed")
                consumed = false
                return true
            }

            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                return false
            }

            override fun onLongPress(e: MotionEvent) {
                Logger2.debugWithTag(TAG, "onLongPress isConsume:$consumed")

                consumed = true
            }

            override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                return false
            }

            override fun onShowPress(e: MotionEvent) {
                Logger2.debugWithTag(TAG, "onShowPress isConsume:$consumed")
                consumed = true
            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                Logger2.debugWithTag(TAG, "onSingleTapUp isConsume:$consumed")
                consumed = true
                return true
            }

        })

    /**
     * Read inside the posted runnable in onBindViewHolder, so it affects rows bound after it is
     * set.
     */
    var pickerItemClickListener: ExposureInfo? = null
        private set

    fun setOnPickerRecyclerItemClickListener(onPickerRecyclerItemClickListener: ExposureInfo) {
        pickerItemClickListener = onPickerRecyclerItemClickListener
    }

    /**
     * Pixel radius from the application context's resources, read at construction and used for
     * both list holder types.
     */
    val bgRadius = MyApplication.getAppContext().resources.getDimensionPixelSize(
        DimenResources.file_list_bg_radius
    )

    companion object {
        private const val TAG = "LabelListAdapter"
    }
}
