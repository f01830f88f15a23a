/*
 * Selects or deselects a run of adapter positions on a RecycleSelectionTracker. Each position is
 * turned into a key through the tracker's keyProvider. Positions without a usable key are logged
 * and skipped.
 */
package com.oplus.dropdrag;

import com.oplus.dropdrag.recycleview.RecycleSelectionTracker;

public final class RangeSelectionUpdater {
    public final RecycleSelectionTracker tracker;

    public RangeSelectionUpdater(RecycleSelectionTracker recycleSelectionTracker) {
        this.tracker = recycleSelectionTracker;
    }

    // Selects or deselects every position from start to end, skipping excludedPosition.
    public final void updateRange(int start, int end, int excludedPosition, boolean select) {
        // Holds the log message for whichever precondition failed.
        String str;
        if (this.tracker.keyProvider == null) {
            str = "updateForRegularRange SKIP keyProvider is null";
        } else if (end < start) {
            str = "updateForRegularRange begin less than end";
        } else {
            // The range is inclusive. With start 3 and end 5, positions 3, 4 and 5 are visited.
            // When start equals end, a single position is visited.
            while (true) {
                if (start != excludedPosition) {
                    Object key = this.tracker.keyProvider.getKey(start);
                    if (key == null) {
                        SdkLogger2.logDebug("RecycleSelectionTracker", "updateForRegularRange key is NULL");
                    } else {
                        SelectionTracker.Companion companion = SelectionTracker.Companion;
                        if (companion.isValidKey(key)) {
                            if (select) {
                                this.tracker.selectItem(key);
                            } else {
                                this.tracker.deselectItem(key);
                            }
                        } else {
                            SdkLogger2.logDebug("RecycleSelectionTracker", "updateForRegularRange key NO_ID");
                        }
                    }
                }
                // Comparing before incrementing keeps end inside the range and stops the loop
                // without stepping past it.
                if (start == end) {
                    return;
                } else {
                    start++;
                }
            }
        }
        // Reached only from the two early-exit branches, because the loop itself returns directly.
        SdkLogger2.logDebug("RecycleSelectionTracker", str);
    }
}
