/*
 * Sets the item offsets for a recent-files grid, choosing even spacing, computed grid bounds or
 * side padding based on the view holder type. Column and row normally come from the
 * GridLayoutManager span lookup. For GridFileViewHolder items, computeGridPosition steps from the
 * previously placed item when the positions are adjacent, and it keeps cachedColumn, cachedRow and
 * cachedPosition across calls. When an item has no adapter position, its old position is used, and
 * the holder's mode gives the column. Side padding starts from the window type and is replaced on
 * configuration updates, and a fill paint tracks the card background colour.
 */
package recent.grid

import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseItemDecoration2
import app.recentfiles2.GridFileViewHolder
import app.recentfiles2.RecentFileViewHolder
import com.garberex.responsiveui.config.UIConfig
import com.velvatra.common.DimenResources
import com.velvatra.common.MyApplication
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.utils.CardColorUtil
import com.velvatra.common.utils.FileImageSizeUtils
import com.velvatra.common.utils.FileManagerUtils
import com.oplus.filemanager.picker.selected.PickerSelectedFilesAdapter
import com.oplus.filemanager.R.attr as ColorRes
import com.velvatra.common.utils.ColorUtils

/**
 * The columnCount parameter is not stored here; init writes it into the base spanCount, which the
 * private columnCount getter reads back.
 */
