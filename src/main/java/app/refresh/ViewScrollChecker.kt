/*
 * Reports whether a scrolling view sits at its top or bottom edge, through the ScrollChecker
 * interface. For AbsListView and RecyclerViews with a LinearLayoutManager, top detection checks
 * the first visible child and falls back to canScrollVertically for other views. Bottom detection
 * uses canScrollVertically for every view.
 */
package app.refresh

import android.view.View
import android.widget.AbsListView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ViewScrollChecker : ScrollChecker {
    override fun isAtBottom(view: View): Boolean {
        return !canScrollDown(view)
    }

    override fun isAtTop(view: View): Boolean {
        return !canScrollUp(view)
    }

    fun canScrollUp(view: View): Boolean {
        if (view is AbsListView) {
            val children = view.childCount > 0
            // An empty list counts as unable to scroll up, so isAtTop reports true. A first child
            // above the top padding means the list is partly scrolled.
            return children && (view.firstVisiblePosition > 0 || view.getChildAt(0).top < view.paddingTop)
        } else if (view is RecyclerView && view.layoutManager is LinearLayoutManager) {
            val manager = view.layoutManager as LinearLayoutManager
            val children = manager.childCount > 0
            return children && (manager.findFirstVisibleItemPosition() > 0 || view.getChildAt(0).top < view.paddingTop)
        }
        return view.canScrollVertically(-1)
    }

    fun canScrollDown(view: View): Boolean {
        return view.canScrollVertically(1)
    }
}
