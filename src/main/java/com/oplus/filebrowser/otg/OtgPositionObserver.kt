/*
 * Forwards each observed Int, with the stored view model, to the fragment's applyListMode.
 */
package com.oplus.filebrowser.otg

import com.oplus.selectdir.filebrowser.SelectFileBrowserViewModel

internal class OtgPositionObserver(
    private val fragment: OtgFileFragment,
    private val viewModel: SelectFileBrowserViewModel,
) : Function1<Int, Unit> {

    override fun invoke(statusBarHeight: Int) {
        fragment.applyListMode(viewModel, statusBarHeight)
    }
}
