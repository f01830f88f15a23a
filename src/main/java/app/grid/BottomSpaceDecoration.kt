/*
 * Adds a bottom gap under a RecyclerView's last adapter item only; every other item gets no offset
 * from here.
 */
package app.grid

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velvatra.common.MyApplication

class BottomSpaceDecoration(resId: Int) : RecyclerView.ItemDecoration() {

    var bottomSpace: Int = 0

    init {
        val context: Context = MyApplication.getContext()
        // getDimensionPixelOffset truncates to whole pixels, and the value is read only once, at
        // construction.
        this.bottomSpace = context.resources.getDimensionPixelOffset(resId)
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        val itemCount = parent.adapter?.itemCount ?: 0
        if (position == itemCount - 1) {
            outRect.bottom = bottomSpace
        }
    }
}
