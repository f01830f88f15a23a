package app.loader

/**
 * A parent page with tabs whose toolbar the child list pages drive: leaving select mode, the
 * scan-mode (list/grid) item and the scan-mode animation.
 */
interface ScanModeSwitch {
    /**
     * The child left select mode; [needInit] rebuilds the toolbar menu, [isEmpty] tells whether
     * the child's list is empty.
     */
    fun onSelectModeChanged(needInit: Boolean, isEmpty: Boolean)

    /**
     * Updates the scan-mode item of the toolbar.
     */
    fun refreshScanModeItemIcon(withAnimation: Boolean)

    /**
     * The child's scan mode changed; the parent shows it.
     */
    fun updateMode()

    /**
     * Marks that the next scan-mode change runs without its animation.
     */
    fun setPendingFlag(pending: Boolean)
}
