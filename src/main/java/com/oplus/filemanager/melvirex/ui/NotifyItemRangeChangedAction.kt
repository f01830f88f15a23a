/*
 * Logs the range, then tells the fragment's adapter that count items starting at first have
 * changed; last is only logged. With first=3 and count=3, positions 3 to 5 are refreshed.
 */
package com.oplus.filemanager.melvirex.ui

import com.velvatra.common.utils.FileLogger

internal class NotifyItemRangeChangedAction(
    private val first: Int,
    private val last: Int,
    private val count: Int,
    private val fragment: FileDriveFragment,
) : () -> Unit {
    override fun invoke() {
        FileLogger.debugWithTag("FileDriveFragment", "notifyItemRangeChanged first=$first, last=$last, count=$count")
        getAdapterOf(fragment)?.notifyItemRangeChanged(first, count)
    }
}
