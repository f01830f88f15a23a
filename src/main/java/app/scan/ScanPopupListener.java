/*
 * Callbacks that ScanPopup uses to report scan mode and sort changes, plus popup dismissal
 * inherited from PopupWindow.OnDismissListener.
 */
package app.scan;

import android.widget.PopupWindow;

public interface ScanPopupListener extends PopupWindow.OnDismissListener {
    void onScanModeChanged(boolean changed, int scanMode);

    void onSortOptionChanged(boolean changed, int sortMode, boolean isDescending);
}
