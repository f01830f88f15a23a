/*
 * Shows a list of storage entries in a RecyclerView, where each row gets a name, an icon and a
 * storage-space text that is filled in asynchronously. updateData replaces the backing list.
 * Binding a row forwards clicks to the registered listener, then bindData fills the row and starts
 * a background task. That task computes the space text on a lifecycle-bound ThreadManager and
 * posts the result to a main-thread handler. The handler writes the text only if the TextView's
 * tag still holds the same path. On destroy, pending posts on that handler are removed.
 */
package com.oplus.filebrowser.morestorage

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
import com.oplus.filebrowser.FilebrowserLayoutIds
import com.oplus.filebrowser.FilebrowserViewIds
import java.lang.ref.WeakReference

class MoreStorageAdapter(content: Context, lifecycle: Lifecycle) :
    BaseSelectionRecycleAdapter(content), LifecycleObserver {

    private var onItemClickListener: OnRecyclerItemClickListener? = null

    /**
     * Main-looper handler shared by every PathLoadTask to deliver results; onDestroy clears all
     * its pending callbacks.
     */
    private val mUiHandler = Handler(Looper.getMainLooper())

    private val mThreadManager = ThreadManager(lifecycle)

    companion object {
        private const val TAG = "MoreStorageAdapter"
    }

    init {
        // Registering here is what makes the ON_DESTROY callback below run.
        lifecycle.addObserver(this)
    }

    override fun getItemKey(position: Int): Int? {
        return null
    }

    fun itemKeyOf(item: MoreStorageItem, position: Int): Int? {
        return null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(FilebrowserLayoutIds.filebrowser_more_storage_select_item, parent, false)
        return ViewHolder(view)
    }

    fun bindItem(holder: ViewHolder, position: Int) {
        // getOrNull plus the safe cast yield null for an out-of-range position or a
        // non-MoreStorageItem entry; bindData then only makes the title visible.
        val data = items2.getOrNull(position) as? MoreStorageItem
        holder.itemView.setOnClickListener {
            // layoutPosition is read when the click happens, not captured at bind time, so it
            // reflects the row's current place.
            onItemClickListener?.onItemClick(holder.itemView, holder.layoutPosition)
        }

        holder.itemView.setOnLongClickListener {
            onItemClickListener?.onItemLongClick(holder.itemView, holder.layoutPosition)
            // Returning true consumes the long press so no normal click follows it.
            true
        }

        bindData(data, holder)
    }

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as ViewHolder, position)
    }

    override fun observeChanges(block: () -> Unit) {
        block()
    }

    override fun onChoiceModeChanged(isActionMode: Boolean) {
        markChoiceAnimator(isActionMode)
    }

    override fun resolveId(item: Any, position: Int): Int? {
        return itemKeyOf(item as MoreStorageItem, position)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        mUiHandler.removeCallbacksAndMessages(null)
    }

    /**
     * 绑定存储项数据
     */
    fun bindData(data: MoreStorageItem?, holder: ViewHolder) {
        // Done before the null check so that even a row without data shows its title view.
        holder.titleView?.visibility = View.VISIBLE
        if (data == null) {
            return
        }
        holder.titleView?.text = data.name
        holder.iconView?.setImageDrawable(MyApplication.appContext.resources.getDrawable(data.drawable))

        //大小信息
        loadPathText(holder.detailView, data.path)

    }

    class ViewHolder(convertView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(convertView) {
        val iconView: ImageView? = itemView.findViewById(FilebrowserViewIds.file_list_item_icon)
        val jumpMarkView: ImageView? = itemView.findViewById(FilebrowserViewIds.jump_mark)
        val titleView: TextViewSnippet? = itemView.findViewById(FilebrowserViewIds.file_list_item_title)
        val detailView: TextView? = itemView.findViewById(FilebrowserViewIds.mark_file_list_item_detail)
    }

    /**
     * 更新列表数据
     */
    fun updateData(data: ArrayList<MoreStorageItem>) {
        // Copying into a new list keeps later changes to the caller's list from reaching the
        // adapter.
        items2 = ArrayList<Any>(data)
        notifyDataSetChanged()
    }


    /**
     * 查询大小信息
     */
    fun loadPathText(holder: TextView?, path: String) {
        // The tag records which path this view currently waits for. Example: the view is bound to
        // path A and then recycled for path B, so the tag becomes B. A's late result is then
        // ignored in showPathLabel.
        holder?.tag = path
        // The weak reference keeps a queued task from holding the row view alive.
        val task =
            PathLoadTask(
                WeakReference(holder),
                mUiHandler,
                path
            )
        mThreadManager.submitNormal(task)
    }

    class PathLoadTask(
        holder: WeakReference<TextView?>, uiHandler: Handler, private val path: String
    ) : NamedRunnable(
        delegate = {
            loadPathLabel(path, uiHandler, holder)
        },
        tag = TAG
    ) {
        companion object {
            private fun loadPathLabel(
                path: String, uiHandler: Handler, holder: WeakReference<TextView?>
            ) {
                // Runs on the worker thread; only the text update is posted back to the main
                // thread.
                val spaceText = FileManagerUtils.getStorageSpaceText(MyApplication.appContext, path)
                uiHandler.post {
                    showPathLabel(path, holder, spaceText)
                }
            }

            private fun showPathLabel(
                path: String, holder: WeakReference<TextView?>, spaceText: String
            ) {
                val detailView = holder.get()
                // The text is skipped if the view was collected or its tag no longer matches this
                // path.
                detailView?.takeIf { it.tag == path }?.text = spaceText
            }
        }
    }

    fun setOnRecyclerItemClickListener(onRecyclerItemClickListener: OnRecyclerItemClickListener) {
        this.onItemClickListener = onRecyclerItemClickListener
    }

}
