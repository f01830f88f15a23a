/*
 * Wraps the header's root view so callers can drive it through SelectionHeader. The heap-up view,
 * the two text views and a loading layout are looked up once at construction. setSelectable
 * switches between a loading state and a content state. On entering loading it stamps the uptime,
 * which getSizeBytes returns until loading ends.
 */
package app.preview.header

import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.velvatra.common.utils.FileLogger
import com.oplus.filemanager.preview.widget.SelectionHeapUpView
import preview2.IdRes

class HeapUpContainerImpl(val containerRoot: ViewGroup): SelectionHeader {
    private val heapUpView: SelectionHeapUpView
        = containerRoot.findViewById(IdRes.selection_files_heap_up)

    private val countText: AppCompatTextView
        = containerRoot.findViewById(IdRes.selection_files_count)

    private val statText: AppCompatTextView
        = containerRoot.findViewById(IdRes.selection_files_stat_info)

    private val loadingLayout: View
        = containerRoot.findViewById(IdRes.loading_layout)

    /**
     * Uptime in milliseconds when the loading layout was last shown; null whenever the content
     * views are visible.
     */
    private var loadingStartTime: Long? = null

    override fun getSelectionView(): SelectionHeapUpView {
        return heapUpView
    }

    override fun getTitleView(): AppCompatTextView {
        // The title maps to the stat-info text and the subtitle to the count text.
        return statText
    }

    override fun getSubtitleView(): AppCompatTextView {
        return countText
    }

    override fun getSizeBytes(): Long? {
        // Returns the loading start uptime, or null while content is shown.
        return loadingStartTime
    }

    override fun setSelectable(show: Boolean) {
        // The visibility checks make a repeated call with the same flag a no-op, so the start time
        // is stamped only on a real switch into loading.
        if (show && loadingLayout.visibility != View.VISIBLE) {
            FileLogger.d(TAG, "showAsLoading: true")
            loadingLayout.visibility = View.VISIBLE
            // INVISIBLE rather than GONE keeps the content views' space, so the header does not
            // reflow while loading.
            selectionView.visibility = View.INVISIBLE
            subtitleView.visibility = View.INVISIBLE
            titleView.visibility = View.INVISIBLE
            loadingStartTime = SystemClock.uptimeMillis()

        } else if (!show && loadingLayout.visibility == View.VISIBLE) {
            FileLogger.d(TAG, "showAsLoading: false")
            loadingLayout.visibility = View.GONE
            selectionView.visibility = View.VISIBLE
            subtitleView.visibility = View.VISIBLE
            titleView.visibility = View.VISIBLE
            loadingStartTime = null
        }
    }

    companion object {
        private const val TAG = "SelectionHeapUpContainerImpl"
    }
}
