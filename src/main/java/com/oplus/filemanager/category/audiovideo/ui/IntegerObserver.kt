/*
 * Callback that passes each list-mode integer, with its view model, to the fragment's display-mode
 * switch.
 */
package com.oplus.filemanager.category.audiovideo.ui

internal class IntegerObserver(
    private val fragment: CategoryAudioFragment,
    private val model: CategoryAudioFragmentViewModel
) : (Int) -> Unit {

    override fun invoke(listModeInt: Int) {
        fragment.switchDisplayModeOf(model, listModeInt)
    }
}
