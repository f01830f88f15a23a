/*
 * Submits a PagingData snapshot to the fragment's adapter, suspending in submitData, and does
 * nothing when there is no adapter.
 */
package com.oplus.filemanager.melvirex.ui

import androidx.paging.PagingData

internal class CollectPagingDataSuspend(
    private val fragment: FileDriveFragment,
    private val pagingData: PagingData<Any>,
) {
    suspend operator fun invoke() {
        getAdapterOf(fragment)?.submitData(pagingData)
    }
}
