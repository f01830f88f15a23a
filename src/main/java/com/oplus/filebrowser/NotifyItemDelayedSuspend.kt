/*
 * Waits 300 ms on the caller's dispatcher, then switches to the main dispatcher to run the row
 * highlight, because adapter updates and LiveData.setValue belong on the main thread.
 */
package com.oplus.filebrowser

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal class NotifyItemDelayedSuspend(
    @JvmField val position: Int?,
    @JvmField val fragment: FileBrowserFragment,
    @JvmField val viewModel: FileBrowserViewModel
) {

    suspend operator fun invoke() {
        delay(300L)
        withContext(Dispatchers.Main) {
            NotifyItemChangedSuspend(
                position, fragment, viewModel
            ).invoke()
        }
    }
}
