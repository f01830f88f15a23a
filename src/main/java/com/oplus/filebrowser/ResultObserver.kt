/*
 * Passes each position result to the fragment, then sets the position LiveData to null so the
 * handled result is no longer its latest value.
 */
package com.oplus.filebrowser

/** 处理结果后清空对应的 LiveData。 */
class ResultObserver(private val fragment: FileBrowserFragment, private val model: FileBrowserViewModel) : Function1<FileBrowserViewModel.PositionModel, Unit> {
    override fun invoke(result: FileBrowserViewModel.PositionModel) {
        fragment.onPositionChanged(model, result)
        model.getPositionData().value = null
    }

}
