/*
 * Callback that hands each received file bean to the fragment's file adapter, and does nothing
 * when there is no adapter.
 */
package com.oplus.filemanager.category.remotedevice

import app.base.BaseFileBean

internal class FileActionHandler(
    private val fragment: CategoryRemoteFileFragment
) : (BaseFileBean) -> Unit {
    override fun invoke(bean: BaseFileBean) {
        CategoryRemoteFileFragment.getFileAdapter(fragment)?.setBean(bean)

    }
}
