/*
 * A GridLayoutManager subclass that catches any Throwable from the parent's scroll-range
 * calculations, layout pass and scroll calls, logs it through FileLogger, and returns 0 (or
 * nothing) instead of letting it propagate. It also replaces how the reference child is chosen.
 * findReferenceChild only accepts children at span index 0, and it gets that index from
 * getSpanIndex, which reads the span size lookup cache directly or through a pre-layout
 * conversion.
 */
package androidx.recyclerview.widget

import android.content.Context
import android.view.View
import com.velvatra.common.utils.FileLogger

class FileGridLayoutManager @JvmOverloads constructor(
    context: Context?, spanCount: Int
) : GridLayoutManager(
    context,
    spanCount
) {
    /**
     * Outside pre-layout, the index comes straight from the lookup's cache for pos. During
     * pre-layout, the pre-layout cache is tried first, with -1 meaning no entry. After that, pos
     * is mapped to its post-layout position and looked up there.
     */
    fun getSpanIndex(recycler: RecyclerView.Recycler?, state: RecyclerView.State?, pos: Int): Int {
        // A null state also takes this branch, because `state?.isPreLayout()` then yields null, which is not
        // true.
        return if (state?.isPreLayout() != true) {
            this.mSpanSizeLookup.getCachedSpanIndex(pos, this.spanCount)
        } else {
            val cachedIndex = this.mPreLayoutSpanIndexCache[pos, -1]
            if (cachedIndex != -1) {
                cachedIndex
            } else {
                // A null recycler or a failed conversion both give -1 here.
                val adapterSize = recycler?.convertPreLayoutPositionToPostLayout(pos) ?: -1
                if (adapterSize == -1) {
                    FileLogger.warnWithTag(
                        "FileGridLayoutManager",
                        "Cannot find span size for pre layout position. It is not cached, not in the adapter. Pos:$pos"
                    )
                    // Returning 0 makes findReferenceChild treat this child as a first-span item.
                    return 0
                }
                this.mSpanSizeLookup.getCachedSpanIndex(adapterSize, this.mSpanCount)
            }
        }
    }
    override fun computeVerticalScrollExtent(state: RecyclerView.State): Int {
        // Any failure yields an extent of 0, so the scrollbar sees nothing rather than the view
        // crashing. The offset and range overrides below follow the same pattern.
        try {
            return super.computeVerticalScrollExtent(state)
        }catch (e: Throwable) {
            FileLogger.errorWithTag(
                "FileGridLayoutManager",
                "computeVerticalScrollExtent err: ${e.message}"
            )
            return 0
        }
    }

    override fun computeVerticalScrollOffset(state: RecyclerView.State): Int {
        try {
            return super.computeVerticalScrollOffset(state)
        }catch (e: Throwable) {
            FileLogger.errorWithTag(
                "FileGridLayoutManager",
                "computeVerticalScrollOffset err: ${e.message}"
            )
            return 0
        }
    }

    override fun computeVerticalScrollRange(state: RecyclerView.State): Int {
        try {
            return super.computeVerticalScrollRange(state)
        }catch (e: Throwable) {
            FileLogger.errorWithTag(
                "FileGridLayoutManager",
                "computeVerticalScrollRange err: ${e.message}"
            )
            return 0
        }
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            // A throw here ends the layout pass early, and only the log records it.
            super.onLayoutChildren(recycler, state)
        }catch (e: Throwable) {
            FileLogger.errorWithTag(
                "FileGridLayoutManager",
                "onLayoutChildren err: ${e.message}"
            )
        }
    }

    /**
     * Scans children from the last one backwards when end is true, otherwise from the first one.
     * It returns the first span-0 child that overlaps the padded bounds. Failing that, it returns
     * the first non-removed span-0 child outside the bounds, then the first removed one, and
     * finally null.
     */
    override fun findReferenceChild(
        recycler: RecyclerView.Recycler?,
        state: RecyclerView.State?,
        start: Boolean,
        end: Boolean
    ): View? {
        var diff: Int
        var index: Int
        var limit: Int
        // With a null state, itemCount is 0, so no child passes the position check and the result
        // is null.
        val itemCount = state?.itemCount ?: 0
        ensureLayoutState()
        val boundsStart = mOrientationHelper.startAfterPadding
        val boundsEnd = mOrientationHelper.endAfterPadding
        // When scanning backwards, the limit is -1 so the loop stops just after child 0.
        if (end) {
            index = childCount - 1
            diff = -1
            limit = -1
        } else {
            limit = childCount
            index = 0
            diff = 1
        }
        var weakCandidate: View? = null // first non-removed item outside the bounds
        var partiallyVisibleCandidate: View? = null // first removed item
        while (index != limit) {
            val view = getChildAt(index)!!
            val position = getPosition(view)
            // Children whose position falls outside the current item count are skipped entirely.
            if (position >= 0 && position < itemCount && getSpanIndex(
                    recycler,
                    state,
                    position
                ) == 0
            ) {
                val layoutParams =
                    view.layoutParams as RecyclerView.LayoutParams
                if (layoutParams.isItemRemoved) {
                    if (partiallyVisibleCandidate == null) {
                        partiallyVisibleCandidate = view
                    }
                } else {
                    // views tagged 109 also count when their end touches the start bound
                    if (view.tag == 109) {
                        // With boundsStart 0, a view whose decorated end is exactly 0 passes this
                        // >= check. The same view fails the strict > check below.
                        if (mOrientationHelper.getDecoratedStart(view) < boundsEnd &&
                            mOrientationHelper.getDecoratedEnd(view) >= boundsStart
                        ) {
                            return view                 // visible child view found
                        }
                    } else if (mOrientationHelper.getDecoratedStart(view) < boundsEnd &&
                        mOrientationHelper.getDecoratedEnd(view) > boundsStart
                    ) {
                        return view                     // visible child view found
                    }
                    // Only views that failed the visibility test get here, so this keeps the first
                    // off-screen one.
                    if (weakCandidate == null) {
                        weakCandidate = view            // weak candidate found
                    }
                }
            }
            index += diff
        }
        // An off-screen live child is preferred over a removed one.
        return weakCandidate ?: partiallyVisibleCandidate
    }


    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        try {
            // Returning 0 reports that no distance was scrolled.
            return super.scrollHorizontallyBy(dx, recycler, state)
        }catch (e: Throwable) {
            FileLogger.errorWithTag(
                "FileGridLayoutManager",
                "scrollHorizontallyBy err: ${e.message}"
            )
            return 0
        }
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        try {
            // As with the horizontal override, a failure is reported as zero vertical distance
            // consumed.
            return super.scrollVerticallyBy(dy, recycler, state)
        }catch (e: Throwable) {
            FileLogger.errorWithTag(
                "FileGridLayoutManager",
                "scrollVerticallyBy err: ${e.message}"
            )
            return 0
        }

    }

    companion object
}
