/*
 * Callback that forwards each integer update, together with the fragment and its view model, to
 * the fragment's onModelUpdated helper.
 */
package com.oplus.filemanager.category.remotedevice

internal class IntegerChangeHandler(
    private val fragment: CategoryRemoteFileFragment,
    private val model: CategoryRemoteFileViewModel
) : (Int) -> Unit {
    override fun invoke(value: Int) {
        CategoryRemoteFileFragment.onModelUpdated(fragment, model, value)
    }
}
