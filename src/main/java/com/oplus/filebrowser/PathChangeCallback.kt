/*
 * Forwards each new current BaseFileBean to the fragment's adapter, and does nothing while the
 * adapter is null.
 */
package com.oplus.filebrowser

import app.base.BaseFileBean

/** 将新值交给 Adapter。 */
class PathChangeCallback(private val fragment: FileBrowserFragment) : Function1<BaseFileBean, Unit> {
    override fun invoke(current: BaseFileBean) {
        fragment.mAdapter?.setBean(current)
    }

}
