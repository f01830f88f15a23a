/*
 * Works out how many columns a RecyclerView grid gets, how wide each item is, and which spacing
 * decoration it uses. A column count starts from the available width in pixels, converted to dp.
 * That width is the content width of a BaseVMActivity, or else the screen width. The windowWidth
 * code and sortType then pick either a fixed width table or findMatchingColumns, which searches
 * for a per-column width range. Item widths pass that count, spacing and padding to
 * ViewUtils2.getGridItemWidth. Recent caches one count and one item width for all callers, with 0
 * meaning not yet computed, and the width is derived from the cached count.
 */
package app.grid

import android.app.Activity
import android.content.Context
import app.animation.DisplayUtils
import app.base.BaseItemDecoration
import com.garberex.responsiveui.config.UIConfig
import com.velvatra.common.DimenResources
import com.velvatra.common.MyApplication
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.helper.uiconfig.UIConfigMonitor
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.ViewUtils2
import kotlin.math.ceil
import kotlin.math.floor

/**
 * 网格列数、网格项宽度与 ItemDecoration 的计算。
 * 无 Activity 时返回默认列数；有 Activity 时按可用宽度（dp）与类型计算列数与间距。
 */
abstract class GridConfig {
    /**
     * Both values start at 0, which the ensure methods read as not computed; being a single
     * object, it is shared by every caller.
     */
    private object Recent {
        private var recentItemWidth = 0

        private var recentGridCount = 0

        fun getRecentItemWidth(): Int {
            return recentItemWidth
        }

        fun getRecentGridCount(): Int {
            return recentGridCount
        }

        fun setRecentItemWidth(newItemWidth: Int) {
            recentItemWidth = newItemWidth
        }

        fun setRecentGridCount(newGridCount: Int) {
            recentGridCount = newGridCount
        }
    }

