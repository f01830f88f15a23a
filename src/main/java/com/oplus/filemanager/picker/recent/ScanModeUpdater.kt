/*
 * A deferred task that sets a MainRecentAdapter's view mode and rebinds every row so the new mode
 * is shown.
 */
package com.oplus.filemanager.picker.recent

import com.oplus.filemanager.recent.adapter.MainRecentAdapter

class ScanModeUpdater(
    private val adapter: MainRecentAdapter,
    private val scanMode: Int
) : () -> Unit {

    override fun invoke() {
        adapter.viewMode = scanMode
        adapter.notifyDataSetChanged()
    }

}
