/*
 * Lists files in a RecyclerView with a checkbox on each row and tracks which positions the user
 * has ticked. Rows are bound from items2. After each bind, the row's checkbox is set from
 * selectedPositions, and a click listener toggles both the box and that list, then reports the
 * whole list to the OnSelectionChangedListener. The ViewHolder fills in the icon, the title and a
 * detail line with size and date, and it re-anchors the icon once the title width is known. Item
 * ids come from the lower-cased path, and a size cache and a ThreadManager tied to the given
 * lifecycle are passed to each bind.
 */
package com.oplus.filemanager.filelabel.controller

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
import app.base.BaseSelectionViewHolder
import app.res.LayoutIds
import app.res.ViewIds
import com.garberex.appcompat.checkbox.COUICheckBox
import com.velvatra.common.DimenResources
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseFileListAdapter
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.FileImageLoader
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.ViewUtils2
import com.velvatra.common.view.FileThumbView
import com.velvatra.common.view.TextViewSnippet
import com.velvatra.common.viewholder.BaseFileBrowserViewHolder
import java.util.HashMap
import java.util.Locale

class AddFileListAdapter(content: Context, lifecycle: Lifecycle) : BaseFileListAdapter(content) {
    override fun onChoiceModeChanged(flag: Boolean) {
        FileLogger.i(TAG, "initListChoiceModeAnimFlag")
    }

    /**
     * Shared by every bind call and emptied in onDestroy.
     */
    private val sizeCache = HashMap<Any?, Any?>()
    private var threadManager = ThreadManager(lifecycle)
    private var dialogFragment: OnSelectionChangedListener? = null
    /**
     * Holds adapter positions, not file objects. selectedList returns this same list, so changes
     * made through it, as ItemClickListener does, land here.
     */
    private var selectedPositions:MutableList<Int> = mutableListOf()
    val selectedList: MutableList<Int>
        get() = selectedPositions

    fun getDialogFragment(): OnSelectionChangedListener? {
        return dialogFragment
    }

    fun setDialogFragment(fragment: OnSelectionChangedListener?) {
        dialogFragment = fragment
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Positions outside items2 are ignored rather than throwing.
        if (position < 0 || position >= items2.size) return
        val fileItem = items2[position]
        if (holder is ViewHolder) {
            holder.bindData(context2, resolveId(fileItem, position),
                fileItem as BaseFileBean,
                isChoiceMode, selectionArray,
                sizeCache, threadManager, this)

            // The listener captures the position at bind time, so a stored position refers to the
            // row as it was bound.
            holder.getContentView()?.setOnClickListener(ItemClickListener(holder,this,position))
            // checkbox state 2 is checked, 0 is unchecked
            if(selectedPositions.contains(position)){
               holder.getCheckBox()?.state = 2
            }else{
                holder.getCheckBox()?.state = 0
            }
        }
    }
    /**
     * Toggles the row's checkbox, adds or removes its position, and passes the updated list to the
     * dialog listener, if one is set.
     */
    class ItemClickListener(
        private val holder: RecyclerView.ViewHolder, private val adapter: AddFileListAdapter, private val position: Int) : View.OnClickListener {
        override fun onClick(v: View?) {
            val mCheckBox = (holder as ViewHolder).getCheckBox()
            if (mCheckBox?.state == 0) {
                mCheckBox?.state = 2
                adapter.selectedList.add(position)
            } else {
                mCheckBox?.state = 0
                // On a MutableList<Int>, remove(Int) removes the matching value and not the index.
                // For example, clicking position 3 again removes the entry 3 wherever it sits.
                adapter.selectedList.remove(position)
            }
            adapter.getDialogFragment()?.onSelectionChanged(adapter.selectedList)
        }

    }

