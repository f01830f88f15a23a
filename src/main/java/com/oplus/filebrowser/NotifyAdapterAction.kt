/*
 * Callback that makes the wrapped adapter rebind every row when invoked.
 */
package com.oplus.filebrowser

import com.oplus.filebrowser.adapter.FileBrowserAdapter

internal class NotifyAdapterAction(@JvmField val adapter: FileBrowserAdapter) : () -> Unit {

    override fun invoke() {
        adapter.notifyDataSetChanged()
    }
}
