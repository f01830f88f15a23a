/*
 * Shows label file lists in picker mode. Each row is built as a label header, a grid cell or a
 * list row according to its view type, and pickerLabels is passed to the file holders. Binding
 * takes the bean at the position from items2 and fills either a file holder or a header. It then
 * highlights the list row whose path matches getBean(), tags selected rows with a DropTag, and
 * resets the alpha of every descendant view.
 */
package com.oplus.filemanager.filelabel.list

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.descendants
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFileBean
import app.res.LayoutIds
import app.ui.alias.AliasViewUpdater
import com.velvatra.common.dragselection.DropTag
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.isContextDestroyed
import com.velvatra.common.utils.Injector
import com.velvatra.common.view.TextViewSnippet
import com.velvatra.common.viewholder.BaseFileBrowserViewHolder
import com.velvatra.common.viewholder.FileBrowserGridViewHolder
import com.velvatra.common.viewholder.FileBrowserListViewHolder
import touch.TouchHelper

class PickerLabelFileListAdapter(
    content: Context, lifecycle: Lifecycle, var pickerLabels: Array<String>?
) : LabelFileListAdapter(content, lifecycle) {
    /**
     * Any view type other than 101, 103 or 2 falls through to a list row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // 101 and 103 are the label header rows, 2 is the grid layout
        if (viewType == 101 || viewType == 103) {
            val view = LayoutInflater.from(parent.context).inflate(LayoutIds.filelabel_lable_item, parent, false)
            return LabelViewHolder(view)
        } else if (viewType == 2) {
            val view = LayoutInflater.from(parent.context).inflate(FileBrowserGridViewHolder.layoutId, parent, false)
            return FileBrowserGridViewHolder(view, null, pickerLabels)
        }
        val view = LayoutInflater.from(parent.context).inflate(FileBrowserListViewHolder.layoutId, parent, false)
        // List rows hand each non-null snippet and path to the injected AliasViewUpdater, if one
        // is provided.
        return FileBrowserListViewHolder(view, bgRadius, true, null, pickerLabels, false).apply {
            setTextListener(object : FileBrowserListViewHolder.OnTextBindListener {
                override fun onBindText(textViewSnippet: TextViewSnippet?, path: String?) {
                    if (textViewSnippet == null || path == null) return
                    Injector.injectFactory<AliasViewUpdater>()?.updateViewByAlias(textViewSnippet, path)
                }
            })
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // When the context is destroyed, binding stops and the holder keeps its previous content.
        if (adapterContext.isContextDestroyed()) {
            FileLogger.d(TAG, "onBindViewHolder: Activity is Destroyed!")
            return
        }
        // A recycled row left fully transparent is made visible; other alpha values are kept.
        if (holder.itemView.alpha == 0f) {
            holder.itemView.alpha = 1f
        }
        // Every position in items2, header rows included, must hold a BaseFileBean, or this cast
        // throws.
        val fileWrapper = items2[position] as BaseFileBean
        when (holder) {
            is BaseFileBrowserViewHolder -> {
                // The flag is choiceMode and not selected, so selected beans pass false even in
                // choice mode.
                holder.bindData(
                    adapterContext,
                    getItemHash(fileWrapper, position),
                    fileWrapper,
                    choiceMode && !fileWrapper.isSelected,
                    items,
                    viewCache,
                    threadManager,
                    this
                )
            }

            is LabelViewHolder -> {
                holder.selectionKey = -2
                val res = fileWrapper.fileWrapperLabelValue
                // Type 101 passes the count as a format argument, while 103 appends it after a
                // space (a resource reading Images with count 5 shows Images 5). A null resource
                // blanks the text; any other type leaves it unchanged.
                when (fileWrapper.fileWrapperViewType) {
                    101 -> {
                        if (res != null) {
                            holder.labelView?.text =
                                adapterContext.getString(res, fileWrapper.fileWrapperTypeNum)
                        } else {
                            holder.labelView?.text = ""
                        }
                    }

                    103 -> {
                        if (res != null) {
                            holder.labelView?.text =
                                adapterContext.getString(res) + " " + fileWrapper.fileWrapperTypeNum
                        } else {
                            holder.labelView?.text = ""
                        }
                    }
                }
            }
        }
        if (holder is FileBrowserListViewHolder) {
            // The result is false when getBean() or its path is null.
            holder.setItemSelected(getBean()?.path?.equals(fileWrapper.path) ?: false)
        }
        // Setting the tag to null for unselected beans keeps a recycled view from carrying an
        // earlier DropTag.
        if (fileWrapper.isSelected) {
            holder.itemView.tag =
                DropTag(1012, DropTag.Type.ITEM_VIEW_FOLDER).apply {
                    label = fileWrapper.path
                }
        } else {
            holder.itemView.tag = null
        }
        with(holder.itemView) {
            val viewGroup: ViewGroup = this as? ViewGroup ?: return@with
            viewGroup.descendants.forEach {
                it.alpha = 1F
            }
        }
        // The listener is read once into a local variable, so the null check and the attach call
        // use the same value.
        val mItemClickListener = pickerItemClickListener
        if (mItemClickListener != null) {
            TouchHelper.attachTouchListener(holder, mItemClickListener)
        }
    }

    companion object {
        private const val TAG = "PickerLabelFileListAdapter"
    }
}
