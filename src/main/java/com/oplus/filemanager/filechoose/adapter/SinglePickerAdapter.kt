/*
 * Shows a list of file entries as picker rows and tracks which row positions are chosen, in single
 * or multi mode. setFiles loads the list and rebuilds the chosen positions from a map keyed by
 * path hash, then rebinds every row. onBindViewHolder draws each row and attaches a click handler
 * that updates selectedPositions. selectionState holds the check views of the row most recently
 * marked, so a single-mode click can uncheck that row directly without a rebind. Entries whose
 * isSelected is true show an alias and jump icon in place of a check box.
 */
package com.oplus.filemanager.filechoose.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.alias.AliasViewUpdater
import app.base.BaseFileBean
import app.loader.OnRecyclerItemClickListener
import app.resources.LayoutIds
import app.resources.ViewIds
import com.velvatra.common.DimenResources
import com.velvatra.common.IdResources
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.DisplayUtils
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.ImageLoaderUtils
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.isContextDestroyed
import com.velvatra.common.view.FileThumbView
import com.velvatra.common.view.SelectItemLayout
import com.velvatra.common.view.TextViewSnippet
import java.util.ArrayList
import java.util.HashMap

class SinglePickerAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the check box and layout of one bound row, so checking or unchecking it updates both
     * views together.
     */
    private class SelectionState(
        var checkBox: CheckBox? = null,
        var selectItemLayout: SelectItemLayout? = null
    ) {
        fun setChecked(checked: Boolean) {
            checkBox?.isChecked = checked
            selectItemLayout?.checked = checked
        }
    }

    companion object{
        private const val TAG = "SinglePickerAdapter"
    }

    private var files: List<BaseFileBean>? = null
    /**
     * Declared above the init block, so it is already set when initMaxWidth falls back to it.
     */
    private val defaultWidth = context.resources.getDimensionPixelOffset(DimenResources.file_list_item_info_selected_width_new)
    private var maxWidth = 0
    /**
     * Null counts as single mode, because every check compares it with true.
     */
    private var selectionMode : Boolean? = null // true 表示多选, 否则为单选
    private var onItemClickListener: OnRecyclerItemClickListener? = null

    /**
     * Points at the views of the last row marked as chosen, or holds nulls after that row is
     * recycled for an unchosen item.
     */
    private val selectionState : SelectionState by lazy { SelectionState() }

    private val selectedPositions: ArrayList<Int> by lazy {
        ArrayList()
    }

    init {
        initMaxWidth(context)
    }

    override fun getItemCount(): Int {
        return files?.size ?: 0
    }

    private class PickerViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        val thumbView: FileThumbView = itemView.findViewById(ViewIds.mark_file_list_item_icon)
        val iconView: ImageView = itemView.findViewById(ViewIds.jump_mark)
        val titleView: TextView = itemView.findViewById(ViewIds.mark_file_list_item_title)
        val anotherNameView: TextView = itemView.findViewById(ViewIds.another_name_view)
        val checkBox: CheckBox = itemView.findViewById(ViewIds.mark_radio_button)
        val selectItemLayout: SelectItemLayout = itemView.findViewById(ViewIds.select_item_layout)
        val dividerLine: View? = itemView.findViewById(ViewIds.divider_line)
    }

    /**
     * The position is captured when the row is bound, so the handler acts on that index until the
     * row is bound again. In single mode, a click on position 5 while 2 is chosen unchecks row 2's
     * views through selectionState, then checks row 5 and leaves selectedPositions as [5].
     */
    private fun bindClickListener(holder: PickerViewHolder, position: Int) {
        holder.itemView.setOnClickListener {
            onItemClickListener?.onItemClick(holder.itemView, position)
            val file = files?.get(position)
            // A click on an isSelected entry empties the choice and makes this row the tracked one
            // without checking it.
            if (null != file && file.isSelected) {
                selectedPositions.clear()
                refreshSelection(holder)
                return@setOnClickListener
            } else if (selectedPositions.contains(position)) {
                // 已经选中: 多选时取消选中
                if (selectionMode == true) {
                    selectedPositions.remove(position)
                    refreshSelection(holder)
                    // Only this row's views are unchecked, because refreshSelection pointed
                    // selectionState at it just before.
                    selectionState.setChecked(false)
                }

                // 如果是单选, 则点击不删除列表
            } else {
                if (selectionMode == true) {
                   //多选，没有选中
                    selectedPositions.add(position)
                    refreshSelection(holder)
                    selectionState.setChecked(true)
                } else {
                    //单选，没有选中
                    selectionState.setChecked(false)
                    selectedPositions.clear()
                    refreshSelection(holder)

                    selectionState.setChecked(true)
                    selectedPositions.add(position)
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Skips binding once the hosting context is gone, leaving the row as it was.
        if (context.isContextDestroyed()) {
            FileLogger.debugWithTag(TAG, "onBindViewHolder: Activity is Destroyed!")
            return
        }
        if (position < 0 || position >= (files?.size ?: 0)) {
            FileLogger.debugWithTag(TAG, "onBindViewHolder: position index out of bounds")
            return
        }
        if (holder !is PickerViewHolder) return
        bindClickListener(holder, position)
        val item = files?.get(position) ?: return
        val filePath  = item.path
        // Entries marked isSelected get the alias line and jump icon, and their check views are
        // reset so a recycled row does not show a stale check.
        if (item.isSelected) {
            // 显示别名和跳转图标，隐藏复选框
            holder.titleView.maxWidth = maxWidth
            holder.anotherNameView.tag = filePath
            holder.anotherNameView.visibility = View.VISIBLE
            val aliasViewUpdater = Injector.injectFactory<AliasViewUpdater>()
            aliasViewUpdater?.updateViewByAlias(holder.anotherNameView, filePath)
            holder.iconView.setTag(IdResources.mark_dir, true)
            holder.iconView.visibility = View.VISIBLE
            holder.checkBox.visibility = View.GONE
            holder.checkBox.isChecked = false
            holder.selectItemLayout.checked = false
        } else {
            // Unchosen-style rows get at least defaultWidth for the title, even when the
            // screen-based maxWidth is smaller.
            val md = Math.max(defaultWidth, maxWidth)
            holder.titleView.maxWidth = md
            // 隐藏别名和跳转图标
            holder.anotherNameView.visibility = View.GONE
            holder.iconView.visibility = View.GONE
            
            holder.iconView.setTag(IdResources.mark_dir, false)
            // The check state comes from selectedPositions rather than the view, because recycled
            // rows keep whatever state they last showed.
            holder.checkBox.isChecked = selectedPositions.contains(position)
            holder.selectItemLayout.checked = holder.checkBox.isChecked
            holder.checkBox.visibility = View.VISIBLE
        }

       // When a recycled row that was being tracked now shows an unchecked item, tracking is
       // cleared so a later single-mode click does not uncheck a row that now shows a different
       // file.
       if(holder.checkBox.isChecked) {
                refreshSelection(holder)
            } else if (holder.checkBox == selectionState.checkBox) {
                selectionState.checkBox = null
                selectionState.selectItemLayout = null
            }
        
        holder.titleView.tag = filePath
        holder.titleView.text = item.displayName
        holder.titleView.visibility = View.VISIBLE
        (holder.titleView as TextViewSnippet).reapplyEllipsis()
        // 加载缩略图
        holder.thumbView.visibility = View.VISIBLE

        // 类型 4 和 16 的缩略图使用额外的圆角半径
        val roundRectRadio = if (item.localType == 4 || item.localType == 16) {
            // Entries of these two local types get the divider background height as a second
            // corner value, and every other entry gets 0.
            DisplayUtils.getDividerBackgroundHeight()
        } else {
            0f
        }
        holder.thumbView.setBorderStyle(thumbRadius.toFloat(), roundRectRadio)
        // Clears the old image first so a recycled row does not show the previous file's thumbnail
        // while the new one loads.
        ImageLoaderUtils.instance.clearImage(context, holder.thumbView)
        ImageLoaderUtils.instance.displayThumbnailWithSize(item, holder.thumbView, 0, thumbRadius)

        // The first row hides its divider but keeps the space it takes, and every later row shows
        // it.
        if (position > 0) {
            holder.dividerLine?.visibility = View.VISIBLE
        } else {
            holder.dividerLine?.visibility = View.INVISIBLE
        }
    }
    /**
     * Initialized at construction in declaration order, before any row is bound.
     */
    private val thumbRadius = MyApplication.context.resources.getDimensionPixelSize(DimenResources.file_list_bg_radius)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(LayoutIds.mark_list_item_file_picker, parent, false)
        return PickerViewHolder(v)
    }

    private fun refreshSelection(holder: PickerViewHolder) {
        selectionState.checkBox = holder.checkBox
        selectionState.selectItemLayout = holder.selectItemLayout
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setFiles(files: List<BaseFileBean>, hashMap : Map<Int, *>?) {
        this.files = files
        if(files != null) {
            selectedPositions.clear()
            files.forEachIndexed { i, f ->
                if(hashMap?.contains(f.path?.hashCode()) == true) {
                    selectedPositions.add(i)
                }
            }
        }
        // Rebinds every row, so check views and selectionState follow the new list.
        notifyDataSetChanged()
    }

    fun setOnRecyclerItemClickListener(onRecyclerItemClickListener: OnRecyclerItemClickListener) {
        onItemClickListener = onRecyclerItemClickListener
    }

    fun setMultiSelectMode(multiSelect: Boolean) {
        selectionMode = multiSelect
    }

    /**
     * Uses screen width minus a spacing dimension, and only for an Activity context. For example,
     * a width of 1080 with 300 spacing gives 780. Any other context, or a result of zero or less,
     * falls back to defaultWidth.
     */
    fun initMaxWidth(context: Context) {
        var width = 0
        if (context is Activity) {
            val spaceDimension =  context.resources.getDimensionPixelOffset(DimenResources.file_list_adapter_folder_max_size)
            width = DisplayUtils.getScreenSize(context).x - spaceDimension
        }
        maxWidth = if (width > 0) width else defaultWidth
    }
}