class RecentGridItemDecoration(
    columnCount: Int,
    var spacing: Int,
    var evenSpacing: Boolean,
    private var edgeInset: Int,
    var verticalGap: Int,
    private var adapter: PickerSelectedFilesAdapter?,
    activity: FragmentActivity,
    private var recentFragment: Fragment
) : BaseItemDecoration2(
    activity
) {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // This reads the property, meaning the current spanCount; with one column, no offsets are
        // set.
        val columnCount: Int = columnCount
        if (columnCount <= 1) {
            return
        }

        val viewHolder: RecyclerView.ViewHolder = parent.getChildViewHolder(view)
        var currentPosition: Int = viewHolder.adapterPosition
        var fromCache = false
        // -1 is RecyclerView.NO_POSITION; the holder's oldPosition is used instead and fromCache
        // is set, and if that is also -1 the offsets are left as they are.
        if (currentPosition == -1) {
            currentPosition = viewHolder.oldPosition
            if (currentPosition == -1) {
                return
            }
            fromCache = true
        }

        // The cast throws unless the list uses a GridLayoutManager.
        val gridLayoutManager: GridLayoutManager = parent.layoutManager as GridLayoutManager
        var currentColumn: Int
        var currentRow: Int

        if (viewHolder is GridFileViewHolder) {
            val position: IntArray = computeGridPosition(
                viewHolder,
                currentPosition,
                gridLayoutManager,
                fromCache
            )
            currentColumn = position[0]
            currentRow = position[1]
        } else {
            // Resetting the cache makes the next grid item recompute from the span lookup instead
            // of stepping from a stale position.
            cachedColumn = -1
            cachedRow = -1
            currentColumn = if (fromCache) {
                if (viewHolder is RecentFileViewHolder) viewHolder.mode else 0
            } else {
                gridLayoutManager.spanSizeLookup.getSpanIndex(currentPosition, gridLayoutManager.spanCount)
            }
            currentRow = gridLayoutManager.spanSizeLookup.getSpanGroupIndex(currentPosition, gridLayoutManager.spanCount)
        }
        if (evenSpacing) {
            // Example with spacing 12 and 3 columns: column 0 gets left 12 and right 4, column 1
            // gets 8 and 8, and column 2 gets 4 and 12, so every gap and both edges come to 12.
            outRect.left = spacing - (currentColumn * spacing / columnCount)
            outRect.right = (currentColumn + 1) * spacing / columnCount

            // Only positions below columnCount get a top gap, and every item gets a bottom gap.
            if (currentPosition < columnCount) {
                outRect.top = verticalGap
            }
            outRect.bottom = verticalGap
            return
        }

        // Holder types other than these two get no offsets from this branch.
        when (viewHolder) {
            is GridFileViewHolder -> applyGridBounds(currentColumn, currentRow, outRect)
            is RecentFileViewHolder -> applyHorizontalOffset(currentColumn, gridLayoutManager.spanSizeLookup.getSpanSize(currentPosition), outRect)
        }
    }

    /**
     * For a position adjacent to the last one, derives column and row from the cached values;
     * otherwise falls back to the span lookup.
     */
    fun computeGridPosition(
        viewHolder: GridFileViewHolder?,
        currentPosition: Int,
        gridLayoutManager: GridLayoutManager,
        fromCache: Boolean
    ): IntArray {
        // Only a step of exactly one position is derived incrementally; a first call, a reset
        // cache or a jump goes through the span lookup and reseeds the cache.
        val positionInterval = currentPosition - cachedPosition
        val currentShouldReEvaluatedPosition = cachedColumn

        if (currentShouldReEvaluatedPosition < 0 || !(positionInterval == 1 || positionInterval == -1)) {
            val currentColumn = if (fromCache) {
                (viewHolder as? GridFileViewHolder)?.mode ?: 0
            } else {
                gridLayoutManager.spanSizeLookup.getSpanIndex(currentPosition, gridLayoutManager.spanCount)
            }
            val currentRow = gridLayoutManager.spanSizeLookup.getSpanGroupIndex(currentPosition, gridLayoutManager.spanCount)
            cachedColumn = currentColumn
            cachedRow = currentRow
            cachedPosition = currentPosition
            return intArrayOf(currentColumn, currentRow)
        }

        // The arithmetic treats each item as one column wide. With 3 columns and a cache of column
        // 2, row 1, position 5, position 6 gives column 0 and row 2, while a step back from column
        // 0 wraps to column 2 of the row above.
        val nextCurrentColumn = cachedColumn + positionInterval
        if (nextCurrentColumn < 0) {
            val previousRow: Int = cachedRow - 1
            val previousLastColumn: Int = nextCurrentColumn + columnCount
            cachedColumn = previousLastColumn
            cachedRow = previousRow
            cachedPosition = currentPosition
            return intArrayOf(previousLastColumn, previousRow)
        }

        val nextColumn: Int = nextCurrentColumn % columnCount
        val currentRow: Int = cachedRow + ((cachedColumn + positionInterval) / columnCount)
        cachedColumn = nextColumn
        cachedRow = currentRow
        cachedPosition = currentPosition
        return intArrayOf(nextColumn, currentRow)
    }

    /**
     * RTL is read once, on first use.
     */
    val isRtl: Boolean by lazy {
        FileManagerUtils.isRtl()
    }

    /**
     * This is 16dp in small windows, 18dp in medium windows and 44dp otherwise, until
     * onConfigurationUpdated replaces it.
     */
    private var sidePadding: Int = getSpacingForWindowType()
    /**
     * This is assigned by initPaint during init; refreshBgColor updates its colour.
     */
    lateinit var mDrawBgPaint: Paint
    var bgColor = 0
    var roundCornerRadius = 0
    /**
     * This stays 0 until onConfigurationUpdated sets it.
     */
    var edgePadding = 0
    var baseOffset = 0

    /** The column count, held as the base decoration's span count. */
    private val columnCount: Int
        get() = spanCount

    /**
     * These are the column, row and position of the last item placed by computeGridPosition; a
     * column of -1 forces a fresh lookup.
     */
    private var cachedColumn = -1
    private var cachedRow = -1
    private var cachedPosition = -1

    init {
        // Here columnCount is the constructor parameter, not the property.
        spanCount = columnCount
        bgColor = CardColorUtil.getCardBackgroundColor(activity)
        roundCornerRadius = ColorUtils.getAttrDimens(activity, ColorRes.couiRoundCornerM)
        baseOffset = activity.resources.getDimensionPixelSize(DimenResources.dimen_14dp)
        initPaint()
    }

    /**
     * In small windows both sides get padding. Otherwise, items whose column falls within the
     * first span width of the row get it on the start side (left, or right in RTL), and the rest
     * get it on the end side.
     */
    fun applyHorizontalOffset(column: Int, sideWidth: Int, outRect: Rect) {
        if (UIConfigMonitor.getWindowType() == UIConfig.WindowType.SMALL) {
            outRect.left = sidePadding
            outRect.right = sidePadding
        } else if (isRtl) {
            if (column / sideWidth == 0) {
                outRect.right = sidePadding
            } else {
                outRect.left = sidePadding
            }
        } else if (column / sideWidth == 0) {
            outRect.left = sidePadding
        } else {
            outRect.right = sidePadding
        }
    }

    fun applyGridBounds(column: Int, row: Int, outRect: Rect) {
        // iWidth is each item's total horizontal offset. With edgeInset 10, sidePadding 16,
        // edgePadding 0, spacing 12 and 3 columns, it is 60/3 = 20.
        val iWidth = (((edgeInset * 2) + sidePadding + edgePadding + ((columnCount - 1) * spacing)) / (columnCount * 1.0f))
        // f2 is the start offset. In that example, it is 26, 18 and 10 for columns 0 to 2, with
        // end offsets -6, 2 and 10. Gaps come to spacing, the leading edge gets edgeInset plus
        // sidePadding, and the trailing edge gets edgeInset plus edgePadding. Dividing by
        // columnCount - 1 relies on more than one column, which getItemOffsets ensures.
        val f2 = (column * ((((iWidth - (edgeInset * 2)) - sidePadding) - edgePadding) / (columnCount - 1))) + edgeInset + sidePadding
        val i3 = (iWidth - f2).toInt()
        val i32 = f2.toInt()
        // RTL swaps the start and end offsets; only row 0 gets a top gap.
        if (isRtl) {
            if (row == 0) {
                outRect.set(i3, verticalGap, i32, verticalGap)
            } else {
                outRect.set(i3, 0, i32, verticalGap)
            }
        } else if (row == 0) {
            outRect.set(i32, verticalGap, i3, verticalGap)
        } else {
            outRect.set(i32, 0, i3, verticalGap)
        }
    }


    private fun getSpacingForWindowType(): Int {
        val resources = MyApplication.getContext().resources
        return when (UIConfigMonitor.getWindowType()) {
            UIConfig.WindowType.SMALL -> resources.getDimensionPixelSize(DimenResources.dimen_16dp)
            UIConfig.WindowType.MEDIUM -> resources.getDimensionPixelSize(DimenResources.dimen_18dp)
            else -> resources.getDimensionPixelSize(DimenResources.dimen_44dp)
        }
    }

    fun initPaint() {
        mDrawBgPaint = Paint().apply {
            color = bgColor
            isAntiAlias = true
            style = Paint.Style.FILL
        }
    }

    /**
     * After a configuration change, the list margins replace the window-type padding.
     */
    override fun onConfigurationUpdated() {
        sidePadding = FileImageSizeUtils.getListMargin()
        edgePadding = FileImageSizeUtils.getWideListMargin()
    }

    fun refreshBgColor() {
        // This is skipped while the fragment is detached, since requireActivity would throw then.
        if (recentFragment.activity != null) {
            val activity = recentFragment.requireActivity()
            bgColor = CardColorUtil.getCardBackgroundColor(activity)
            mDrawBgPaint.color = bgColor
        }
    }
}
