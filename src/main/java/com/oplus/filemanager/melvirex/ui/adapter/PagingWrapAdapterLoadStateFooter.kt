/*
 * A one-argument function over Paging's CombinedLoadStates, built from a footer LoadStateAdapter,
 * whose invoke reads the append state, which tracks loading at the end of the list.
 */
package com.oplus.filemanager.melvirex.ui.adapter

import androidx.paging.CombinedLoadStates
import androidx.paging.LoadStateAdapter

import kotlin.jvm.internal.Lambda

internal class PagingWrapAdapterLoadStateFooter(footer: LoadStateAdapter<*>) : Lambda<Unit>(1), Function1<CombinedLoadStates, Unit> {
    override fun invoke(loadStates: CombinedLoadStates) {
        loadStates.append
        throw null
    }
}
