/*
 * Shared base for recent-file item holders. bind posts a touch listener chosen by the concrete
 * subclass, then hands drawing to updateViewHolder. bindSizeDetail fills the detail line from a
 * cache keyed on path, size, modification date and hidden-file visibility. On a miss it schedules
 * computeDetailAsync on the thread manager. That task posts its text back, and applyDetailText
 * writes the cache and the view only while the view's tag still equals the requested path.
 */
package app.recentfiles2

import android.content.Context
import android.view.View
import android.widget.TextView
import app.base.BaseFileBean
import app.base.BaseSelectionViewHolder
import app.loader.OnFileActionListener
import app.thread.NamedRunnable
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.fileutils.FileVisibility
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.FileManagerUtils
import com.velvatra.common.utils.StorageUtils
import java.util.HashMap
import touch.TouchHelper

/**
 * 类描述：最新文件基础视图持有者，提供通用的视图绑定、缓存和选择逻辑。
 */
abstract class BaseFileViewHolder(convertView: View) : BaseSelectionViewHolder(convertView, false) {
    /** 视图模式 */
    var mode = 0

    /** 文件操作监听器 */
    var listener: OnFileActionListener? = null

    /**
     * 函数含义：绑定视图数据并更新状态
     */
    fun bind(context: Context, key: Int?, file: BaseFileBean, isChoiceMode: Boolean, selected: MutableList<*>, cacheSize: HashMap<String, String>, threadManager: ThreadManager, adapter: BaseSelectionRecycleAdapter, position: Int) {
        bindPosition = adapter.itemCount
        selectionKey = key
        // Posting defers attaching the touch listener to a later main-loop pass, so it runs after
        // updateViewHolder below has finished binding this item.
        itemView.post {
            updateSelectionView(file)
        }
        updateViewHolder(context, key, file, isChoiceMode, selected, cacheSize, threadManager, adapter, position)
    }

    /**
     * 函数含义：抽象方法 - 更新具体的视图 UI 状态
     */
    abstract fun updateViewHolder(context: Context , key: Int?,  bean: BaseFileBean, isChoiceMode: Boolean, selected: MutableList<*>, cacheSize: HashMap<String, String>, threadManager: ThreadManager, adapter: BaseSelectionRecycleAdapter, position: Int)

    /**
     * 函数含义：根据不同视图的类型更新选择区域监听
     */
    private fun updateSelectionView(bean: BaseFileBean) {
        // Only GridFileViewHolder and RecentFileViewHolder get a listener attached here; any other
        // subclass is left without one.
        when(this) {
            is GridFileViewHolder -> {
                TouchHelper.attachViewTouch(itemView, bean, listener, titleView)
            }
            is RecentFileViewHolder -> {
                TouchHelper.attachViewBoundsListener(itemView, bean, listener, getTitleView())
            }
        }
    }

    /**
     * 函数含义：异步绑定视图大小详情信息
     */
    fun bindSizeDetail(context: Context, bean: BaseFileBean, detailTv: TextView, path: String, cacheSize: HashMap<String, String>, threadManager: ThreadManager, isChoiceMode: Boolean, onDetailResult: (String) -> Unit) {
        val lastModify = bean.dateModified
        // The key concatenates path, size, modification date and the hidden-files flag, so a
        // change in any of them misses the cache; e.g. path /a, size 10, date 5 and flag false
        // give "/a105false".
        val cache = cacheSize[path + bean.size + lastModify + FileVisibility.isShowHiddenFiles]
        if (!cache.isNullOrEmpty()) {
            // In choice mode the cached text is combined with the full date-time and also reported
            // to onDetailResult; otherwise only the plain text is shown and the callback is not
            // called.
            if (isChoiceMode) {
                val result = FileManagerUtils.formatSpannedPath(
                    context,
                    cache,
                    FileManagerUtils.formatDateTimeFull(context, lastModify)
                )
                detailTv.text = result
                onDetailResult(result.toString())
            } else {
                detailTv.text = cache
            }
        } else {
            // Cleared first so a reused view does not keep the previous item's detail while the
            // new text is being computed.
            detailTv.text = ""
            threadManager.submitNormal(
                NamedRunnable(
                    { computeDetailAsync(bean, detailTv, path, cacheSize, isChoiceMode, context, onDetailResult) },
                    TAG
                )
            )
        }
    }

    companion object {
        private const val TAG = "BaseFileBrowserVH"
        /**
         * 函数含义：后台异步计算大小详情
         */
        fun computeDetailAsync(bean: BaseFileBean, detailTv: TextView, path: String, cacheSize: HashMap<String, String>, isChoiceMode: Boolean, context: Context, onDetailResult: (String) -> Unit) {
            // The detail text is built on whatever thread runs this task. The result is posted so
            // the view and the shared cache are only touched from the view's UI thread.
            val formatStorageDetail = StorageUtils.getItemPath(bean)
            detailTv.post {
                applyDetailText(detailTv, bean, path, cacheSize, formatStorageDetail, isChoiceMode, context, onDetailResult)
            }
        }

        /**
         * 函数含义：UI 线程安全地将详情内容写回界面
         */
        fun applyDetailText(detailTv: TextView, bean: BaseFileBean, path: String, cacheSize: HashMap<String, String>, formatStorageDetail: String, isChoiceMode: Boolean, context: Context, onDetailResult: (String) -> Unit) {
            // The tag should hold the path of the item currently bound; GridFileViewHolder sets it
            // in bindTitle. If the view has since been rebound to another path, the result is
            // dropped and not cached.
            val tagPath = detailTv.tag as? String
            val lastModify = bean.dateModified
            if (path == tagPath) {
                cacheSize[path + bean.size + lastModify + FileVisibility.isShowHiddenFiles] = formatStorageDetail
                if (isChoiceMode) {
                    val r = FileManagerUtils.formatSpannedPath(
                        context,
                        formatStorageDetail,
                        FileManagerUtils.formatDateTimeFull(context, lastModify)
                    )
                    detailTv.text = r
                    onDetailResult(r.toString())
                } else {
                    detailTv.text = formatStorageDetail
                }
            }
        }
    }
}
