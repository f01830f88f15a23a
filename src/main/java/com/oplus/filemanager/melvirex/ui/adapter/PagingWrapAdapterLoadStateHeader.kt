/*
 * A one-argument function over Paging's CombinedLoadStates, built from a header LoadStateAdapter,
 * whose invoke reads the prepend state, which tracks loading at the start of the list.
 */
package com.oplus.filemanager.melvirex.ui.adapter

import androidx.paging.CombinedLoadStates
import androidx.paging.LoadStateAdapter

import kotlin.jvm.internal.Lambda

internal class PagingWrapAdapterLoadStateHeader(header: LoadStateAdapter<*>) : Lambda<Unit>(1), Function1<CombinedLoadStates, Unit> {
    override fun invoke(loadStates: CombinedLoadStates) {
        loadStates.prepend
        throw null
    }
}
