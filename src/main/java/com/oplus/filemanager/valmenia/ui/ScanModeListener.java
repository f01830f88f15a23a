/*
 * Declares four callbacks for scan mode, sort options and a type sort entry, plus a static helper
 * that supplies the default for the refreshScanModeItemIcon flag before calling the listener.
 */
package com.oplus.filemanager.valmenia.ui;

import java.util.ArrayList;

public interface ScanModeListener {
    void setScanModeEnabled(boolean enabled);

    void updateSortOptions(int sortMode, boolean isDesc, int first, int second, ArrayList options);

    void updateTypeSortEntry(int sortType, boolean isDesc, boolean visible);

    void refreshScanModeItemIcon(boolean enabled);
    abstract class DefaultImpls {
        // Kotlin default-argument bridge: bit 0 of mask means "enabled" was omitted and defaults to true
        public static void refreshScanModeItemIcon(ScanModeListener listener, boolean enabled, int mask, Object o) {
            if (o != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: refreshScanModeItemIcon");
            }
            // With mask 1 and enabled false the listener gets true; with mask 0 or 2 it gets
            // enabled unchanged.
            listener.refreshScanModeItemIcon((mask & 1) != 0 ? true : enabled);
        }
    }

}
