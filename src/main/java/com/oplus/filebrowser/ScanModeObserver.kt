/*
 * Relays every new scan mode from the ViewModel to the fragment's onListModeChanged.
 */
package com.oplus.filebrowser

/** 扫描模式变化观察者。 */
class ScanModeObserver(private val fragment: FileBrowserFragment, private val model: FileBrowserViewModel) : Function1<Int, Unit> {
    override fun invoke(mode: Int) {
        fragment.onListModeChanged(model, mode)
    }

}