    /**
     * For example, "/A/b.TXT" and "/a/B.txt" hash alike. An empty or null path falls back to the
     * position, since 5.hashCode() is 5.
     */
    override fun resolveId(item: Any, position: Int): Int? {
        val cacheKey = (item as BaseFileBean).path
        return if(cacheKey.isNullOrEmpty()) {
            position.hashCode()
        } else cacheKey.lowercase(Locale.getDefault()).hashCode()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseSelectionViewHolder {
        val convertView: View = LayoutInflater.from(parent.context).inflate(
            LayoutIds.add_file_list_item, parent, false)
        return ViewHolder(convertView)
    }

    /**
     * Runs on the lifecycle's ON_DESTROY. It cancels any pending list update and drops the cached
     * sizes.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        super.cancelPendingUpdate()
        sizeCache.clear()
    }

    class ViewHolder(convertView: View) : BaseFileBrowserViewHolder(convertView) {

        private val padding = MyApplication.context.resources.getDimensionPixelSize(
            DimenResources.dimen_4dp)
        private val contentView: View? = convertView
        private val iconView: FileThumbView? = convertView.findViewById<FileThumbView>(
            ViewIds.file_list_item_icon)
        private val titleSnippetView: TextViewSnippet? = convertView.findViewById<TextViewSnippet>(
            ViewIds.file_list_item_title)
        private val detailView: TextView? =
            convertView.findViewById(ViewIds.mark_file_list_item_detail)
        init { checkBox = convertView.findViewById<COUICheckBox>(
            ViewIds.listview_scrollchoice_checkbox
        )?.apply { this.visibility = View.VISIBLE } }
        private val rootLayout: ConstraintLayout = convertView.findViewById(
            ViewIds.add_file_list_root)

        /**
         * Sides 3 and 4 are ConstraintSet.TOP and BOTTOM. A long title pins the icon's top to the
         * title's top. Otherwise the icon is centred vertically in the parent.
         */
        private fun applyTitleLayout(longTitle: Boolean) {
            val set = ConstraintSet()
            set.clone(rootLayout)
            set.clear(ViewIds.file_list_item_icon, 3)
            set.clear(ViewIds.file_list_item_icon, 4)
            if (longTitle) {
                set.connect(ViewIds.file_list_item_icon, 3, ViewIds.rl_item_title, 3)
            } else {
                set.connect(ViewIds.file_list_item_icon, 3, ConstraintSet.PARENT_ID, 3)
                set.connect(ViewIds.file_list_item_icon, 4, ConstraintSet.PARENT_ID, 4)
            }
            set.applyTo(rootLayout)
        }

        private fun bindTitleClick(
            file: BaseFileBean, titleView: TextViewSnippet, holder: ViewHolder
        ) {
            val name = file.displayName ?: return
            // Whether the name counts as long is left entirely to the title view's own width
            // check.
            val longTitle = titleView.isOverMaxWidth(name)
            holder.applyTitleLayout(longTitle)
        }

        /**
         * Each unit is 1024 of the one below it. For example, 1536 gives 1.5KB and 3670016 gives
         * 3.5MB. The format follows the default locale, so the decimal separator can vary.
         */
        fun formatFileSize(size:Long):String{
            return if(size < 1024){
                "${size}B"
            }else if(size < (1024*1024)){
                val kb = String.format("%.1f",size / 1024F)
                "$kb" + "KB"
            }else if(size < (1024 * 1024 * 1024)){
                val mb = String.format("%.1f",size / 1024 / 1024F)
                "$mb" + "MB"
            }else{
                val gb = String.format("%.1f",size / 1024 / 1024 / 1024F)
                "$gb" +"GB"
            }
        }

        override fun getDividerEndInset(): Int = MyApplication.appContext.resources.getDimensionPixelSize(
                DimenResources.dimen_16dp
            )

        override fun getDividerStartAlignView(): View = titleSnippetView as View

        /**
         * The divider is hidden only on the last row. With 10 items, position 9 draws none.
         */
        override fun drawDivider(): Boolean = (bindingAdapter?.itemCount ?: 0) - 1 != bindingAdapterPosition

        fun getContentView(): View? {
            return contentView
        }

        @JvmName("getHolderCheckBox")
        fun getCheckBox(): COUICheckBox? {
            return checkBox
        }
        override fun bindFileData(
            context: Context, id: Int?, file: BaseFileBean, isChoiceMode: Boolean,
            selectionArray: List<*>, sizeCache: HashMap<*, *>,
            threadManager: ThreadManager, adapter: BaseSelectionRecycleAdapter) {
            val type = file.localType
            iconView?.let {
                var borderWidth = 0f
                // Only localType 4 or 16 gets a border as thick as a divider. All other types get
                // width 0.
                if (type == 4 || type == 16) {
                    borderWidth = ViewUtils2.getDividerBackgroundHeight()
                }
                it.setBorderStyle(padding.toFloat(), borderWidth)
                FileImageLoader.getInstance().clearImage(context, it)
                // The old image is cleared first, so a recycled view doesn't briefly show the
                // previous file's thumbnail.
                FileImageLoader.getInstance().displayThumbnail(file, it, 0, padding)
            }
            titleSnippetView?.let { snippet ->
                snippet.text = (file.displayName)
                snippet.setTextViewStyle()
                // The check is deferred with post, so it runs after the new text and style have
                // been applied to the view.
                snippet.post { bindTitleClick(file, snippet, this) }
            }

            val date: String = FileManagerUtils.formatDateTime(context, file.dateModified)
            val size = formatFileSize(file.size)
            detailView?.text = FileManagerUtils.formatSpannedPath(
                context, size, date)
        }
    }

    interface OnSelectionChangedListener {
        fun onSelectionChanged(selectedSet: List<Int>)
    }

    companion object {
        private const val TAG = "AddFileListAdapter"
    }

}
