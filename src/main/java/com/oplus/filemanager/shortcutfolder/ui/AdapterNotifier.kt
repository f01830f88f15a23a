/*
 * Wraps the fragment's adapter as a no-argument action that redraws its whole list.
 */
package com.oplus.filemanager.shortcutfolder.ui

class AdapterNotifier(private val adapter: ShortcutFolderAdapter) : Function0<Unit> {
    override fun invoke() {
        adapter.notifyDataSetChanged()
    }
}
