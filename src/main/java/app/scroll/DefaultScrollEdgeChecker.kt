/*
 * Decides whether a view is at its top or bottom edge by asking whether it can still scroll that
 * way. Downward checks always use canScrollVertically(1). Upward checks inspect the first child of
 * an AbsListView or of a RecyclerView with a LinearLayoutManager, and otherwise use
 * canScrollVertically(-1).
 */
package app.scroll

import android.view.View
import android.widget.AbsListView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * 默认滚动边缘检查器实现
 *
 * 提供对 ScrollEdgeChecker 的默认实现
 */
class DefaultScrollEdgeChecker : ScrollEdgeChecker {
    /**
     * A view whose content fits entirely, or is empty, cannot scroll down, so it counts as at the
     * bottom.
     */
    override fun isAtBottom(v: View): Boolean {
        return !canScrollDown(v)
    }

    override fun isAtTop(v: View): Boolean {
        return !canScrollUp(v)
    }

    /**
     * 判断视图是否可以向下滚动
     *
     * @param view 待检查的视图
     * @return 可以向下滚动返回 true，否则返回 false
     */
    fun canScrollDown(view: View): Boolean {
        return view.canScrollVertically(1)
    }

    /**
     * 判断视图是否可以向上滚动
     *
     * @param view 待检查的视图
     * @return 可以向上滚动返回 true，否则返回 false
     */
    fun canScrollUp(view: View): Boolean {
        return when (view) {
            is AbsListView -> {
                // An empty list counts as at the top; otherwise it can scroll up if an item before
                // position 0 is hidden or the first child's top sits above the top padding, e.g.
                // top 10 with paddingTop 24.
                view.childCount > 0 && // 孩子数
                    (view.firstVisiblePosition > 0 || view.getChildAt(0).top < view.paddingTop)
            }

            is RecyclerView -> {
                // A RecyclerView with no layout manager falls back to the framework check.
                view.layoutManager?.let { layoutManager ->
                    if (layoutManager is LinearLayoutManager) {
                        layoutManager.childCount > 0 &&
                            (layoutManager.findFirstVisibleItemPosition() > 0 ||
                                view.getChildAt(0).top < view.paddingTop)
                    }
                    else {
                        view.canScrollVertically(-1)
                    }
                } ?: view.canScrollVertically(-1)
            }

            else -> {
                view.canScrollVertically(-1)
            }
        }
    }
}
