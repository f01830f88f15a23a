/*
 * Adds a bottom gap, sized by the dimen_16dp resource, under the rows at adapter positions 0 and
 * 6, and leaves every other row and side untouched.
 */
package app.recentcard.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velvatra.common.DimenResources
import com.velvatra.common.MyApplication
import com.velvatra.common.utils.Logger2

class RecentPreviewItemDecoration:RecyclerView.ItemDecoration() {
    companion object {
        const val TAG = "RecentPreviewItemDecoration"
    }
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Gives -1 (RecyclerView.NO_POSITION) for a view whose position is unknown, and that value
        // matches neither case.
        val pos = parent.getChildAdapterPosition(view)
        if ((pos == 0) || pos ==6) {
            Logger2.debugWithTag(TAG, "getItemOffsets -> add bottom")
            // The size is read from the application resources on every call, so it follows the
            // current display metrics.
            val padding = MyApplication.appContext.resources.getDimensionPixelSize(DimenResources.dimen_16dp)
            outRect.bottom = padding
        }
    }
}
