/*
 * Action that, when run, tells the held adapter that its whole data set changed, so every bound
 * item is rebound.
 */
package com.oplus.filemanager.category.remotedevice

import com.oplus.filemanager.category.remotedevice.adapter.RemoteFileAdapter

internal class NotifyAdapterAction(private val adapter: RemoteFileAdapter) : () -> Unit {
    override fun invoke() {
        adapter.notifyDataSetChanged()
    }
}
