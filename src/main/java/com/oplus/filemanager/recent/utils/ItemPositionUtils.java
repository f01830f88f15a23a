/*
 * Maps an item's index in a collection laid out in rows of spanCount columns to an integer code
 * from 0 to 7. getItemPosition picks one of three helpers by item count and grouping. A single row
 * goes to getPositionForList, more than two rows without grouping to getPositionForSpan, and
 * everything else to getPositionForGrid. All methods are static and keep no state.
 */
package com.oplus.filemanager.recent.utils;

public final class ItemPositionUtils {

    public static final ItemPositionUtils INSTANCE = new ItemPositionUtils();

    private ItemPositionUtils() {
    }

    public final static int getItemPosition(int position, int itemSize, boolean isGroupedMode, int spanCount) {
        if (itemSize <= spanCount) {
            //不超过一行
            return getPositionForList(itemSize, position);
        } else {
            int rowCount = (int) Math.ceil(itemSize / (double) spanCount);
            // Example: itemSize 9 with spanCount 4, not grouped, goes to the span helper. The same
            // count when grouped, or itemSize 8 (exactly two rows), goes to the grid helper with
            // rowCount 3 or 2.
            if (itemSize > (spanCount * 2) && !isGroupedMode) {
                //超过两行，但是非分组模式
                return getPositionForSpan(position, spanCount);
            } else {
                //标准宫格
                return getPositionForGrid(position, spanCount, rowCount, itemSize);
            }
        }
    }

    /**
     * Only the first two rows get special codes: with spanCount 4, position 0 gives 1, 3 gives 2,
     * 4 gives 3, 7 gives 4, and any other position gives 7.
     */
    public final static int getPositionForSpan(int position, int spanCount) {
        if (position == 0) {
            return 1;
        } else if (position == spanCount - 1) {
            return 2;
        } else if (position == spanCount) {
            return 3;
        } else if (position == spanCount * 2 - 1) {
            return 4;
        } else {
            return 7;
        }
    }

    /**
     * With spanCount 4 and rowCount 3, position 8, the first slot of the last row, returns 3.
     */
    public final static int getPositionForGrid(int position, int spanCount, int rowCount, int itemSize) {
        if (position == 0) {
            return 1;
        } else if (position == spanCount - 1) {
            return 2;
        } else if (position == (rowCount - 1) * spanCount) {
            return 3;
        } else {
            int lastPosition = itemSize - 1;
            //最后一项正好填满最后一行
            if (position == lastPosition && lastPosition == rowCount * spanCount - 1) {
                return 4;
            }
            return 7;
        }
    }

    /**
     * A lone item returns 0; otherwise the first item gives 5, the last 6 and the middle 7.
     */
    public final static int getPositionForList(int itemSize, int position) {
        if (itemSize == 1) {
            return 0;
        } else if (position == 0) {
            return 5;
        } else if (position == itemSize - 1) {
            return 6;
        } else {
            return 7;
        }
    }

}
