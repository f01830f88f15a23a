/*
 * Callback that passes each position update to the fragment's onStateUpdated helper and then
 * clears the view model's extra live data.
 */
package com.oplus.filemanager.category.remotedevice

internal class PendingResultHandler(
    private val fragment: CategoryRemoteFileFragment,
    private val model: CategoryRemoteFileViewModel
) : (CategoryRemoteFileViewModel.PositionModel) -> Unit {
    override fun invoke(state: CategoryRemoteFileViewModel.PositionModel) {
        CategoryRemoteFileFragment.onStateUpdated(fragment, model, state)
        // Cleared after handling, so a later observer receives null instead of this value again.
        model.extraLiveData.value = null

    }
}
