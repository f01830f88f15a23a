/*
 * After a span-change animation ends, scrolls the list to its first item when a layout manager
 * exists, then applies the columns for the stored scan mode.
 */
package com.oplus.filemanager.shortcutfolder.ui

import androidx.recyclerview.widget.LinearLayoutManager
import app.animation.SpanChangeListener

class ScrollTopCallback(
    private val fragment: ShortcutFolderFragment,
    private val scanMode: Int,
) : SpanChangeListener {
    override fun onComplete() {
        fragment.layoutManager()?.let { layoutManager: LinearLayoutManager ->
            layoutManager.scrollToPosition(0)
        }
        fragment.applyColumnCount(scanMode)
    }
}