    companion object {

        val recentItemWidth: Int
            get() = Recent.getRecentItemWidth()

        val recentGridCount: Int
            get() = Recent.getRecentGridCount()

        fun setRecentItemWidthValue(newItemWidth: Int) {
            Recent.setRecentItemWidth(newItemWidth)
        }

        fun setRecentGridCountValue(newGridCount: Int) {
            Recent.setRecentGridCount(newGridCount)
        }

        /**
         * Without an activity this stores 1, which is nonzero, so ensureRecentGridCount will not
         * recompute later. With an activity, the width for window code 10 goes through
         * getDefaultColumns (the medium table), so 500 dp gives 4.
         */
        private fun refreshRecentGridCount(activity: Activity?) {
            if (activity == null) {
                setRecentGridCountValue(1)
                return
            }
            val screenWidthDp =
                DisplayUtils.pxToDp(
                    activity,
                    resolveAvailableWidth(activity,
                        10
                    )
                )
            setRecentGridCountValue(getDefaultColumns(screenWidthDp))
            FileLogger.errorWithTag(
                "ItemDecorationFactory",
                "setRecentGridCount width:$screenWidthDp count:$recentGridCount"
            )
        }

        /**
         * Uses the cached recentGridCount, so the count must be refreshed first for the width to
         * match. Padding is the window-type margin plus 16dp, on each side. Without an activity it
         * stores 0, which ensureRecentItemWidth treats as not computed.
         */
        private fun refreshRecentItemWidth(activity: Activity?) {
            if (activity == null) {
                setRecentItemWidthValue(0)
                return
            }
            val spacing =
                activity.resources.getDimensionPixelSize(DimenResources.recent_grid_item_space_horizontal)
            val span = recentGridCount
            val totalPadding =
                app.grid.GridConfig.Companion.getDimenByWindowType(activity) * 2 + activity
                    .resources.getDimensionPixelSize(DimenResources.dimen_16dp) * 2
            setRecentItemWidthValue(
                ViewUtils2.getGridItemWidth(
                    activity,
                    spacing,
                    span,
                    totalPadding
                )
            )
        }

        /**
         * 根据可用宽度（dp）查找第一个使单项宽度落在区间内或小于区间下限的列数。
         * 宽≤360 时区间为 74..99，否则为 89..119。
         */
        fun findMatchingColumns(screenWidthDp: Int): Int {
            // Widths up to 360 dp look for a per-column width of 74..99 dp, and wider ones look
            // for 89..119 dp. The search runs in Float so the divisions are not truncated. Example
            // for 400 dp: start = floor(401/120) = 3 and end = ceil(401/90) = 5. Three columns
            // give 132, which is too wide. Four give 99, which is in range, so the result is 4.
            val cutoff = if (screenWidthDp <= 360) 74..99 else 89..119
            val start = floor(((screenWidthDp - 0f + 1) / (cutoff.last + 1f))).toInt()
            val end = ceil(((screenWidthDp - 0f + 1) / (cutoff.first + 1f))).toInt()
            // At spanCount = end the per-column width is at most cutoff.first, so a positive width
            // matches by then. A start of 0 divides to Infinity, fails the test and is skipped.
            return (start..end).first { spanCount ->
                val ratio = ((screenWidthDp - 0f + 1) / spanCount - 1).toInt()
                (ratio <= cutoff.last && cutoff.first <= ratio) || ratio < cutoff.first
            }
        }

        /**
         * Uses 3 columns with no centered edge. The file-browser top margin serves as horizontal,
         * vertical and (by default) top spacing, and the document padding serves as outer padding.
         */
        private fun createDefaultItemDecoration(): BaseItemDecoration {
            val context = MyApplication.getAppContext()
            return GridSpacingDecoration(
                3,
                context.resources.getDimensionPixelSize(DimenResources.file_browser_grid_item_margin_top),
                false,
                startOffset = context.resources.getDimensionPixelSize(DimenResources.file_doc_grid_padding_left),
                verticalSpacing = context.resources.getDimensionPixelSize(DimenResources.file_browser_grid_item_margin_top)
            )
        }

        /**
         * Below 640 dp gives 3, 640..839 gives 5, and 840 and up gives 6; a negative width matches
         * no range and also gives 6.
         */
        private fun getColumnCountForSmallWidth(screenWidthDp: Int): Int
        {
            if (screenWidthDp in 0..639) {
                return 3
            }
            if (screenWidthDp in 640..839) {
                return 5
            }
            return 6
        }

        /**
         * Ranges step every 111 dp, so 500 dp gives 4. Everything from 677 to 913 gives 6, and 914
         * and up gives 8, so 7 is never returned.
         */
        private fun getColumnCountForMediumWidth(screenWidthDp: Int): Int
        {
            if (screenWidthDp in 0..454) {
                return 3
            }
            if (screenWidthDp in 455..565) {
                return 4
            }
            if (screenWidthDp in 566..676) {
                return 5
            }
            if (screenWidthDp in 677..839) {
                return 6
            }
            if (screenWidthDp in 840..913) {
                return 6
            }
            return 8
        }

        /** The column counts of computeColumnCount's rules for a width in dp, by rule. */
        fun spanForWidth(screenWidthDp: Int): Int = getColumnCountForSmallWidth(screenWidthDp)

        fun spanCountForSide(screenWidthDp: Int): Int = findMatchingColumns(screenWidthDp)

        fun spanCountForMedium(screenWidthDp: Int): Int = getColumnCountForMediumWidth(screenWidthDp)

        /**
         * getDefaultColumns only delegates to the medium table, so this equals spanCountForMedium.
         */
        fun combinedSpanCount(screenWidthDp: Int): Int = getDefaultColumns(screenWidthDp)

        fun spanCountForWide(screenWidthDp: Int): Int = getColumnsForWideWidth(screenWidthDp)

        /**
         * 计算列数（排序类型为 0）。
         */
        fun getColumnCount(activity: Activity?, mode: Int, windowWidth: Int): Int {
            // With sortType 0, codes 4 and 8 never reach the range search and always use the
            // medium table.
            return computeColumnCount(
                activity,
                mode,
                windowWidth,
                0
            )
        }

        /**
         * No activity, or mode 1, means a single column. windowWidth serves both as the argument
         * for the content width and as the code that picks the rule below. Codes that are not
         * listed, 0 included, use the medium table.
         */
        fun computeColumnCount(
            activity: Activity?,
            mode: Int,
            windowWidth: Int,
            sortType: Int
        ): Int {
            if (activity == null || mode == 1) {
                return 1
            }
            val screenWidthDp =
                DisplayUtils.pxToDp(
                    activity,
                    resolveAvailableWidth(activity, windowWidth)
                )

            return when (windowWidth) {
                1 -> {
                    getColumnCountForSmallWidth(screenWidthDp)
                }

                2 -> {
                    findMatchingColumns(screenWidthDp)
                }

                4 -> {
                    if (sortType == 1 || sortType == 2) {
                        findMatchingColumns(screenWidthDp)
                    } else {
                        getColumnCountForMediumWidth(screenWidthDp)
                    }
                }

                8 -> {
                    if (sortType == 4) {
                        findMatchingColumns(screenWidthDp)
                    } else {
                        getColumnCountForMediumWidth(screenWidthDp)
                    }
                }

                10 -> {
                    getDefaultColumns(screenWidthDp)
                }

                11 -> {
                    getColumnsForNarrowWidth(screenWidthDp)
                }

                12 -> {
                    getColumnsForWideWidth(screenWidthDp)
                }

                else -> {
                    getColumnCountForMediumWidth(screenWidthDp)
                }
            }
        }
        /**
         * 按模式创建 RecyclerView 的 ItemDecoration。
         */
        fun createItemDecoration(mode: Int, windowWidth: Int = 0, activity: Activity? = null): BaseItemDecoration {
            // The album preset covers mode 2, mode 4 with code 1 or 2, and mode 8 with any code
            // but 2; every other case gets the default preset. Mode 1 instead gets a plain
            // BaseItemDecoration whose spanCount comes from the small-width table, or 1 without an
            // activity.
            return when (mode) {
                13 -> {
                    createDefaultItemDecoration()
                }

                1 -> BaseItemDecoration().apply { spanCount = getColumnCount(activity, 2, 1) }
                2 -> {
                    createAlbumGridDecoration()
                }

                3 -> createDefaultItemDecoration()

                4 -> when (windowWidth) {
                    0 -> {
                        createDefaultItemDecoration()
                    }

                    1, 2 -> {
                        createAlbumGridDecoration()
                    }

                    4 -> {
                        createDefaultItemDecoration()
                    }

                    else -> {
                        createDefaultItemDecoration()
                    }
                }

                5, 6, 7 -> createDefaultItemDecoration()

                8 -> when (windowWidth) {
                    2 -> {
                        createDefaultItemDecoration()
                    }

                    4 -> {
                        createAlbumGridDecoration()
                    }

                    else -> {
                        createAlbumGridDecoration()
                    }
                }

                else -> createDefaultItemDecoration()
            }
        }

        /**
         * The window type comes from UIConfigMonitor, and context only resolves the size: SMALL
         * gives 16dp, MEDIUM 24dp, and any other type 40dp.
         */
        fun getDimenByWindowType(context: Context): Int {
            return when (UIConfigMonitor.getCurrentWindowType()) {
                UIConfig.WindowType.SMALL -> {
                    context.resources.getDimensionPixelSize(DimenResources.dimen_16dp)
                }

                UIConfig.WindowType.MEDIUM -> {
                    context.resources.getDimensionPixelSize(DimenResources.dimen_24dp)
                }

                else -> {
                    context.resources.getDimensionPixelSize(DimenResources.dimen_40dp)
                }
            }
        }

        /**
         * Uses 3 columns and no outer padding, with album_grid_space as horizontal, vertical and
         * top spacing through the constructor defaults.
         */
        fun createAlbumGridDecoration(): BaseItemDecoration {
            return GridSpacingDecoration(
                3,
                MyApplication.getAppContext().resources.getDimensionPixelSize(DimenResources.album_grid_space),
                false
            )
        }

        /** 微信网格项宽度 */
        fun getWeixinGridWidth(activity: Activity, windowWidth: Int): Int {
            // The count and the width passed on both resolve from the same windowWidth code, so
            // they describe the same space; padding is 0.
            val columnCount =
                getColumnCount(activity, 2, windowWidth)
            val verticalSpacing: Int =
                MyApplication.getAppContext().resources.getDimensionPixelSize(DimenResources.weixin_grid_vertical_spacing)
            val availableWidth = resolveAvailableWidth(activity, windowWidth)
            return ViewUtils2.getGridItemWidth(
                activity,
                verticalSpacing,
                columnCount,
                0,
                availableWidth
            )
        }

        /** 文档网格项宽度 */
        fun getFileDocGridWidth(activity: Activity): Int {
            // Code 7 matches no branch in computeColumnCount, so the count comes from the medium
            // table; the document padding is applied on both sides.
            val columnCount =
                getColumnCount(activity, 2, 7)
            val horizontalSpacing =
                MyApplication.getAppContext().resources.getDimensionPixelSize(DimenResources.file_doc_grid_margin_left)
            val horizontalPadding =
                MyApplication.getAppContext().resources.getDimensionPixelSize(DimenResources.file_doc_grid_padding_left) * 2
            return ViewUtils2.getGridItemWidth(
                activity,
                horizontalSpacing,
                columnCount,
                horizontalPadding
            )
        }

        /**
         * Below 455 dp gives 3, 455..565 gives 4, and anything wider gives 6; 5 is never returned.
         */
        private fun getColumnsForNarrowWidth(screenWidthDp: Int): Int {
            if (screenWidthDp in 0..454) {
                return 3
            }
            if (screenWidthDp in 455..565) {
                return 4
            }
            return 6
        }

        /**
         * Ranges from 3 columns below 355 dp up to 13 at 1138 dp and beyond; for example, 600 dp
         * gives 7.
         */
        private fun getColumnsForWideWidth(screenWidthDp: Int): Int
        {
            if (screenWidthDp in 0..354) {
                return 3
            }
            if (screenWidthDp in 355..430) {
                return 4
            }
            if (screenWidthDp in 431..528) {
                return 5
            }
            if (screenWidthDp in 529..579) {
                return 6
            }
            if (screenWidthDp in 580..651) {
                return 7
            }
            if (screenWidthDp in 652..711) {
                return 8
            }
            if (screenWidthDp in 712..839) {
                return 9
            }
            if (screenWidthDp in 840..913) {
                return 10
            }
            if (screenWidthDp in 914..979) {
                return 11
            }
            if (screenWidthDp in 980..1137) {
                return 12
            }
            return 13
        }

        /**
         * 与 findMatchingColumns 相同，但 limitSpanCount 为 true 时结果最多为 4。
         */
        fun findMatchingColumnsCapped(screenWidthDp: Int, limitSpanCount: Boolean): Int {
            val cutoff = if (screenWidthDp <= 360) 74..99 else 89..119
            val start = floor(((screenWidthDp - 0f + 1) / (cutoff.last + 1f))).toInt()
            val end = ceil(((screenWidthDp - 0f + 1) / (cutoff.first + 1f))).toInt()
            // Example for 600 dp: start = floor(601/120) = 5 and end = ceil(601/90) = 7. Five
            // columns give 119, which is in range, so the match is 5, and limitSpanCount cuts it
            // to 4.
            val matched = (start..end).first { spanCount ->
                val ratio = ((screenWidthDp - 0f + 1) / spanCount - 1).toInt()
                (ratio <= cutoff.last && cutoff.first <= ratio) || ratio < cutoff.first
            }
            return if (limitSpanCount && matched > 4) 4 else matched
        }
        /**
         * 带 limitSpanCount 的列数计算；limitSpanCount 为 true 时按区间匹配的列数最多为 4。
         */
        fun computeColumnCountWithCap(activity: Activity?, mode: Int, windowWidth: Int, sortType: Int = 0, limitSpanCount: Boolean): Int {
            // The cap reaches only the range-search branches, so the fixed tables can still return
            // more than 4.
            if (activity == null || mode == 1) return 1
            val screenWidthDp = DisplayUtils.pxToDp(activity, resolveAvailableWidth(activity, windowWidth))
            return when (windowWidth) {
                1 -> getColumnCountForSmallWidth(screenWidthDp)
                2 -> findMatchingColumnsCapped(screenWidthDp, limitSpanCount)
                4 -> {
                    if (sortType == 1 || sortType == 2) {
                        findMatchingColumnsCapped(screenWidthDp, limitSpanCount)
                    } else {
                        getColumnCountForMediumWidth(screenWidthDp)
                    }
                }
                8 -> {
                    if (sortType == 4) {
                        findMatchingColumnsCapped(screenWidthDp, limitSpanCount)
                    } else {
                        getColumnCountForMediumWidth(screenWidthDp)
                    }
                }
                10 -> getDefaultColumns(screenWidthDp)
                11 -> getColumnsForNarrowWidth(screenWidthDp)
                12 -> getColumnsForWideWidth(screenWidthDp)
                else -> getColumnCountForMediumWidth(screenWidthDp)
            }
        }

        /**
         * 网格项宽度；limitSpanCount 为 true 时按区间匹配的列数最多为 4。
         */
        fun getRecentGridWidth(activity: Activity, windowWidth: Int, limitSpanCount: Boolean): Int {
            // Mode 2 with sortType 0 sends codes 4 and 8 to the medium table, so limitSpanCount
            // matters only for code 2.
            val columnCount = computeColumnCountWithCap(activity, 2, windowWidth, limitSpanCount = limitSpanCount)
            val verticalSpacing: Int =
                MyApplication.getAppContext().resources.getDimensionPixelSize(DimenResources.weixin_grid_vertical_spacing)
            val availableWidth = resolveAvailableWidth(activity, windowWidth)
            return ViewUtils2.getGridItemWidth(activity, verticalSpacing, columnCount, 0, availableWidth)
        }

        private fun getDefaultColumns(screenWidthDp: Int): Int {
            return getColumnCountForMediumWidth(screenWidthDp)
        }

        /**
         * Recomputes only while the cached value is 0. Without an activity it returns 1 and
         * caches nothing. A nonzero count stays until setRecentGridCountValue changes it.
         */
        fun ensureRecentGridCount(activity: Activity?): Int {
            if (recentGridCount == 0)
            {
                if (activity == null) {
                    return 1
                }
                // The medium table never returns 0, so the cached value is nonzero from here on.
                refreshRecentGridCount(activity)
            }
            return recentGridCount
        }

        /** getColumnCount under the name the grid pages call. */
        fun getGridItemCount(activity: Activity?, mode: Int, windowWidth: Int): Int =
            getColumnCount(activity, mode, windowWidth)

        /** Recomputes the recent grid's count from the current width, cached or not. */
        fun updateScreenWidth(activity: Activity?) = refreshRecentGridCount(activity)

        /** Recomputes the recent grid's item width from the cached count. */
        fun updateItemSize(activity: Activity?) = refreshRecentItemWidth(activity)

        fun getRecentGridCount(activity: Activity?): Int = ensureRecentGridCount(activity)

        /**
         * This does not refresh the count, so the width uses whatever count is cached. A missing
         * activity stores 0, so the next call tries again.
         */
        fun ensureRecentItemWidth(activity: Activity?): Int {
            if (recentItemWidth == 0)
            {
                refreshRecentItemWidth(activity)
            }
            return recentItemWidth
        }

        /**
         * Returns pixels, which callers convert to dp. A content width of 0, or an activity that
         * is not a BaseVMActivity, falls back to the screen width.
         */
        private fun resolveAvailableWidth(activity: Activity, windowWidth: Int): Int {
            val contentWidth = if (activity is BaseVMActivity) {
                activity.getContentWidth(windowWidth)
            } else {
                0
            }
            return if (contentWidth == 0) {
                ViewUtils2.getScreenSize(activity).x
            } else {
                contentWidth
            }
        }
    }
}
