/*
 * Callable that takes a coroutine scope it never uses and clears the fragment's label selection.
 */
package com.oplus.filemanager.filelabel.ui

import kotlinx.coroutines.CoroutineScope

private class ExitSelectionLambda(private val fragment: MainFileLabelFragment) : (CoroutineScope) -> Unit {

    override fun invoke(scope: CoroutineScope) {
        // Both calls are skipped when the fragment has no view model.
        fragment.getViewModelStatic()?.setAllSelected(false)
        fragment.getViewModelStatic()?.changeListMode(2)
    }
}
