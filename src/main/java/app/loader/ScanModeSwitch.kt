package app.loader

import app.base.BaseFileBean

/**
 * The page that hosts a category's tabs (its toolbar and scan-mode item). Each tab's list reports
 * to it: selection entered or changed, selection left, the next scan-mode icon change to be shown
 * without animation, and the navigation actions to refresh for the current selection.
 */
interface ScanModeSwitch {
    /** Selection mode: needInit swaps in the edit menu; the title counts selectedFileSize of realFileSize. */
    fun onSelectionChanged(needInit: Boolean, realFileSize: Int, selectedFileSize: Int, selectItems: ArrayList<BaseFileBean>)

    /** Back to the normal toolbar: needInit restores the page's menu; an empty list disables sort and edit. */
    fun onSelectModeChanged(needInit: Boolean, empty: Boolean)

    fun refreshScanModeItemIcon(withAnimation: Boolean = true)

    /** Set before a scan-mode switch: the icon then changes without animation once. */
    fun setPendingFlag(flag: Boolean)

    /** Enables the navigation actions for the files now selected. */
    fun updateMode()
}
