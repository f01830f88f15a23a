package holder

import android.view.ViewGroup
import app.loader.OnFileActionListener
import com.velvatra.common.viewholder.FileBrowserLargeListVH

/**
 * The recent list's row in a compact window: the file browser's large list row, told the recent
 * grid's span count and the listener its clicks go to.
 */
object RecentLargeListVH {
    fun create(
        parent: ViewGroup,
        itemClickListener: OnFileActionListener?,
        spanCount: Int
    ): FileBrowserLargeListVH = FileBrowserLargeListVH.create(parent).also {
        it.selectionListener = itemClickListener
        it.spanCount = spanCount
    }
}
