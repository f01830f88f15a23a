/*
 * Passes each received file bean into the fragment's adapter and skips it while no adapter exists.
 */
package com.oplus.filemanager.shortcutfolder.ui

import app.base.BaseFileBean

class StateApplier(private val fragment: ShortcutFolderFragment) : Function1<Any, Unit> {
    override fun invoke(bean: Any) {
        // Any value that is not a BaseFileBean fails this cast and throws.
        applyState(bean as BaseFileBean)
    }

    internal fun applyState(bean: BaseFileBean) {
        fragment.adapter()?.let {
            it.setBean(bean)
        }
    }
}
