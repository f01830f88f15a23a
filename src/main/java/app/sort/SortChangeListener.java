/*
 * Receives sort choices from a sort popup and its dismissal.
 */
package app.sort;

import android.widget.PopupWindow;

public interface SortChangeListener extends PopupWindow.OnDismissListener {

    void onSortChanged(boolean isMainThread, int sortType, boolean desc);
}
