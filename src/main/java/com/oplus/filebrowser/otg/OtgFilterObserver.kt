/*
 * Forwards each observed PositionModel to the fragment's applyPathState, together with the view
 * model this observer was built with.
 */
package com.oplus.filebrowser.otg

import com.oplus.selectdir.filebrowser.SelectFileBrowserViewModel

internal class OtgFilterObserver(
    private val fragment: OtgFileFragment,
    private val viewModel: SelectFileBrowserViewModel,
) : Function1<SelectFileBrowserViewModel.PositionModel, Unit> {

    override fun invoke(mediaType: SelectFileBrowserViewModel.PositionModel) {
        fragment.applyPathState(viewModel, mediaType)
    }
}
