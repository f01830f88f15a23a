/*
 * Large-icon grid holder that reuses the large list holder's layout and binding unchanged. Its
 * factory inflates that layout without attaching it to the parent and applies the top margin as
 * extra padding.
 */
package app.browser.holder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.BaseFileBean
import app.loader.OnFileActionListener
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.viewholder.FileBrowserLargeListVH

/**
 * The parent argument receives the already inflated item view, as create passes it.
 */
class FileBrowserLargeGridVH(
    parent: View,
    scene: Int,
    isSelectable: Boolean,
    listener: OnFileActionListener?,
) : FileBrowserLargeListVH(parent, scene, isSelectable) {
    private var listener: OnFileActionListener? = listener

    /**
     * 绑定列表图标文件数据
     */
    override fun bindData(
        context: Context,
        selectionKey: Int?,
        file: BaseFileBean,
        isEditMode: Boolean,
        selectionStartEnd: List<*>,
        sizeCache: HashMap<*, *>,
        threadManager: ThreadManager,
        adapter: BaseSelectionRecycleAdapter,
    ) {
        // Adds no behaviour of its own; binding is done entirely by the superclass.
        super.bindData(context, selectionKey, file, isEditMode, selectionStartEnd, sizeCache, threadManager, adapter)
    }

    companion object Factory {
        fun create(
            parent: ViewGroup,
            scene: Int = 0,
            checkable: Boolean = false,
            listener: OnFileActionListener? = null,
            topMargin: Int = -1,
        ): FileBrowserLargeGridVH {
            // attachToRoot is false because the RecyclerView adds the item view itself.
            val convertView = LayoutInflater.from(parent.context).inflate(FileBrowserLargeListVH.getLayoutId(), parent, false)
            return FileBrowserLargeGridVH(convertView, scene, checkable, listener)
                .apply { extraPadding = topMargin }
        }
    }
}
