/*
 * Shows storage locations as recycler rows, binding the title, icon and divider at once and
 * filling each row's space text later from a background task run by ThreadManager. The path being
 * shown is stored in the detail view's tag, and PathTextTask posts its result through the
 * main-looper handler only if the tag still holds that path. Clicks and long clicks go to the
 * listener set by setOnRecyclerItemClickListener, with the holder's current layout position.
 * updateData replaces the whole list and redraws it, and pending posts are dropped when the
 * lifecycle reaches ON_DESTROY.
 */
package com.oplus.selectdir.morestorage

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView
import app.loader.OnRecyclerItemClickListener
import app.thread.NamedRunnable
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.view.TextViewSnippet
import com.oplus.selectdir.LayoutIds
import com.oplus.selectdir.ViewIds
import storage.StorageItem
import java.lang.ref.WeakReference

class SelectMoreStorageAdapter(
    content: Context,
    lifecycle: Lifecycle,
) : BaseSelectionRecycleAdapter(content), LifecycleObserver {
    /**
     * Bound to the main looper so that results computed on worker threads are applied to views on
     * the UI thread; onDestroy clears everything queued on it.
     */
    private val mUiHandler = Handler(Looper.getMainLooper())
    private var mItemClickListener: OnRecyclerItemClickListener? = null
    /**
     * Built from the same lifecycle the adapter observes, so background work is tied to the host's
     * lifecycle.
     */
    var threadManager = ThreadManager(lifecycle)

    init {
        // Registering here is what makes onDestroy run on ON_DESTROY.
        lifecycle.addObserver(this)
    }

    override fun onChoiceModeChanged(enable: Boolean) {
        markChoiceAnimator(enable)
    }

    override fun observeChanges(block: () -> Unit) {
        block()
    }

    /**
     * No row maps to an id, so this lookup always gives null.
     */
    override fun resolveId(item: Any, position: Int): Int? {
        return null
    }

    /**
     * No position maps to a key, so this always gives null.
     */
    override fun getItemKey(position: Int): Int? {
        return null
    }

    /**
     * When the item is null, only the title's visibility is set, and the other views keep what the
     * recycled holder last showed.
     */
    fun bindItem(item:StorageItem?, viewHolder: ItemViewHolder, position: Int) {
        viewHolder.titleView?.visibility = View.VISIBLE
        item?.let {
            viewHolder.titleView?.text = it.name
            viewHolder.iconView?.setImageDrawable(MyApplication.getAppContext().resources.getDrawable(it.drawable))
            loadPathText(viewHolder.detailView, item.path)
            // Every row except the last shows a divider. With 3 items, positions 0 and 1 show it,
            // and position 2 gets INVISIBLE, which keeps the line's space.
            if (position < items.size - 1) {
                viewHolder.dividerView?.visibility = View.VISIBLE
            } else {
                viewHolder.dividerView?.visibility = View.INVISIBLE
            }
        }
    }

    private fun loadPathText(textView: TextView?, path: String) {
        // The tag must be set before the task is submitted, since the task compares against it to
        // drop stale results.
        textView?.tag = path
        threadManager.submitNormal(PathTextTask(WeakReference(textView), mUiHandler, path))
    }

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ItemViewHolder
        val items1 = items
        val item = if (items1 == null) {
            null
        } else {
            // A position out of range, or an entry that is not a StorageItem, gives null rather
            // than throwing.
            items1.getOrNull(position) as? StorageItem
        }
        // layoutPosition is read at click time rather than from the bound position, so it follows
        // rows that moved after binding.
        viewHolder.itemView.setOnClickListener { v ->
            mItemClickListener?.onItemClick(viewHolder.itemView, viewHolder.layoutPosition)
        }
        viewHolder.itemView.setOnLongClickListener {
            mItemClickListener?.onItemLongClick(viewHolder.itemView, viewHolder.layoutPosition)
            // Returning true consumes the long press, so no click follows it.
            return@setOnLongClickListener true
        }
        bindItem(item,viewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(
            LayoutInflater.from(parent.context).inflate(
                LayoutIds.selectdir_more_storage_select_item,
                parent,
                false
            )
        )
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        mUiHandler?.removeCallbacksAndMessages(null)
    }

    fun updateData(data: ArrayList<StorageItem>) {
        // Both lists are set to the same data, so rendering and row counting stay in step.
        this.items = data
        // The base counts its rows in items2.
        setItems2(data)
        notifyDataSetChanged()
    }

    fun setOnRecyclerItemClickListener(onRecyclerItemClickListener: OnRecyclerItemClickListener) {
        mItemClickListener = onRecyclerItemClickListener
    }

    class ItemViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        var iconView: ImageView? = convertView.findViewById(ViewIds.file_list_item_icon)
        var jumpMarkView: ImageView? = convertView.findViewById(ViewIds.jump_mark)
        var titleView: TextViewSnippet? = convertView.findViewById(ViewIds.file_list_item_title)
        var detailView: TextView? = convertView.findViewById(ViewIds.mark_file_list_item_detail)
        var dividerView: View? = convertView.findViewById(ViewIds.divider_line)
    }

    /**
     * Computes the storage space text for one path off the UI thread, then hands it to the UI
     * handler.
     */
    class PathTextTask(weakTextView: WeakReference<TextView?>, uiHandler: Handler, path: String) :
        NamedRunnable(
            Runnable {
                FileManagerUtils.getStorageSpaceText(MyApplication.getAppContext(), path).let { text ->
                    uiHandler.post {
                        // The weak reference keeps a pending task from holding a dead view, and
                        // the tag check skips the update when the row has since been rebound to
                        // another path.
                        weakTextView.get()?.takeIf { it.tag == path }?.text = text
                    }
                }
            }, "MoreStorageAdapter"
        )

}
