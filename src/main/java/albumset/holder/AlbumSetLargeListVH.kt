/*
 * Adapts the shared large-list file row to albums. bindAlbumItem stores the MediaItem and thread
 * manager, then hands a bean built by buildItem to the base bindData. The overridden hooks replace
 * the detail text with the album's item count, the size with "--", and the type with the album-set
 * label. A count not yet known is queried on a worker thread through loadAlbumCount and posted
 * back to the TextView. The view's tag carries the relative path, so a result for a row that has
 * since been rebound is dropped.
 */
package albumset.holder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.base.BaseFileBean
import com.velvatra.common.DimenResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.base.BaseSelectionRecycleAdapter
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.MediaItem
import com.velvatra.common.viewholder.FileBrowserLargeListVH
import app.compat2.MediaStoreQuery
import app.thread.NamedRunnable
import java.util.Locale

class AlbumSetLargeListVH : FileBrowserLargeListVH {
    /**
     * bindDetail reads this value, so bindAlbumItem must run before any detail binding; otherwise
     * an UninitializedPropertyAccessException is thrown.
     */
    private lateinit var albumItem: MediaItem

    constructor(convertView: View, bgColorRadius: Int) : super(
        convertView,
        bgColorRadius, false
    )

    /**
     * Formats with the default locale, so the digits follow the user's locale.
     */
    private fun setCountText(countView: TextView, itemCount: Int) {
        val countText = String.format(Locale.getDefault(), "%d", itemCount)
        countView.text = countText
    }

    /**
     * The tag is set before the task is submitted, so the posted result can later confirm the view
     * still belongs to this path.
     */
    fun bindCountText(fileBean: BaseFileBean, textView: TextView, relativePath: String) {
        textView.tag = relativePath
        threadManager.submitNormal(
            NamedRunnable(
                Runnable {
                    loadAlbumCount(relativePath, this, textView)
                },
                "AlbumSetLargeListVH"
            ))
    }

    override fun bindItemClick(fileBean: BaseFileBean) {
    }

    fun bindAlbumItem(
        context: Context, index: Int?, albumItem: MediaItem,
        lengthCacheMap: HashMap<String?, String?>, threadManager: ThreadManager, selectedAdapter: BaseSelectionRecycleAdapter
    ) {
        this.albumItem = albumItem
        // Stored before super.bindData, because bindCountText submits its work through this field.
        this.threadManager = threadManager

        super.bindData(
            context,
            index,
            BaseAlbumSetViewHolder.buildItem(albumItem, context),
            false,
            ArrayList<Any>(),
            lengthCacheMap,
            threadManager,
            selectedAdapter
        )
        // refresh the divider for the bound position
        updateDividerByPosition(bindPosition - 1, bindingAdapterPosition)
    }


    /**
     * Clearing the tag first invalidates any pending lookup for a previously bound path. A mediaId
     * of 0 starts an async count for the album's relative path; any other value is shown
     * immediately.
     */
    override fun bindDetail(
        detailTextView: TextView,
        fileBean: BaseFileBean
    ) {
        detailTextView.tag = null
        val relativePath = if (albumItem.mediaId == 0) {
            albumItem.relativePath
        } else null
        relativePath?.let {
            bindCountText(fileBean, detailTextView, relativePath)
        } ?: setCountText(detailTextView, albumItem.mediaId)
    }

    override fun bindSizeOrPlaceholder(
        context: Context,
        textView: TextView,
        fileBean: BaseFileBean,
        map: HashMap<String, String>
    ) {
        // Albums show no size; the placeholder replaces whatever the size map would supply.
        textView.text = "--"
    }

    override fun bindTypeText(textView: TextView, fileBean: BaseFileBean) {
        textView.setText(FileManagerStringIds.album_set)
    }

    companion object {
        /**
         * A bgColorRadius of 0 means "use the default list background radius" rather than square
         * corners. The new holder has thumbnailFlag and loadApkDetail turned off.
         */
        fun create(parent: ViewGroup, bgColorRadius: Int = 0): AlbumSetLargeListVH {
            val context = parent.context
            val view = LayoutInflater.from(context).inflate(FileBrowserLargeListVH.getLayoutId(), parent, false)
            val radius = if (bgColorRadius == 0) {
                // fall back to the default list background radius
                context.resources.getDimensionPixelSize(DimenResources.file_list_bg_radius)
            } else bgColorRadius

            val vh = AlbumSetLargeListVH(view, radius)
            vh.thumbnailFlag = false
            vh.loadApkDetail = false
            return vh
        }

        /**
         * Runs on a worker thread. The query result is written back into albumItem only if the
         * holder still holds an item with the same path, so the next bind shows it directly
         * through setCountText. A result of 0 is cached as 0, which leads the next bind to query
         * again.
         */
        private fun loadAlbumCount(
            relativePath: String,
            vh: AlbumSetLargeListVH,
            textView: TextView
        ) {
            val id = MediaStoreQuery.getMediaType(relativePath)
            val item = vh.albumItem
            if (item.relativePath == relativePath) {
                item.setMediaId(id)
            }
            FileLogger.debugWithTag("AlbumSetLargeListVH", "getAlbumItemCount count:$id")

            // The view is updated through post, so the text change happens on the UI thread.
            textView.post {
                applyCountIfTagMatches(textView, relativePath, vh, id)
            }
        }

        /**
         * The tag no longer matches once bindDetail clears it or the row is rebound to another
         * path. For example, a result for "A/" that arrives after the row was rebound to "B/" is
         * discarded.
         */
        private fun applyCountIfTagMatches(textView: TextView, relativePath: String, vh: AlbumSetLargeListVH, id: Int) {
            if (relativePath == textView.tag) {
                vh.setCountText(textView, id)
            }
        }
    }
}
